/*
 * Shows a QR code for an order verification code and polls the server until the code is reported
 * verified. Callers must call bindVerifyOrder before show. show builds the QR bitmap from
 * verifyCode, fills the title and description, raises the screen brightness and starts a repeating
 * timer task. Each tick sends a GET with the store id, code and operate type. A verifyStatus of 10
 * marks the dialog verified, vibrates, may open a share dialog and dismisses. dismiss stops the
 * timer and restores brightness, and isVerified lets the caller read the outcome afterwards.
 */
package com.renlevik.mobile.kingkong.biz.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlaria.jupiter.codescan.encoding.EncodingHandler;
import com.renlaria.jupiter.mapi.JupiterVolley;
import com.renlaria.jupiter.mapi.entity.ErrorMsg;
import com.renlaria.jupiter.mapi.entity.JupiterRequest;
import com.renlaria.jupiter.mapi.entity.JupiterResponse;
import com.renlaria.jupiter.mapi.entity.Request;
import com.renlaria.jupiter.mapi.entity.Response;
import com.renlaria.jupiter.share.ShareManager;
import com.renlaria.jupiter.share.ShareResultListener;
import com.renlaria.jupiter.share.icon.ShareInfo;
import com.renlaria.jupiter.statistics.ElementEventType;
import com.renlaria.jupiter.statistics.EventParams;
import com.renlaria.jupiter.statistics.GAHelper;
import com.renlaria.jupiter.toolbox.AppConfig2;
import com.renlaria.jupiter.toolbox.DensityUtil;
import com.renlaria.jupiter.toolbox.MapBuilder;
import com.renlaria.jupiter.toolbox.timer.AbstractTimerTask;
import com.renlaria.jupiter.toolbox.timer.TimerScheduler;
import com.renlevik.mobile.kingkong.R;
import com.renlevik.mobile.kingkong.biz.config.AppUrls;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.OrderVerifyModel;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.ThirdPartyShareModel;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.VerifyResultModel;
import com.renlevik.mobile.kingkong.biz.util.BrightnessUtil;
import com.renlevik.mobile.kingkong.biz.util.ToastUtil;
import com.renlevik.mobile.kingkong.biz.util.VibrateUtil;

/**
 * 显示二维码的对话框
 */
public class QrCodeDialog extends Dialog implements View.OnClickListener {
    // view
    private ImageView codeImage = null;
    private TextView titleText = null;
    private TextView descText = null;
    private ImageView hintImage = null;

    // data
    private String verifyCode = null;
    private CharSequence dialogTitle = null;
    private CharSequence dialogDesc = null;
    /**
     * storeId and operateType are sent with every poll; operateType also picks the hint image in
     * initViews.
     */
    private int storeId = 0;
    private int operateType = 0;

    // logic
    private AbstractTimerTask refreshTask = null;
    /**
     * Set only when a poll returns status 10 and never reset, so isVerified stays true after the
     * dialog closes.
     */
    private boolean verified = false;
    /**
     * Kept for the brightness calls and ShareManager, which take the activity rather than the
     * dialog's context.
     */
    private Activity activity = null;

    public QrCodeDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView, as Android requires window features to be requested before
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_qr_code);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        initViews();
    }

    private void initViews() {
        codeImage = (ImageView) findViewById(R.id.code_img);
        titleText = (TextView) findViewById(R.id.title_tv);
        descText = (TextView) findViewById(R.id.desc_tv);
        hintImage = (ImageView) findViewById(R.id.hint_img);
        findViewById(R.id.close_img).setOnClickListener(this);

        // 调整图片
        if (operateType == 0) {
            // bindVerifyOrder is the only shown setter of operateType and sets it to 0. Because
            // onCreate runs on the first show, after binding, the tips image is the one chosen in
            // that flow.
            hintImage.setImageResource(R.mipmap.ic_verify_tips);
        } else {
            hintImage.setImageResource(R.mipmap.ic_verify_self);
        }
    }

    /**
     * Must be called before show, because show reads verifyCode, the title and the description.
     * orderVerify must be non-null, as its fields are read directly.
     */
    public void bindVerifyOrder(OrderVerifyModel orderVerify) {
        // 初始化数据
        this.verifyCode = orderVerify.verifyCode;
        this.dialogTitle = orderVerify.dialogTitle;
        this.dialogDesc = orderVerify.dialogDesc;
        this.storeId = orderVerify.storeId;
        this.operateType = 0;
    }

    @Override
    public void show() {
        // super.show comes first so that, on the first show, onCreate has created the views before
        // showQrCode and setTitleAndDesc write to them.
        super.show();
        // 显示二维码
        showQrCode(verifyCode);
        // 显示标题与描述
        setTitleAndDesc(dialogTitle, dialogDesc);
        // 调整亮度
        BrightnessUtil.setBrightness(activity, 90);
    }

    @Override
    public void dismiss() {
        // The task is set to null after cancelling, so the next show makes scheduleStatusPolling
        // build a fresh task.
        super.dismiss();
        // 结束timer
        if (refreshTask != null) {
            refreshTask.cancel();
            refreshTask = null;
        }
        // 重置亮度
        BrightnessUtil.resetBrightness(activity);
    }
    
    @Override
    protected void onStop() {
        // Cancels the task but keeps the reference. scheduleStatusPolling reuses a held reference
        // instead of creating a new one.
        super.onStop();
        // 结束timer
        if (refreshTask != null) refreshTask.cancel();
    }

    /**
     * 显示二维码
     * @param code 二维码内容
     */
    private void showQrCode(String code) {
        // 显示二维码
        int size = DensityUtil.dip2px(getContext(), 130f);
        // Both sides use 130 dp converted to pixels, so the bitmap is square.
        Bitmap demoBmp = EncodingHandler.createQRCode(code, size, size);
        codeImage.setImageBitmap(demoBmp);

        // 启动定时器, 用于检查二维码状态
        scheduleStatusPolling();
    }

    private void setTitleAndDesc(CharSequence title, CharSequence desc) {
        titleText.setText(title);
        descText.setText(desc);
    }

    private void scheduleStatusPolling() {
        // A new task is created only when none is held; whichever task is held is then handed to
        // TimerScheduler.
        if (refreshTask == null) {
            refreshTask = new AbstractTimerTask() {
                @Override
                public void run() {
                    requestVerifyStatus();
                }

                @Override
                public long taskInterval() {
                    // taskInterval returns 5000 and isSingle returns false, so the scheduler
                    // receives a repeating task. needRunOnMainThread returning true asks for each
                    // run on the main thread.
                    return 5000;
                }

                @Override
                public boolean isSingle() {
                    return false;
                }

                @Override
                public boolean needRunOnMainThread() {
                    return true;
                }
            };
        }

        TimerScheduler.getInstance().schedule(refreshTask);
    }

    private void requestVerifyStatus() {
        MapBuilder params = MapBuilder.create();
        params.put("storeId", "" + storeId);
        params.put("verifycode", verifyCode);
        params.put("operatetype", "" + operateType);

        JupiterRequest request = new JupiterRequest<>(
                Request.GET, AppUrls.ApiEndpoints.orderVerifyResultUrl,
                params.getMap(),
                VerifyResultModel.class,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        handleVerifyResult((JupiterResponse<VerifyResultModel>) response);
                    }

                    public void handleVerifyResult(JupiterResponse<VerifyResultModel> response) {
                        VerifyResultModel data = response.getData();
                        // Only a verifyStatus of 10 is handled; any other value does nothing, and
                        // the next tick polls again.
                        if (data.verifyStatus == 10) {
                            // 验证成功
                            verified = true;
                            // 震动
                            VibrateUtil.vibrate();
                            // 显示分享对话框
                            if (data.shareRedeemCode != null) {
                                // The share dialog is opened first. dismiss then cancels polling
                                // and resets brightness, and the GA event with the store id is
                                // sent last.
                                showShareDialog(data.shareTitle, data.shareDesc, data.shareRedeemCode);
                            }
                            // 关掉二维码对话框
                            dismiss();
                            // 统计信息
                            GAHelper.trackEvent("scan_exit",
                                    EventParams.create()
                                            .put("event_id", "scan_exit")
                                            .put("store_id", storeId),
                                    ElementEventType.VIEW);
                        }
                    }
                },
                new Response.ErrorListener() {
                    // Errors are ignored; while the task stays scheduled, the next tick simply
                    // sends another request.
                    @Override
                    public void onErrorResponse(ErrorMsg error) {}
                }

        );

        // 提交
        request.setTag(this);
        JupiterVolley.getQueue().add(request);
    }

    protected void showShareDialog(String shareTitle, final String shareDesc, final ThirdPartyShareModel shareModel) {
        // An empty title or a missing or invalid share model skips the share dialog. The toast
        // appears only in debug mode, so outside it nothing is shown.
        if (TextUtils.isEmpty(shareTitle) || shareModel == null || !shareModel.isValid()) {
            if (AppConfig2.isDebugMode()) {
                ToastUtil.showToast("参数错误");
            }

            return;
        }

        final CommonDialog dialog = new CommonDialog(getContext());
        dialog.setTitleText("分享得优惠");
        dialog.setContentTitle(shareTitle);
        dialog.setContentDesc(shareDesc);

        // The share dialog dismisses itself when sharing reports success or cancel; cancelling it
        // by back key or outside tap is disabled below.
        dialog.setConfirmClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 分享
                ShareInfo shareInfo = new ShareInfo();
                shareInfo.reqId = shareModel.title;
                shareInfo.shareUrl = shareModel.desc;
                shareInfo.sortIndex = 3;
                shareInfo.setImageUrl(shareModel.img);
                shareInfo.refReqId = shareModel.shareUrl;
                ShareManager.getInstance(activity)
                        .share(shareInfo, new ShareResultListener() {
                    @Override
                    public void onSuccess(int channel) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onCancel(int channel) {
                        dialog.dismiss();
                    }

                });
            }
        });

        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.applyContent();
        dialog.show();
    }


    /**
     * Can be read after dismiss to learn whether the code was verified while this dialog was
     * alive.
     */
    public boolean isVerified() {
        return verified;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close_img:
                dismiss();
                break;
            default:
                break;
        }
    }
}

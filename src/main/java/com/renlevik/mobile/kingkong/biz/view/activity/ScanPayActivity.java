/*
 * Shows a scan-to-pay screen with a barcode and a QR code, a credits line and a payment-channel
 * selector. The screen is backed by a ScanPayDataSource held in presenter. Each onResume asks the
 * data source to load the pay code, poll for the payment result and fetch user info. The data
 * source answers through onQrUrlReady, onRetryNeeded and onPayRedirect. Choosing a channel in
 * PayWaySelectDialog calls onPayWaySelected, which stores the channel and reloads the code. The
 * credits line toggles the data source's QR-URL flag, so the data source holds the shared state
 * and this activity only renders it.
 */
package com.renlevik.mobile.kingkong.biz.view.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlaria.jupiter.codescan.ScanResult;
import com.renlaria.jupiter.codescan.encoding.EncodingHandler;
import com.renlaria.jupiter.mapi.entity.JupiterResponse;
import com.renlaria.jupiter.pay.PayManager;
import com.renlaria.jupiter.pay.callback.PayCallback;
import com.renlaria.jupiter.pay.wxpay.WxPayManager;
import com.renlaria.jupiter.statistics.ElementEventType;
import com.renlaria.jupiter.statistics.GAHelper;
import com.renlaria.jupiter.toolbox.DeviceUtil;
import com.renlaria.jupiter.toolbox.AppConfig2;
import com.renlaria.jupiter.toolbox.ToastUtil;
import com.renlaria.jupiter.toolbox.DensityUtil;
import com.tencent.mm.opensdk.modelbiz.OpenWebview;
import com.renlevik.mobile.kingkong.R;
import com.renlevik.mobile.kingkong.base.JupiterBaseActivity;
import com.renlevik.mobile.kingkong.base.a.DataLoadAdapter;
import com.renlevik.mobile.kingkong.base.a.DataSource;
import com.renlevik.mobile.kingkong.biz.config.AppUrls;
import com.renlevik.mobile.kingkong.biz.util.BrightnessUtil;
import com.renlevik.mobile.kingkong.biz.util.ResourceUtil;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.ChannelModel;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.PayRedirectModel;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.ScanPayUserInfo;
import com.renlevik.mobile.kingkong.biz.datasource.ScanPayDataSource;
import com.renlevik.mobile.kingkong.biz.view.dialog.PayWaySelectDialog;

/**
 * The activity itself is the click listener for every clickable view, and it receives both the
 * data-source callbacks and the dialog's pay-way callback.
 */
public class ScanPayActivity extends JupiterBaseActivity implements View.OnClickListener,
        ScanPayDataSource.PayCallback
        , PayWaySelectDialog.PayWayListener {

    protected FrameLayout titleBarLayout;
    protected TextView settingsText;
    protected ImageView closeButton;
    protected ImageView memberImage;
    protected ImageView oneDCodeImage;
    protected ImageView qrCodeImage;
    protected ImageView logoImage;
    protected TextView payText;
    protected TextView scoreText;


    protected LinearLayout paycodeLayout;
    protected TextView refreshText;
    protected RelativeLayout defaultPaycodeLayout;
    /**
     * Null until first opened. It is replaced by a new instance rather than reused, and it is
     * dismissed in onPause and when a balance failure arrives.
     */
    protected PayWaySelectDialog payDialog;

    /**
     * Delegates to createScanPayDataSource so a subclass can swap the data source. Every cast of
     * presenter below assumes it holds that object.
     */
    @Override
    protected DataSource createPresenter() {
        return createScanPayDataSource();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The loading view stays up until onQrUrlReady or onRetryNeeded hides it.
        showLoadingView();
    }

    @Override
    protected void onResume() {
        // Runs on every resume, not just the first. Returning from settings or a payment app
        // therefore reloads the code, restarts polling and refreshes the member icon and credits.
        super.onResume();
        ((ScanPayDataSource) presenter).loadPayCode(this);
        ((ScanPayDataSource) presenter).pollPayResult();
        ((ScanPayDataSource) presenter).loadScanPayUserInfo(new DataLoadAdapter() {
            @Override
            public void loadDataFinished(Object responseData) {
                handleUserInfo((JupiterResponse<ScanPayUserInfo>) responseData);
            }

            public void handleUserInfo(JupiterResponse<ScanPayUserInfo> responseData) {
                if(responseData != null && responseData.getData() != null) {
                    // INVISIBLE rather than GONE keeps the icon's space in the layout, so the
                    // header does not shift when memberType is anything other than 10.
                    memberImage.setVisibility(responseData.getData().memberType == 10 ? View.VISIBLE : View.INVISIBLE);
                    showCredits(responseData.getData());
                }
            }
        });
    }

    /**
     * Picks one of three texts from credits and minimumCredits. Negative credits hide the line.
     * Zero, or a value below the minimum, shows plain text with no arrow and no click handler.
     * Only the last branch makes the line clickable, so onClick toggling applies only when credits
     * reach the minimum.
     */
    protected void showCredits(ScanPayUserInfo dataInfo) {
        if (dataInfo.credits < 0) {
            scoreText.setVisibility(View.GONE);
        } else {
            scoreText.setVisibility(View.VISIBLE);
            SpannableString spanString;
            if (dataInfo.credits == 0) {
                spanString = new SpannableString("剩余" + "0" + "积分，购物赚积分可抵现");
                // The span starts after the two-character prefix, so for "0" it covers indices 2
                // to 3 and colours just the number.
                spanString.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(R.color.actual_price_text_color)), "剩余".length(), "剩余".length() + "0".length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                scoreText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                ((ScanPayDataSource) presenter).setQrUrlEnabled(false);
                scoreText.setOnClickListener(null);
            } else if (dataInfo.credits < dataInfo.minimumCredits) {
                String score = "" + dataInfo.credits;
                String scoreBar = "" + dataInfo.minimumCredits;
                spanString = new SpannableString("当前" + score + "积分，满" + scoreBar + "积分可抵现");

                spanString.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(R.color.actual_price_text_color)), "当前".length(), "当前".length() + score.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                scoreText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                ((ScanPayDataSource) presenter).setQrUrlEnabled(false);
                scoreText.setOnClickListener(null);
            } else {
                String score = "" + dataInfo.credits;
                spanString = new SpannableString("剩余" + score + "积分，使用积分抵现");
                spanString.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(R.color.actual_price_text_color)), "剩余".length(), "剩余".length() + score.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                Drawable arrow_drawable = ResourceUtil.getDrawable(R.mipmap.ic_cart_disselect);
                scoreText.setCompoundDrawablesWithIntrinsicBounds(null, null, arrow_drawable, null);
                ((ScanPayDataSource) presenter).setQrUrlEnabled(false);
                scoreText.setOnClickListener(this);
            }
            scoreText.setText(spanString);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        ((ScanPayDataSource) presenter).attach();
        // A dialog left open would still hold the old channel list, and onResume reloads
        // everything anyway.
        if(payDialog != null && payDialog.isShowing()) {
            payDialog.dismiss();
        }
    }

    @Override
    protected void initPage() {
        super.initPage();
        initViews();
        BrightnessUtil.setBrightness(this, 90);
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        // The layout supplies its own close and settings views, so the base title bar is hidden.
        titleBar.hide();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_scanpay;
    }


    protected ScanPayDataSource createScanPayDataSource() {
        return new ScanPayDataSource();
    }

    /**
     * Dispatches by view id. The ids come from listeners registered in initViews, plus text_score,
     * which is registered only by showCredits' last branch.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.img_close) {
            finish();
        } else if (view.getId() == R.id.tv_paysettings) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("xbl://web?url=" + AppUrls.paymentSettingsUrl));
            startActivity(intent);
        } else if (view.getId() == R.id.tv_refresh) {
            ((ScanPayDataSource) presenter).loadPayCode(this);
        } else if (view.getId() == R.id.text_score) {
            // Flips the data source's flag and swaps the checkbox drawable to match. The click
            // event is tracked only when credits are being selected, not when they are deselected.
            if (((ScanPayDataSource) presenter).isQrUrlEnabled()) {
                scoreText.setCompoundDrawablesWithIntrinsicBounds(null, null, ResourceUtil.getDrawable(R.mipmap.ic_cart_disselect), null);
                ((ScanPayDataSource) presenter).setQrUrlEnabled(false);
            } else {
                scoreText.setCompoundDrawablesWithIntrinsicBounds(null, null, ResourceUtil.getDrawable(R.mipmap.ic_cart_select), null);
                ((ScanPayDataSource) presenter).setQrUrlEnabled(true);
                GAHelper.trackEvent("paycode_choose_Credit", ElementEventType.CLICK);
            }
        } else if (view.getId() == R.id.text_pay) {
            // The guard stops a second dialog stacking on a visible one. Each opening builds a
            // fresh dialog with an empty tip and the data source's current channels.
            if (payDialog == null || !payDialog.isShowing()) {
                payDialog = new PayWaySelectDialog(this, "", ((ScanPayDataSource) presenter).channels, this);
                payDialog.show();
            }
        }
    }

    private void initViews() {
        closeButton = (ImageView) findViewById(R.id.img_close);
        closeButton.setOnClickListener(this);

        titleBarLayout = (FrameLayout) findViewById(R.id.layout_titlebar);
        memberImage = (ImageView) findViewById(R.id.img_member);
        oneDCodeImage = (ImageView) findViewById(R.id.img_paycode_oned);
        qrCodeImage = (ImageView) findViewById(R.id.img_paycode_qrcode);
        logoImage = (ImageView) findViewById(R.id.logo_img);
        settingsText = (TextView) findViewById(R.id.tv_paysettings);
        scoreText = (TextView) findViewById(R.id.text_score);
        payText = (TextView) findViewById(R.id.text_pay);

        settingsText.setOnClickListener(this);
        payText.setOnClickListener(this);

        paycodeLayout = (LinearLayout) findViewById(R.id.layout_paycode);
        refreshText = (TextView) findViewById(R.id.tv_refresh);
        refreshText.setOnClickListener(this);
        defaultPaycodeLayout = (RelativeLayout) findViewById(R.id.layout_default_paycode);
    }

    private void refreshPayChannel() {
        ChannelModel selectedChannel = ((ScanPayDataSource) presenter).getSelectedChannel();
        // A missing selected channel leaves the label empty while the icon still follows
        // getPayChannel.
        String text = selectedChannel != null ? selectedChannel.getText() : "";
        // Channels 1, 2 and 3 each set their own left icon plus a right arrow. Any other value
        // leaves whatever drawables were set before.
        switch (((ScanPayDataSource) presenter).getPayChannel()) {
            case 1:
                payText.setCompoundDrawablesWithIntrinsicBounds(ResourceUtil.getDrawable(R.mipmap.ic_wechat), null, ResourceUtil.getDrawable(R.mipmap.ic_right_arrow), null);
                break;
            case 2:
                payText.setCompoundDrawablesWithIntrinsicBounds(ResourceUtil.getDrawable(R.mipmap.ic_alipay), null, ResourceUtil.getDrawable(R.mipmap.ic_right_arrow), null);
                break;
            case 3:
                payText.setCompoundDrawablesWithIntrinsicBounds(ResourceUtil.getDrawable(R.mipmap.ic_app_pay), null, ResourceUtil.getDrawable(R.mipmap.ic_right_arrow), null);
                break;
        }

        payText.setText(text);
    }


    @Override
    public void onQrUrlReady(String qrUrl) {
        refreshPayChannel();
        int screenWidth = DeviceUtil.getScreenSize(this).getFirst();
        int barcodeWidth = screenWidth - DensityUtil.dip2px(this, 50f);
        oneDCodeImage.setImageBitmap(EncodingHandler.
                createCode(qrUrl, ScanResult.BarcodeFormat.CODE_128, barcodeWidth, DensityUtil.dip2px(this, 70f)));
        int size = DensityUtil.dip2px(this, 135f);
        qrCodeImage.setImageBitmap(EncodingHandler.createQRCode(qrUrl, size, size));


        // The two layouts are swapped rather than removed, so onRetryNeeded can flip them back.
        defaultPaycodeLayout.setVisibility(View.INVISIBLE);
        paycodeLayout.setVisibility(View.VISIBLE);
        hideLoadingView();
    }

    @Override
    public void onRetryNeeded() {
        defaultPaycodeLayout.setVisibility(View.VISIBLE);
        paycodeLayout.setVisibility(View.INVISIBLE);
        hideLoadingView();
    }

    @Override
    public void onPayRedirect(PayRedirectModel form) {
        GAHelper.trackEvent("paycode_pay", ElementEventType.CLICK);
        if (form.resultCode == 200) {
            // With no jumpParams the server gives a plain URL. It is opened and the screen closes.
            if (TextUtils.isEmpty(form.jumpParams)) {
                openUrl(form.url);
                finish();
            } else {
                if (form.isJump2Sign == 1) { // 跳转签约链接
                    openPayLink(form);
                } else { // 调用支付 SDK
                    launchPaySdk(form);
                }
            }
        } else if (form.resultCode == 116011) { // 余额不足
            // 更换支付方式
            if (payDialog != null && payDialog.isShowing()) {
                payDialog.dismiss();
            }
            // Without an order number no dialog is shown, only a toast.
            String prepayOrderNo = form.prepayOrderNo;
            if(TextUtils.isEmpty(prepayOrderNo)) {
                com.renlevik.mobile.kingkong.biz.util.ToastUtil.showToast("余额不足，订单号为空");
            } else if(!((ScanPayDataSource) presenter).setCodeAndCheckChanged(prepayOrderNo)){
                // Unlike the pay-text click, this dialog carries a tip built from the failed form.
                payDialog = new PayWaySelectDialog(this,((ScanPayDataSource) presenter).getInsufficientBalanceTip(form), ((ScanPayDataSource) presenter).channels, this);
                payDialog.show();
            }
        }
    }

    /**
     * Branches on the data source's current channel, not on form.paychannel. The first path gets
     * the app context and parsed parameters; the second gets the activity and the raw jumpParams
     * string. Channel 3 or any other value launches nothing. In both paths, success and pending
     * callbacks do nothing here.
     */
    protected void launchPaySdk(PayRedirectModel form) {
        if (((ScanPayDataSource) presenter).getPayChannel() == 1) {
            PayManager.getInstance().payWeixin(AppConfig2.getAppContext(), ((ScanPayDataSource) presenter).parsePayParams(form.jumpParams), new PayCallback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onPending() {

                }

                @Override
                public void onError(int errType) {
                    // The trailing " 1" and " 2" tell the two SDK paths apart in the toast.
                    ToastUtil.showShort(errType + " 1");
                }

                @Override
                public void onCancel() {
                    ToastUtil.showShort("微信支付取消");
                }
            });
        } else if (((ScanPayDataSource) presenter).getPayChannel() == 2) {
            PayManager.getInstance().payAlipay(this, form.jumpParams, new PayCallback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onPending() {

                }

                @Override
                public void onError(int errType) {
                    ToastUtil.showShort(errType + " 2");

                }

                @Override
                public void onCancel() {
                    ToastUtil.showShort("支付宝支付取消");

                }
            });
        }
    }


    /**
     * Branches on form.paychannel from the response, which may differ from the data source's
     * channel. Channel 1 sends jumpParams as an OpenWebview request through the already-created
     * WxPayManager; channel 2 opens jumpParams as a URI with ACTION_VIEW. Any other value does
     * nothing.
     */
    protected void openPayLink(PayRedirectModel form) {
        if (form.paychannel == 1) {
            OpenWebview.Req req = new OpenWebview.Req();
            req.url = form.jumpParams;
            WxPayManager.getExistingInstance().getApi().sendReq(req);
        } else if (form.paychannel == 2) {
            Uri uri = Uri.parse(form.jumpParams);
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so it applies to this exit. It runs for every close path,
        // including the close button and a URL redirect.
        this.overridePendingTransition(0, R.anim.activity_fade_out);
    }

    @Override
    public void onPayWaySelected(int payWay) {
        ((ScanPayDataSource) presenter).setPayChannel(payWay);
        refreshPayChannel();
        ((ScanPayDataSource) presenter).loadPayCode(this);
        ((ScanPayDataSource) presenter).clearPayCode();
        ((ScanPayDataSource) presenter).pollPayResult();
    }
}

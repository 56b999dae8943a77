/*
 * Runs a camera QR scanner that decodes shop and rack codes and then routes the user to the
 * matching shopping page. The sourceType and loaded fields of the ScanShopDataSource presenter are
 * read and written throughout: initPage uses them to lay out the frame, and handleDecodeResult
 * uses sourceType to reject codes of the wrong kind. A valid shop code goes through queryStore,
 * which shows the RightView animation once. onAnimationFinish then opens the next page and
 * finishes with RESULT_OK. Scanning starts in onResume or when the permission is granted, stops in
 * onPause and is quit in finish.
 */
package com.renlevik.mobile.kingkong.biz.view.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlaria.jupiter.codescan.DecodeConfiguration;
import com.renlaria.jupiter.codescan.JupiterCodeScanView;
import com.renlaria.jupiter.codescan.ScanResult;
import com.renlaria.jupiter.codescan.XBLFinderView;
import com.renlaria.jupiter.codescan.interfaces.ICodeScanCallBack;
import com.renlaria.jupiter.mapi.entity.ErrorMsg;
import com.renlaria.jupiter.statistics.ElementEventType;
import com.renlaria.jupiter.statistics.EventParams;
import com.renlaria.jupiter.statistics.GAHelper;
import com.renlaria.jupiter.toolbox.PrefUtil;
import com.renlaria.jupiter.toolbox.ToastUtil;
import com.renlaria.jupiter.toolbox.callback.PermissionManager;
import com.renlaria.jupiter.toolbox.callback.VoidCallback;
import com.renlevik.mobile.kingkong.R;
import com.renlevik.mobile.kingkong.base.JupiterBaseActivity;
import com.renlevik.mobile.kingkong.base.a.DataLoadAdapter;
import com.renlevik.mobile.kingkong.base.a.DataSource;
import com.renlevik.mobile.kingkong.base.service.AccountService;
import com.renlevik.mobile.kingkong.biz.shop.LocationShopSource;
import com.renlevik.mobile.kingkong.biz.datasource.ScanShopDataSource;
import com.renlevik.mobile.kingkong.biz.datasource.cart.ScanResultHelper;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.ShopInfoModel;
import com.renlevik.mobile.kingkong.biz.view.widget.RightView;

import java.util.Map;

public class ScanStoreActivity extends JupiterBaseActivity implements View.OnClickListener, ICodeScanCallBack, LocationShopSource.ShopChangeListener, RightView.AnimationListener {
    /**
     * Its laid-out bounds, shrunk by fixed percentages in the pre-draw listener, become the decode
     * area and the finder outline.
     */
    protected ImageView frame = null;
    protected Vibrator vibrator;
    /**
     * Set on each onResume and used as the start of the duration in reportScanSuccess; it stays
     * Long.MIN_VALUE until the first resume.
     */
    protected long startTime = Long.MIN_VALUE;
    /**
     * Ensures the code_scan_success duration event is sent at most once per activity instance,
     * even across several successful decodes.
     */
    protected boolean codeReported = false;
    protected JupiterCodeScanView scanView;
    protected XBLFinderView finderView;
    /**
     * Held so onRequestPermissionsResult can hand the system result back to it; it stays null when
     * the camera permission was already held in initPage.
     */
    protected PermissionManager.PermissionRequest permissionRequest;
    protected View wifiButton = null;
    protected TextView titleView = null;
    protected RightView rightView = null;

    @Override
    protected DataSource createPresenter() {
        return newDataSource();
    }

    @Override
    protected void initPage() {
        super.initPage();
        rootLayout.setBackgroundColor(Color.TRANSPARENT);
        getTitleBar().hide();
        titleView = findViewById(R.id.text_title);
        frame = (ImageView) findViewById(R.id.frame);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        scanView = (JupiterCodeScanView) findViewById(R.id.scanner_view);
        finderView = (XBLFinderView) findViewById(R.id.finder_view);
        rightView = findViewById(R.id.view_right);
        findViewById(R.id.back_tv).setOnClickListener(this);
        wifiButton = findViewById(R.id.btn_connectwifi);
        wifiButton.setOnClickListener(this);
        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) frame.getLayoutParams();

        // Source types 1, 6, 5 and 4 get the store layout: loaded is true, the wifi button shows
        // and the frame sits below the title. Type 2 gets the office frame with loaded false. Any
        // other type takes neither branch and keeps loaded as it was.
        if (((ScanShopDataSource) presenter).sourceType == 1
                || ((ScanShopDataSource) presenter).sourceType == 6
                || ((ScanShopDataSource) presenter).sourceType == 5
                || ((ScanShopDataSource) presenter).sourceType == 4) {
            ((ScanShopDataSource) presenter).loaded = true;
            wifiButton.setVisibility(View.VISIBLE);
            frame.setImageResource(R.mipmap.ic_store_scan);
            layoutParams.addRule(RelativeLayout.BELOW, R.id.title);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            frame.setLayoutParams(layoutParams);
        } else if (((ScanShopDataSource) presenter).sourceType == 2) {
            ((ScanShopDataSource) presenter).loaded = false;
            frame.setImageResource(R.mipmap.frame_scan_office);
            wifiButton.setVisibility(View.GONE);
            // A subject of 0 drops the BELOW anchor, so only CENTER_IN_PARENT positions the frame.
            layoutParams.addRule(RelativeLayout.BELOW, 0);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            frame.setLayoutParams(layoutParams);
        }
        // The same configuration object is passed to scanView.init below and later updated by the
        // pre-draw listener, so the scan area can be set once layout has given the frame its real
        // size.
        final DecodeConfiguration decodeConfig =  new DecodeConfiguration();
        decodeConfig.setPageView(getPageName());
        decodeConfig.setCharacterSet("UTF-8");
        frame.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removing the listener first makes the frame rectangle be computed only on the
                // first draw.
                frame.getViewTreeObserver().removeOnPreDrawListener(this);
                int width  = frame.getWidth();
                int height = frame.getHeight();
                // The area is inset by 12% on both sides and 25% from the top. The bottom inset is
                // 26% when loaded, else 12%. Example: a 400x400 frame at left 100, top 200 gives
                // left 148, right 452, top 300, and bottom 496 when loaded or 552 when not.
                int frame_left = frame.getLeft() + (int) (width * 0.12);
                int frame_right = frame.getRight() - (int) (width * 0.12);
                int frame_top = frame.getTop() + (int) (height* 0.25);
                int frame_bottom = ((ScanShopDataSource) presenter).loaded?frame.getBottom()-(int)(height*0.26):frame.getBottom()-(int)(height*0.12);
                Rect frameRect = new Rect(frame_left,frame_top,frame_right,frame_bottom);
                decodeConfig.updateScanFrame(frameRect);
                finderView.updateFrame(frameRect);
                finderView.invalidate();
                // Returning false cancels this draw pass, so the first frame that is actually
                // drawn already uses the updated finder rectangle.
                return false;
            }
        });

        scanView.init(this, decodeConfig);

        // Without the permission, scanning starts from the onGranted callback rather than
        // onResume.
        if (!PermissionManager.with(this).hasPermission(Manifest.permission.CAMERA)) {
            requestCameraPermission();
        }
        // Registers for shop changes on the shared singleton; onDestroy removes it again.
        LocationShopSource.getInstance().addListener(this);
    }

    protected ScanShopDataSource newDataSource() {
        return new ScanShopDataSource();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_store_scan;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        GAHelper.trackEvent("locationqrcodeBack", ElementEventType.CLICK);
    }

    /**
     * Request code 1001 ties the system result, forwarded in onRequestPermissionsResult, back to
     * this request's granted and denied callbacks. Denial only shows a toast and leaves the
     * scanner idle.
     */
    private void requestCameraPermission() {
        permissionRequest = PermissionManager.with(this).permissions(Manifest.permission.CAMERA)
                .onGranted(new VoidCallback() {
                    @Override
                    protected void call() {
                        scanView.startScan();
                    }
                })
                .onDenied(new VoidCallback() {
                    @Override
                    protected void call() {

                        ToastUtil.showLongNew("请前往设置中开启相机权限");
                    }
                })
                .request(1001);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume restarts the timing, so the reported duration covers only the latest visible
        // period.
        startTime = System.currentTimeMillis();
        if (PermissionManager.with(this).hasPermission(Manifest.permission.CAMERA)) {
            scanView.startScan();
        }
    }

    @Override
    public String getPageName() {
        return "locationqrcode";
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with startScan in onResume so the camera is released while the page is not in
        // front.
        scanView.stopScan();
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish, so every exit path, including the back button and post-scan
        // navigation, quits the scanner.
        scanView.quitScan();
        overridePendingTransition(0,R.anim.activity_down_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this the singleton would keep a reference to the destroyed activity and keep
        // calling onShopChanged.
        LocationShopSource.getInstance().removeListener(this);
    }

    @Override
    public void handleDecodeResult(ScanResult scanResult) {
        // A null result or empty text only re-arms scanning after 2000 ms, with no report or
        // vibration.
        if(scanResult != null && !TextUtils.isEmpty(scanResult.getText())) {
            reportScanSuccess(scanResult);
            vibrator.vibrate(200);

            // The query parameters and the detected type are derived from the raw text. Types s, i
            // and c are shop codes, openrack is a rack code, and anything else is refused.
            Map<String, String> map = ScanResultHelper.parseQrParams(scanResult.getText());
            String type = ScanResultHelper.detectSourceType(map, scanResult.getText());
            if (type.equals("s") || type.equals("i") || type.equals("c")) {
                // Source type 2 accepts only rack codes, so a shop code shows a toast and scanning
                // is re-armed.
                if (((ScanShopDataSource) presenter).sourceType == 2) {
                    com.renlevik.mobile.kingkong.biz.util.ToastUtil.showToast("当前位置为货架，请在货架前扫货架码");
                    scanView.scanDelayed(2000);
                    return;
                }
                String shopCode = map.get("s");
                queryStore(shopCode, type, true);
            }else if(type.equals("openrack")) {
                // The four store source types accept only shop codes. Type 2 and any other type
                // let a rack code through.
                if (((ScanShopDataSource) presenter).sourceType == 1
                        || ((ScanShopDataSource) presenter).sourceType == 6
                        || ((ScanShopDataSource) presenter).sourceType == 5
                        || ((ScanShopDataSource) presenter).sourceType == 4) {
                    com.renlevik.mobile.kingkong.biz.util.ToastUtil.showToast("当前位置为门店，请在门店内扫门店码");
                    scanView.scanDelayed(2000);
                    return;
                }
                // The whole scanned text is URL-encoded into the url parameter, so its own query
                // string survives as a single value.
                onQrUrlReady("xbl://web?url=" + Uri.encode(scanResult.getText()));
            } else {
                // Unrecognised code types are refused and scanning resumes after 2000 ms.
                com.renlevik.mobile.kingkong.biz.util.ToastUtil.showToast("请扫正确的二维码");
                scanView.scanDelayed(2000);
            }
        }else {
            scanView.scanDelayed(2000);
        }
    }

    private void reportScanSuccess(ScanResult scanResult) {
        ScanResultHelper.reportScan(scanResult);
        // Every decode is passed to ScanResultHelper.reportScan, but the timed event is sent only
        // for the first one. Its duration is the time since the last onResume.
        if (!codeReported) {
            codeReported = true;
            long endTime = System.currentTimeMillis();
            EventParams params = EventParams.create()
                    .put("duration", endTime - startTime)
                    .put("codeType", scanResult.getBarcodeFormat().toString());
            GAHelper.trackEvent("code_scan_success", params, ElementEventType.CLICK);
        }
    }

    private void onQrUrlReady(final String url) {
        // The URL is opened only after a successful login, which also ends this page with
        // RESULT_OK. If the login is cancelled, a toast is shown and the page stays open.
        requireLogin(new AccountService.LoginFunc() {
            @Override
            public void onLoginSuccess() {
                openUrl(url);
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onLoginCancel() {
                ToastUtil.showShortNew("请先登录");
            }
        });
    }

    /**
     * The sole caller passes the detected type string as qrCode and true for reject. A loading
     * dialog is shown until either callback dismisses it.
     */
    private void queryStore(final String code, final String qrCode, final boolean reject) {
        showBananaDialog();
        ((ScanShopDataSource) presenter).loadShopInfo(code, new DataLoadAdapter() {
            @Override
            public void loadDataFinished(Object data) {
                handleShopInfo((ShopInfoModel) data);
            }

            public void handleShopInfo(ShopInfoModel shopInfoModel) {
                // Status 10 is the only accepted state. Any other status shows an offline toast
                // and re-arms scanning instead of moving on.
                if (shopInfoModel.status == 10) {
                    dismissDialogs();
                    ((ScanShopDataSource) presenter).handleScanResult(shopInfoModel, qrCode);
                    // 判断是否弹出动画
                    if (!((ScanShopDataSource) presenter).needRefresh) {
                        ((ScanShopDataSource) presenter).needRefresh = true;
                        // The needRefresh check shared with onShopChanged means the animation, and
                        // so onAnimationFinish, is started at most once while the flag stays true.
                        rightView.setVisibility(View.VISIBLE);
                        rightView.startAnim(ScanStoreActivity.this);
                    }
                } else {
                    dismissDialogs();
                    com.renlevik.mobile.kingkong.biz.util.ToastUtil.showToast("门店已经下线");
                    scanView.scanDelayed(2000);
                }
            }

            @Override
            public void loadDataFailed(ErrorMsg errorMsg) {
                // On failure, scanning is re-armed whether or not the toast is shown.
                if (reject) {
                    com.renlevik.mobile.kingkong.biz.util.ToastUtil.showToast("缺少参数，请扫带门店码的二维码");
                }
                scanView.scanDelayed(2000);
                dismissDialogs();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The system delivers the result to the activity, so it must be forwarded here for the
        // granted and denied callbacks to run.
        if (permissionRequest != null) {
            permissionRequest.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void drawViewfinder() {
        // A scanner callback passed straight to the finder overlay.
        finderView.drawViewfinder();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_connectwifi:
                // When the stored wificheck flag is 1, this opens the system Wi-Fi settings, and a
                // toast covers the case where no activity can handle that intent. Otherwise it
                // opens the in-app guidance page with the presenter's code and scan type.
                if (PrefUtil.getInt(this, "wificheck", -1) == 1) {
                    try {
                        Intent wifiSettingIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                        startActivity(wifiSettingIntent);
                    } catch (Exception e) {
                        com.renlevik.mobile.kingkong.biz.util.ToastUtil.showToast("请前往设置页面连接wifi");
                    }
                } else {
                    Bundle extras = new Bundle();
                    extras.putString("code", ((ScanShopDataSource) presenter).code);
                    extras.putString("ScanAllInOneDataSource_current_scantype", ((ScanShopDataSource) presenter).scanType);
                    openUrlWithExtras("xbl://wifiguidance?ijupiterdatasource_key_sourcetype=1", extras);
                }
                // Tracked for both branches.
                GAHelper.trackEvent("locationqrcode_wifi", ElementEventType.CLICK);
                break;
            case R.id.back_tv:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onAnimationFinish() {
        // Called when the RightView animation ends. animType is always put in the extras. Type 1
        // picks the page from scanType, 6 opens type=1 and 5 opens type=2. Type 4 opens nothing
        // and only returns the result. Any other type builds the URL from sourceType itself, so
        // type 2 opens type=2 without the extras.
        Bundle extras = new Bundle();
        extras.putInt("animType", ((ScanShopDataSource) presenter).animType);
        // 在当前商家首页动画结束后，跳转页面
        if (((ScanShopDataSource) presenter).sourceType == 1) {

            // For c scans, a code that is not a decimal integer is rejected with a toast.
            if (((ScanShopDataSource) presenter).scanType.equals("c")) {
                // A failed parse only shows a toast; the code below still sets RESULT_OK and
                // finishes.
                try {
                    extras.putInt("categoryId", Integer.parseInt(((ScanShopDataSource) presenter).code));
                    openUrlWithExtras("xbl://onlineshopping?type=1", extras);
                } catch (NumberFormatException e) {
                    ToastUtil.showShortNew("解码失败");
                }
            } else {
                extras.putString("commodityCode", ((ScanShopDataSource) presenter).code);
                extras.putString("commodityType", ((ScanShopDataSource) presenter).scanType);
                openUrlWithExtras("xbl://onlineshopping?type=2", extras);
            }
        } else if (((ScanShopDataSource) presenter).sourceType == 4) {
            // 进入门店入口，直接返回结果
        } else if(((ScanShopDataSource) presenter).sourceType == 6){
            openUrlWithExtras("xbl://onlineshopping?type=1", extras);
        }else if(((ScanShopDataSource) presenter).sourceType == 5){
            openUrlWithExtras("xbl://onlineshopping?type=2", extras);
        } else {
            // Unlike the branches above, this call sends no extras, so animType is not passed.
            openUrl("xbl://onlineshopping?type=" + ((ScanShopDataSource) presenter).sourceType);
        }
        // Every branch ends here, so the page always closes with RESULT_OK once the animation
        // finishes.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onShopChanged() {
        // Uses the same needRefresh guard as queryStore, so a shop change after a successful scan
        // does not replay the animation.
        if (!((ScanShopDataSource) presenter).needRefresh) {
            ((ScanShopDataSource) presenter).needRefresh = true;
            rightView.setVisibility(View.VISIBLE);
            rightView.startAnim(this);
        }
    }
}

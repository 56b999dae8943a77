/*
 * Runs a camera code-scanning screen that decodes a code, classifies its text by source type and
 * routes the user to a shop dialog, a web page or an in-app page. initPage sets up the scan view,
 * the frame, the permissions and the timeout handler. handleDecodeResult filters out empty
 * results, records the success and passes the text to handleResultByType. That method writes
 * defaultSource, shopCode and displayMode into the shared ShopInfoDataSource presenter, then
 * either loads shop info into a ShopLocationDialog or queries the "s" code. The dialog's button
 * callbacks read those same presenter fields, so they must be set before the dialog opens; several
 * rejection paths resume scanning after 2000 ms.
 */
package com.renlevik.mobile.kingkong.biz.view.activity;

import android.Manifest;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlaria.jupiter.codescan.DecodeConfiguration;
import com.renlaria.jupiter.codescan.JupiterCodeScanView;
import com.renlaria.jupiter.codescan.ScanResult;
import com.renlaria.jupiter.codescan.XBLFinderView;
import com.renlaria.jupiter.codescan.camera.CameraManager;
import com.renlaria.jupiter.codescan.interfaces.ICodeScanCallBack;
import com.renlaria.jupiter.location.LocationManager;
import com.renlaria.jupiter.mapi.entity.ErrorMsg;
import com.renlaria.jupiter.statistics.ElementEventType;
import com.renlaria.jupiter.statistics.EventParams;
import com.renlaria.jupiter.statistics.GAHelper;
import com.renlaria.jupiter.toolbox.DensityUtil;
import com.renlaria.jupiter.toolbox.ToastUtil;
import com.renlaria.jupiter.toolbox.callback.PermissionManager;
import com.renlaria.jupiter.toolbox.callback.VoidCallback;
import com.renlevik.mobile.kingkong.R;
import com.renlevik.mobile.kingkong.base.JupiterBaseActivity;
import com.renlevik.mobile.kingkong.base.a.DataLoadAdapter;
import com.renlevik.mobile.kingkong.base.a.DataSource;
import com.renlevik.mobile.kingkong.biz.datasource.ShopInfoDataSource;
import com.renlevik.mobile.kingkong.biz.datasource.cart.ScanResultHelper;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.ShopInfoModel;
import com.renlevik.mobile.kingkong.biz.shop.LocationShopSource;
import com.renlevik.mobile.kingkong.biz.view.dialog.ShopLocationDialog;
import com.renlevik.mobile.kingkong.biz.view.widget.RightView;
import com.renlevik.mobile.kingkong.biz.view.widget.ScanTimeOutHandler;

import java.util.Map;

/**
 * Acts as the scan view's decode callback, the shop dialog's action listener and the RightView
 * animation listener, so all three report back to this one instance.
 */
public class ScanAllInOneActivity extends JupiterBaseActivity implements View.OnClickListener, ICodeScanCallBack,
        ShopLocationDialog.LocationActionListener, RightView.AnimationListener {

    /**
     * Overridable factory for the presenter; createPresenter delegates here, and every
     * (ShopInfoDataSource) cast on presenter below depends on it returning that type or a
     * subclass.
     */
    protected ShopInfoDataSource createDataSource()
    {
        return new ShopInfoDataSource();
    }

    @Override protected int getContentLayoutId() { return R.layout.activity_scan_allinone; }
    @Override public String getPageName() { return "scanunified"; }
    @Override protected DataSource createPresenter() { return createDataSource(); }


    /// Data
    protected ShopLocationDialog dialog = null;
    /**
     * Gives a 200 ms pulse on every non-null decode result, including results whose text is empty.
     */
    protected Vibrator vibrator;

    /// UIs
    protected JupiterCodeScanView scanView;
    /**
     * Draws the viewfinder overlay; it gets the same rectangle as computeScanFrame and redraws
     * whenever the scan view calls drawViewfinder.
     */
    protected XBLFinderView finderView;
    protected RightView rightView;

    @Override
    protected void initPage() {
        super.initPage();

        getTitleBar().setTitle("扫一扫");

        /// Scan view.
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        scanView = (JupiterCodeScanView) findViewById(R.id.scanner_view);
        finderView = (XBLFinderView) findViewById(R.id.finder_view);
        rightView = (RightView) findViewById(R.id.view_right);
        findViewById(R.id.back_tv).setOnClickListener(this);

        /// 解码监听.
        DecodeConfiguration config = new DecodeConfiguration();
        config.setCharacterSet("UTF-8");
        config.setPageView(getPageName());
        scanView.init(this, config);
        // computeScanFrame is called twice, here for the overlay and below for the decode config
        // and hint placement; both calls give the same rectangle for the same screen resolution.
        finderView.updateFrame(computeScanFrame());

        final TextView hintText = (TextView) findViewById(R.id.hint_tv);

        Rect frame = computeScanFrame();
        config.setScanFrame(frame);

        // Location is requested on every page init, while the camera is only requested when it is
        // not already granted, so cameraPermissionRequest can stay null.
        requestLocationPermission();
        if (!hasCameraPermission())
            requestCameraPermission();

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) hintText.getLayoutParams();
        // Places the hint text 10 dp below the bottom edge of the scan frame, so it tracks the
        // square's computed size.
        params.setMargins(0, frame.bottom + DensityUtil.dip2px(this, 10), 0, 0);
        hintText.setLayoutParams(params);

        timeoutHandler = new ScanTimeOutHandler(hintText);
    }

    /**
     * Only the back text view is registered with this listener, so it is the only id handled.
     */
    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_tv:
                finish();
                break;
        }
    }

    /**
     * Created at the end of initPage around the hint text; scanSuccess is called on each decoded
     * result and when camera permission is granted.
     */
    private ScanTimeOutHandler timeoutHandler;
    /**
     * Builds a centred square that is 3/5 of the shorter screen side, 40 dp from the top. For
     * example, on a 1080x1920 screen width=648 and height=1152; height is clamped to 648,
     * leftOffset=(1080-648)/2=216, giving Rect(216, top, 864, top+648). It returns null when the
     * camera config has no screen resolution.
     */
    private Rect computeScanFrame() {
        Point screenResolution = CameraManager.get().getConfigManager().getScreenResolution();
        if (screenResolution == null) {
            return null;
        } else {
            int width = 3 * screenResolution.x / 5;
            int height = 3 * screenResolution.y / 5;
            if (height >= width) height = width;
            else {
                width = height;
            }

            int leftOffset = (screenResolution.x - width) / 2;
            int topOffset = DensityUtil.dip2px(CameraManager.get().getContext(), 40);
            return new Rect(leftOffset, topOffset, leftOffset + width, topOffset + height);
        }
    }

    protected void requestLocationPermission()
    {
        // The stored request object receives permission results through
        // onRequestPermissionsResult; the grant callback is empty, so denial is the only visible
        // outcome, a long toast asking the user to enable location in settings.
        locationPermissionRequest = PermissionManager.with(this).permissions(
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION)
                .onGranted(new VoidCallback() {
                    @Override
                    protected void call() {
                    }
                })
                .onDenied(new VoidCallback() {
                    @Override
                    protected void call() {
                        ToastUtil.showLongNew("请前往设置中开启定位权限");
                    }
                })
                .request(1001);
    }


    protected boolean hasCameraPermission() {
        return PermissionManager.with(this).hasPermission(Manifest.permission.CAMERA);
    }

    protected void requestCameraPermission() {
        // onResume starts scanning only when the permission is already held, so the grant callback
        // starts the scan itself and resets the timeout hint.
        cameraPermissionRequest = PermissionManager.with(this).permissions(Manifest.permission.CAMERA)
                .onGranted(new VoidCallback() {
                    @Override
                    protected void call() {
                        timeoutHandler.scanSuccess();
                        scanView.startScan();
                    }
                })
                .onDenied(new VoidCallback() {
                    @Override
                    protected void call() {
                        ToastUtil.showLongNew("请前往设置中开启相机权限");
                    }
                })
                .request(1000);
    }

    /**
     * Makes sure the code_scan_success analytics event is sent at most once per activity instance;
     * nothing shown resets it.
     */
    protected boolean scanReported = false;
    /**
     * Subtracted from the current time to give the reported scan duration.
     */
    protected long startTime = Long.MIN_VALUE;

    @Override public void handleDecodeResult(ScanResult result) {
        // A null result means nothing was decoded, so scanning restarts at once without vibration
        // or a message.
        if (result == null) {
            scanView.scanImmediately();
            return;
        }

        vibrator.vibrate(200);
        // A decoded but empty text shows a "decode failed" toast and retries after 2000 ms, so the
        // same frame is not decoded again right away.
        if (TextUtils.isEmpty(result.getText())) {
            ToastUtil.showShortNew("解码失败");
            scanView.scanDelayed(2000);
            return;
        }

        timeoutHandler.scanSuccess();
        recordScanSuccess(result);

        /// 解码成功，判断解码类型
        handleResultByType(result);
    }

    protected void recordScanSuccess(ScanResult result) {
        /// 上报每次解码结果
        ScanResultHelper.reportScan(result);
        // reportScan runs for every successful decode, but the analytics event with the duration
        // and barcode format runs only on the first one.
        if (!scanReported) {
            scanReported = true;
            GAHelper.trackEvent("code_scan_success", EventParams.create()
                    .put("duration", System.currentTimeMillis() - startTime)
                    .put("codeType", result.getBarcodeFormat().toString()), ElementEventType.CLICK);
        }
    }

    /// Load shop info for the scanned code, or show a popup if the location is not valid
    protected void loadShopInfo() {
        // Without a valid location no request is made, and the dialog opens in TYPE_SHOP_POPUP
        // with no model. Otherwise the async load opens TYPE_SHOP_INFO with the model on success,
        // or TYPE_STORE_POPUP on failure.
        if (!LocationManager.getInstance().getLocation().isValid())
        {
            showResultDialog(ShopLocationDialog.PopupType.TYPE_SHOP_POPUP, null);
        }
        else
        {
            ((ShopInfoDataSource) presenter).loadShopInfo(new DataLoadAdapter<ShopInfoModel>() {
                @Override
                public void loadDataFinished(ShopInfoModel data) {
                    onShopInfoLoaded(data);
                }

                public void onShopInfoLoaded(ShopInfoModel model) {
                    showResultDialog(ShopLocationDialog.PopupType.TYPE_SHOP_INFO, model);
                }

                @Override
                public void loadDataFailed(ErrorMsg error) {
                    showResultDialog(ShopLocationDialog.PopupType.TYPE_STORE_POPUP, null);
                }
            });
        }
    }

    /**
     * The URL is the same for both sources; only non-"c" sources add animType from displayMode,
     * while code and source type always travel in the bundle. dialog is set because this callback
     * comes from the dialog built in showResultDialog.
     */
    @Override public void onShopClick() {
        Bundle bundle = new Bundle();
        bundle.putString("code", ((ShopInfoDataSource) presenter).shopCode);
        bundle.putString("ScanAllInOneDataSource_current_scantype", ((ShopInfoDataSource) presenter).defaultSource);
        if (((ShopInfoDataSource) presenter).defaultSource.equals("c")) {
            openUrlWithExtras("xbl://scanstore?ijupiterdatasource_key_sourcetype=1", bundle);
        } else {
            bundle.putInt("animType", ((ShopInfoDataSource) presenter).displayMode);
            openUrlWithExtras("xbl://scanstore?ijupiterdatasource_key_sourcetype=1", bundle);
        }
        // The custom transition is applied right after starting the next page and before finishing
        // this one.
        overridePendingTransition(R.anim.activity_down_in, R.anim.activity_out_still);
        dialog.dismiss();
        finish();
    }

    @Override public void onOfficeClick() {
        /// Process jump shop here.
        openUrl("xbl://scanstore?ijupiterdatasource_key_sourcetype=2");
        overridePendingTransition(R.anim.activity_down_in, R.anim.activity_out_still);
        dialog.dismiss();
        finish();
    }

    /**
     * For source "c", a shopCode that is not a decimal integer is rejected and scanning resumes.
     */
    @Override public void onLocateClick() {
        // The presenter's shopInfo is stored as the current shop before branching, so both
        // branches and the failed-parse return leave it updated.
        LocationShopSource.getInstance().updateShop(((ShopInfoDataSource) presenter).shopInfo);
        Bundle bundle = new Bundle();
        if (((ShopInfoDataSource) presenter).defaultSource.equals("c")) {
            int categoryId;
            try {
                // For example, shopCode "123" gives categoryId 123 and opens onlineshopping
                // type=1, while "12a" shows the toast and keeps this activity open.
                categoryId = Integer.parseInt(((ShopInfoDataSource) presenter).shopCode);
            } catch (NumberFormatException e) {
                ToastUtil.showShortNew("解码失败");
                dialog.dismiss();
                scanView.scanDelayed(2000);
                return;
            }
            bundle.putInt("categoryId", categoryId);
            openUrlWithExtras("xbl://onlineshopping?type=1", bundle);
        } else {
            bundle.putInt("animType", ((ShopInfoDataSource) presenter).displayMode);
            bundle.putString("commodityCode", ((ShopInfoDataSource) presenter).shopCode);
            bundle.putString("commodityType", ((ShopInfoDataSource) presenter).defaultSource);
            openUrlWithExtras("xbl://onlineshopping?type=2", bundle);
        }
        dialog.dismiss();
        finish();
    }

    /**
     * The dialog closes itself here; the activity only schedules the next scan 2000 ms later.
     */
    @Override public void onCloseClick() {
        scanView.scanDelayed(2000);
    }

    protected void showResultDialog(int type, ShopInfoModel result) {
        // A new dialog is built only when none exists or the previous one is hidden, so results
        // arriving while one is showing are dropped instead of stacking dialogs.
        if (dialog == null || !dialog.isShowing()) {
            dialog = new ShopLocationDialog(this, type, result, this);
            dialog.show();
        }
    }

    protected void handleResultByType(ScanResult result) {
        String url = result.getText();
        // The decoded text is parsed into query parameters once, and detectSourceType picks the
        // case key from those parameters and the raw text.
        Map<String, String> params = ScanResultHelper.parseQrParams(url);

        String type = ScanResultHelper.detectSourceType(params, url);
        switch (type) {
            case "s":
                loadScanResultPage(params.get("s"), "s", null);
                break;
            case "openrack":
                // Both "openrack" and "http" open the full decoded text, URL-encoded, inside the
                // web page route and then close the scanner.
                openUrl("xbl://web?url=" + Uri.encode(result.getText()));
                finish();
                break;
            case "i":
                ((ShopInfoDataSource) presenter).defaultSource = "i";
                //有跳转s字段直接跳转.
                if (TextUtils.isEmpty(params.get("s"))) {
                    ((ShopInfoDataSource) presenter).shopCode = params.get("i");
                    ((ShopInfoDataSource) presenter).displayMode = 1;
                    // displayMode 1 and shopCode are set before loadShopInfo because the dialog's
                    // shop and locate callbacks later read them from the presenter.
                    loadShopInfo();
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putInt("animType", 1);
                    bundle.putString("commodityCode", params.get("i"));
                    // With an "s" value present, the dialog is skipped; the "s" code is queried
                    // and, on success, the bundle carrying the "i" value as commodityCode goes to
                    // onlineshopping type=2.
                    loadScanResultPage(params.get("s"), "i", bundle);
                }
                break;
            case "z":
                ((ShopInfoDataSource) presenter).defaultSource = "z";
                ((ShopInfoDataSource) presenter).shopCode = params.get("z");
                // Unlike "i" and "d", this case leaves displayMode at whatever value the presenter
                // already holds.
                loadShopInfo();
                break;
            case "c":
                ((ShopInfoDataSource) presenter).defaultSource = "c";
                ((ShopInfoDataSource) presenter).shopCode = params.get("c");
                //有跳转s字段直接跳转.
                if (TextUtils.isEmpty(params.get("s"))) {
                    loadShopInfo();
                }else {
                    Bundle bundle = new Bundle();
                    // Like onLocateClick, a "c" value that does not parse as an integer is rejected.
                    int categoryId;
                    try {
                        categoryId = Integer.parseInt(params.get("c"));
                    } catch (NumberFormatException e) {
                        ToastUtil.showShortNew("解码失败");
                        scanView.scanDelayed(2000);
                        // This break exits the whole switch, so the invalid "c" value ends
                        // handling with only the toast and a rescan after 2000 ms.
                        break;
                    }
                    bundle.putInt("categoryId", categoryId);
                    loadScanResultPage(params.get("s"), "c", bundle);
                }
                break;

            case "http":
                openUrl("xbl://web?url=" + Uri.encode(result.getText()));
                finish();
                break;

            case "u":
                // Only the "u" parameter is passed on, not the whole decoded text.
                onQrUrlReady(params.get("u"));
                break;

            case "p":
                ((ShopInfoDataSource) presenter).defaultSource = "p";
                ((ShopInfoDataSource) presenter).shopCode = params.get("p");
                //有跳转s字段直接跳转.
                if (TextUtils.isEmpty(params.get("s"))) {
                    loadShopInfo();
                } else {
                    Bundle bundle = new Bundle();
                    // The bundle carries commodityType "p" and the code, which the success handler
                    // in loadScanResultPage forwards to onlineshopping type=2.
                    bundle.putString("commodityType", "p");
                    bundle.putString("commodityCode", params.get("p"));
                    loadScanResultPage(params.get("s"), "p", bundle);
                }
                break;

            case "d":
                ((ShopInfoDataSource) presenter).shopCode = params.get("d");
                ((ShopInfoDataSource) presenter).defaultSource = "d";
                ((ShopInfoDataSource) presenter).displayMode = 2;
                // displayMode 2 matches the default case; both go through the location check and
                // the shop info dialog.
                loadShopInfo();
                break;

            default:
                ((ShopInfoDataSource) presenter).defaultSource = "unknown";
                ((ShopInfoDataSource) presenter).shopCode = result.getText();
                ((ShopInfoDataSource) presenter).displayMode = 2;
                // The whole decoded text becomes the shop code under source "unknown", so any
                // unrecognised code still reaches the shop info load.
                loadShopInfo();
                break;
        }
    }

    private void onQrUrlReady(String url)
    {
        // showBananaDialog opens before the request, and dismissDialogs runs on both success and
        // failure.
        showBananaDialog();

        ((ShopInfoDataSource) presenter).loadScanCode(url, new DataLoadAdapter() {

            @Override
            public void loadDataFinished(Object data) {
                dismissDialogs();
                // On success the face route opens and this activity stays open, unlike the shop
                // routes that call finish.
                openUrl("xbl://face");
            }

            public void loadDataFailed(ErrorMsg error) {
                dismissDialogs();
                com.renlevik.mobile.kingkong.biz.util.ToastUtil.showToast(error.content);
            }
        });
    }

    @Override
    public void drawViewfinder() {
        // Callback from the scan view; it only forwards the redraw to the overlay.
        finderView.drawViewfinder();
    }

    protected void loadScanResultPage(String code, final String type, final Bundle bundle) {
        // Each type handles success its own way. "c" opens onlineshopping type=1 with the
        // categoryId bundle, while "i" and "p" open type=2 with their bundles, and all three
        // finish. "s" instead plays the RightView animation, and navigation waits for
        // onAnimationFinish.
        showBananaDialog();
        ((ShopInfoDataSource) presenter).queryShopByCode(code, type, new DataLoadAdapter<ShopInfoModel>() {
            @Override
            public void loadDataFinished(ShopInfoModel data) {
                onShopInfoLoaded(data);
            }

            public void onShopInfoLoaded(ShopInfoModel model) {
                super.loadDataFinished(model);
                if (type.equals("c")) {
                    openUrlWithExtras("xbl://onlineshopping?type=1", bundle);
                    finish();
                    dismissDialogs();
                } else if (type.equals("s")) {
                    dismissDialogs();
                    rightView.setVisibility(View.VISIBLE);
                    rightView.startAnim(ScanAllInOneActivity.this);
                } else if (type.equals("i")) {
                    openUrlWithExtras("xbl://onlineshopping?type=2", bundle);
                    finish();
                    dismissDialogs();
                } else if (type.equals("p")) {
                    openUrlWithExtras("xbl://onlineshopping?type=2", bundle);
                    finish();
                    dismissDialogs();
                }
            }

            @Override
            public void loadDataFailed(ErrorMsg error) {
                super.loadDataFailed(error);
                com.renlevik.mobile.kingkong.biz.util.ToastUtil.showToast(error.content);
                dismissDialogs();
                // On failure the server's error text is shown, dialogs are closed and scanning
                // resumes after 2000 ms.
                scanView.scanDelayed(2000);
            }
        });
    }

    @Override protected void onResume() {
        super.onResume();
        // The permission check matters because the grant callback in requestCameraPermission also
        // starts scanning.
        if (hasCameraPermission())
            scanView.startScan();
    }

    @Override protected void onPause() {
        super.onPause();
        // Stops camera decoding while the page is not in the foreground; onResume restarts it.
        scanView.stopScan();
    }

    @Override public void finish() {
        super.finish();
        // quitScan runs after super.finish on every path that closes the page, including the back
        // button and each route out.
        scanView.quitScan();
    }

    @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Both stored requests receive every result regardless of requestCode; either may be null
        // when its request was never made.
        if (cameraPermissionRequest != null)
            cameraPermissionRequest.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (locationPermissionRequest != null)
            locationPermissionRequest.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override public void onAnimationFinish() {
        rightView.stopAnim();
        // Reached only after the "s" success animation; it opens onlineshopping type=2 with no
        // extras and then closes the scanner.
        openUrl("xbl://onlineshopping?type=2");
        finish();
    }

    /**
     * Set in requestLocationPermission on each page init and kept so permission results can be
     * forwarded to it.
     */
    protected PermissionManager.PermissionRequest locationPermissionRequest;
    /**
     * Set only when the camera permission was missing at init, so it is null when the permission
     * was already held.
     */
    protected PermissionManager.PermissionRequest cameraPermissionRequest;
}

/*
 * Runs a camera code scanner that turns a decoded code into a share-confirm web page for the
 * active shop. initPage wires the views, places the finder frame and hint, and requests camera
 * permission if it is missing. Scanning starts in onResume or in the permission-granted callback,
 * and stops in onPause. The scanner calls back into handleDecodeResult, which vibrates, reports
 * the scan, logs the first success with its time since the last resume, and opens the result
 * through onQrUrlReady. shopId is read once in initPage and goes into every opened URL.
 */
package com.renlevik.mobile.kingkong.biz.view.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renlaria.jupiter.codescan.DecodeConfiguration;
import com.renlaria.jupiter.codescan.JupiterCodeScanView;
import com.renlaria.jupiter.codescan.ScanResult;
import com.renlaria.jupiter.codescan.XBLFinderView;
import com.renlaria.jupiter.codescan.interfaces.ICodeScanCallBack;
import com.renlaria.jupiter.statistics.ElementEventType;
import com.renlaria.jupiter.statistics.EventParams;
import com.renlaria.jupiter.statistics.GAHelper;
import com.renlaria.jupiter.toolbox.DensityUtil;
import com.renlaria.jupiter.toolbox.ToastUtil;
import com.renlaria.jupiter.toolbox.callback.PermissionManager;
import com.renlaria.jupiter.toolbox.callback.VoidCallback;
import com.renlevik.mobile.kingkong.R;
import com.renlevik.mobile.kingkong.base.JupiterBaseActivity;
import com.renlevik.mobile.kingkong.base.a.DataSource;
import com.renlevik.mobile.kingkong.biz.config.AppUrls;
import com.renlevik.mobile.kingkong.biz.datasource.EmptyDataSource;
import com.renlevik.mobile.kingkong.biz.datasource.cart.ScanResultHelper;
import com.renlevik.mobile.kingkong.biz.shop.ShopManager;

public class ShareServiceActivity extends JupiterBaseActivity implements View.OnClickListener, ICodeScanCallBack {
    private JupiterCodeScanView scanView;
    private XBLFinderView finderView;

    private PermissionManager.PermissionRequest permissionRequest;
    private TextView hintView;
    private Vibrator vibrator;

    /**
     * Active shop id read once in initPage, so a shop switch while this screen is open is not
     * reflected in the URLs it builds.
     */
    private int shopId;

    protected EmptyDataSource newDataSource() {
        return new EmptyDataSource();
    }

    @Override
    protected DataSource createPresenter() {
        return newDataSource();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_shared;
    }

    @Override
    public String getPageName() {
        return "sharescan";
    }

    @Override
    protected void initPage() {
        super.initPage();
        getTitleBar().hide();
        shopId = ShopManager.getInstance().getActiveShopId();
        vibrator = (Vibrator) this.getSystemService(VIBRATOR_SERVICE);
        scanView = (JupiterCodeScanView) findViewById(R.id.scanner_view);
        finderView = (XBLFinderView) findViewById(R.id.finder_view);
        hintView = (TextView) findViewById(R.id.hint_tv);
        findViewById(R.id.back_tv).setOnClickListener(this);
        DecodeConfiguration config = new DecodeConfiguration();
        config.setCharacterSet("UTF-8");
        scanView.init(this, config);

        // Keeps the decoder's framing height but moves the frame to 65dp from the top. Example:
        // top 300, bottom 700 gives h 400; at density 3 the top becomes 195px and the bottom
        // 595px.
        Rect finderRect = config.getFramingRect();
        int h = finderRect.bottom - finderRect.top;

        finderRect.top = DensityUtil.dp2px(this, 65.0F);
        finderRect.bottom = finderRect.top + h;
        finderView.updateFrame(finderRect);
        FrameLayout.LayoutParams prams = (FrameLayout.LayoutParams) hintView.getLayoutParams();
        // Puts the hint 10dp under the moved frame. With the example above, its top margin is 595
        // + 30 = 625px.
        prams.setMargins(0, finderRect.bottom + DensityUtil.dp2px(this, 10.0F), 0, 0);
        hintView.setLayoutParams(prams);

        // Only asks when the permission is missing; when it is already granted, onResume starts
        // the scan instead.
        if (!PermissionManager.with(this).hasPermission(Manifest.permission.CAMERA)) {
            requestCameraPermission();
        }
    }

    private void requestCameraPermission() {
        permissionRequest = PermissionManager.with(this)
                .permissions(Manifest.permission.CAMERA)
                .onGranted(new VoidCallback() {
                    @Override
                    protected void call() {
                        // Covers the first launch: onResume ran before the grant and skipped
                        // startScan, so the scan starts here.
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

    /**
     * Set on every resume, so the reported duration counts from the latest time the screen came
     * back, not from creation.
     */
    private long scanStartTime = Long.MIN_VALUE;
    /**
     * Makes sure the success event is tracked at most once per activity instance, even if several
     * codes are decoded.
     */
    private boolean codeReported = false;

    @Override
    protected void onResume() {
        super.onResume();
        scanStartTime = System.currentTimeMillis();

        // Without the permission, starting the camera is left to the grant callback in
        // requestCameraPermission.
        if (PermissionManager.with(this).hasPermission(Manifest.permission.CAMERA)) {
            scanView.startScan();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with startScan in onResume so the camera is released while the screen is hidden.
        scanView.stopScan();
    }

    @Override
    public void handleDecodeResult(ScanResult data) {
        if (data == null) {
            // A null result re-arms the scanner at once instead of showing anything to the user.
            scanView.scanImmediately();
            return;
        }

        // Vibrates for 200 ms on any non-null result, including one whose text is empty.
        vibrator.vibrate(200);

        String resultString = data.getText();

        if (TextUtils.isEmpty(resultString)) {
            ToastUtil.showShortNew("解码失败");
        } else {
            // Every non-empty result is reported, but only the first one is tracked as a timed
            // success event.
            ScanResultHelper.reportScan(data);

            if (!codeReported) {
                codeReported = true;
                GAHelper.trackEvent("code_scan_success", EventParams.create().put("duration", System.currentTimeMillis() - scanStartTime).put("codeType", data.getBarcodeFormat().toString()), ElementEventType.CLICK);
            }

            onQrUrlReady(resultString);
        }
    }

    private void onQrUrlReady(String result) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The result is encoded twice: first as the code parameter inside the confirm URL, then
        // the whole confirm URL as the url parameter of the web scheme. For result a&b and shop 7,
        // the inner part is code=a%26b&shopid=7, and the outer encoding turns it into
        // code%3Da%2526b%26shopid%3D7. The & in the result therefore survives both parsing steps.
        intent.setData(Uri.parse("xbl://web?url=" + Uri.encode(AppUrls.shareConfirmUrl + "code=" + Uri.encode(result) + "&shopid=" + shopId)));
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissionRequest != null) {
            // Passes the system result to the pending request so its granted or denied callback
            // runs.
            permissionRequest.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void drawViewfinder() {
        finderView.drawViewfinder();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_tv:
                finish();
                break;
        }
    }
}

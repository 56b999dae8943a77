/*
 * Runs a camera code scanner and hands the decoded text back to the caller under the "code" extra.
 * onCreate gives the scan view a UTF-8 decode configuration, then computes one square frame that
 * goes into that configuration and the finder overlay. Scanning starts in onResume once camera
 * permission is held, stops in onPause and is shut down in finish. Results arrive through
 * handleDecodeResult, which either retries or ends the activity with a result.
 */
package com.renlevik.mobile.kingkong.biz.view.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.renlaria.jupiter.codescan.DecodeConfiguration;
import com.renlaria.jupiter.codescan.JupiterCodeScanView;
import com.renlaria.jupiter.codescan.ScanResult;
import com.renlaria.jupiter.codescan.XBLFinderView;
import com.renlaria.jupiter.codescan.interfaces.ICodeScanCallBack;
import com.renlaria.jupiter.toolbox.DensityUtil;
import com.renlaria.jupiter.toolbox.DeviceUtil;
import com.renlaria.jupiter.toolbox.Pair;
import com.renlaria.jupiter.toolbox.ToastUtil;
import com.renlaria.jupiter.toolbox.callback.PermissionManager;
import com.renlaria.jupiter.toolbox.callback.VoidCallback;
import com.renlevik.mobile.kingkong.R;
import com.renlevik.mobile.kingkong.base.JupiterBaseActivity;
import com.renlevik.mobile.kingkong.biz.datasource.cart.ScanResultHelper;

public class CodeScanActivity extends JupiterBaseActivity implements ICodeScanCallBack {

    private JupiterCodeScanView scanView;
    private XBLFinderView finderView;
    /**
     * Read once from the launching intent's "autoRedirect" extra, false by default; it selects
     * which result branch handleDecodeResult takes.
     */
    private boolean autoRedirect;
    /**
     * Null until the first camera request, so onResume raises the prompt at most once per activity
     * instance; onRequestPermissionsResult forwards answers to it.
     */
    private PermissionManager.PermissionRequest permissionRequest;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        scanView = (JupiterCodeScanView) findViewById(R.id.scanner_view);
        finderView = (XBLFinderView) findViewById(R.id.finder_view);
        DecodeConfiguration decodeConfiguration = new DecodeConfiguration();
        decodeConfiguration.setCharacterSet("UTF-8");
        decodeConfiguration.setPageView(getPageName());
        // The frame is computed after init and written into the same configuration object and into
        // the finder view, so the drawn box and the configured frame are one rectangle.
        scanView.init(this, decodeConfiguration);
        final Rect scanFrame = calculateScanFrame();
        decodeConfiguration.updateScanFrame(scanFrame);
        finderView.updateFrame(scanFrame);
        finderView.invalidate();
        autoRedirect = getIntent().getBooleanExtra("autoRedirect", false);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_code_scan;
    }

    @Override protected void initPage() {
        super.initPage();
        titleBar.setTitle("扫码");
    }

    @Override
    public String getPageName() {
        return "jscodescan";
    }

    /**
     * Square at 70% of the smaller screen side, centred horizontally, 80dp from the top. On
     * 1080x1920: length 756, width 1344, so width becomes 756, x is (1080-756)/2 = 162, and the
     * rect spans 162 to 918.
     */
    private Rect calculateScanFrame() {
        Pair<Integer, Integer> size = DeviceUtil.getScreenSize(this);
        int length = size.getFirst() * 7 / 10;
        int width = size.getSecond() * 7 / 10;
        if (width < length) {
            length = width;
        } else {
            width = length;
        }
        int x = (size.getFirst() - length) / 2;
        int y = DensityUtil.dpToPx(this, 80f);
        return new Rect(x, y, x + length, y + width);
    }

    @Override
    protected void onResume() {
        super.onResume();
        PermissionManager permissionManager = PermissionManager.with(this);
        if (permissionManager.hasPermission(Manifest.permission.CAMERA)) {
            scanView.startScan();
        } else if (permissionRequest == null) {
            requestCameraPermission();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        scanView.stopScan();
    }

    @Override
    public void finish() {
        // The scanner is quit before finishing on every exit path, including all three result
        // branches below.
        scanView.quitScan();
        super.finish();
    }

    @Override
    public void handleDecodeResult(ScanResult result) {
        // Null or empty text is never returned; the scan view retries after a 2000 delay and the
        // activity stays open.
        if (result == null || TextUtils.isEmpty(result.getText())) {
            scanView.scanDelayed(2000);
        } else {
            ScanResultHelper.reportScan(result);
            if(autoRedirect) {
                if(result.getText().startsWith("http")) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("xbl://web?url=" + Uri.encode(result.getText()))));
                    Intent intent = new Intent();
                    intent.putExtra("code", result.getText());
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("code", result.getText());
                    // Non-http text in auto-redirect mode comes back with result code 50001
                    // instead of RESULT_OK.
                    setResult(50001, intent);
                    finish();
                }
            } else {

                Intent intent = new Intent();
                intent.putExtra("code", result.getText());
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    @Override
    public void drawViewfinder() {
        finderView.drawViewfinder();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissionRequest != null) {
            permissionRequest.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Request code 1; granting starts the scan directly, denial only shows a toast pointing to
     * settings.
     */
    private void requestCameraPermission() {
        permissionRequest = PermissionManager
                .with(this)
                .permissions(Manifest.permission.CAMERA)
                .onGranted(new VoidCallback() {
                    @Override
                    protected void call() {
                        scanView.startScan();
                    }
                })
                .onDenied(new VoidCallback() {
                    @Override
                    protected void call() {
                        ToastUtil.showShortNew("请前往设置中为应用开启摄像头权限.");
                    }
                })
                .request(1);
    }
}

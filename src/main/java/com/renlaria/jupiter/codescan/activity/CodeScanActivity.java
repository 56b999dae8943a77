/*
 * Hosts the scan screen: it sets up a title bar with a back button, the scanner view and the
 * finder overlay, then builds a square scan frame and hands the same rect to the decode
 * configuration and the overlay. Scanning starts on resume once camera permission is held, stops
 * on pause and is shut down in finish. Decode results arrive through handleDecodeResult. Non-empty
 * text goes back to the caller under the "code" extra with RESULT_OK; an empty or null result
 * schedules another scan.
 */
package com.renlaria.jupiter.codescan.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.renlaria.jupiter.codescan.DecodeConfiguration;
import com.renlaria.jupiter.codescan.JupiterCodeScanView;
import com.renlaria.jupiter.codescan.R;
import com.renlaria.jupiter.codescan.ScanResult;
import com.renlaria.jupiter.codescan.XBLFinderView;
import com.renlaria.jupiter.codescan.interfaces.ICodeScanCallBack;
import com.renlaria.jupiter.statistics.GAHelper;
import com.renlaria.jupiter.toolbox.AppConfig2;
import com.renlaria.jupiter.toolbox.DensityUtil;
import com.renlaria.jupiter.toolbox.DeviceUtil;
import com.renlaria.jupiter.toolbox.Pair;
import com.renlaria.jupiter.toolbox.ToastUtil;
import com.renlaria.jupiter.toolbox.callback.PermissionManager;
import com.renlaria.jupiter.toolbox.callback.VoidCallback;
import com.renlaria.jupiter.widget.titlebar.ITitleBar;
import com.renlaria.jupiter.widget.titlebar.JupiterTitleBar;

import java.util.UUID;

/**
 * 扫描二维码
 */

public class CodeScanActivity extends Activity implements ICodeScanCallBack {

    private static final String TAG = "CodeScanActivity";
    protected JupiterTitleBar titleBar;
    protected ImageView backImg;

    private JupiterCodeScanView scannerView;

    private XBLFinderView xblFinderView;

    /**
     * Set when the user refuses the camera request, so later resumes of this instance stop asking;
     * it is not saved, so a recreated activity asks again.
     */
    private boolean cameraPermissionDenied;

    private PermissionManager.PermissionRequest permissionRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        initTitleBar();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume logs a page view under a fresh random id.
        GAHelper.trackPageView(UUID.randomUUID().toString(), "jscodescan", null, null);
        // Scanning only begins once camera permission is held; otherwise the request callbacks
        // either start scanning or mark the permission as denied.
        if (PermissionManager.with(this).hasPermission("android.permission.CAMERA")) {
            scannerView.startScan();
        } else if (!cameraPermissionDenied) {
            requestCameraPermission();
        }
    }

    protected void initTitleBar() {
        titleBar = (JupiterTitleBar) findViewById(R.id.jupiter_view_titlebar);
        titleBar.setBackgroundColor(getResources().getColor(R.color.white));
        backImg = (ImageView) LayoutInflater.from(this).inflate(R.layout.button_titlebar_back, titleBar.getLeftContainer(), false);
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Existing left views are removed first, so the back button is the only one.
        titleBar().getLeftContainer().removeAllViews();
        titleBar.addLeftView(backImg);
        titleBar.setTitle("扫码");
    }

    protected ITitleBar titleBar() {
        return titleBar;
    }

    private void initView() {
        scannerView = (JupiterCodeScanView) findViewById(R.id.scanner_view);
        xblFinderView = (XBLFinderView) findViewById(R.id.finder_view);
        DecodeConfiguration configuration = new DecodeConfiguration();
        configuration.setCharacterSet("UTF-8");
        configuration.setPageView("jscodescan");
        configuration.setOrientation(this);
        // The activity itself is passed in as the callback that receives decode results and
        // viewfinder requests.
        scannerView.init(this, configuration);

        Rect scanFrame = getFramingRect();

        // Both receive the same rect object, so the decode configuration and the drawn frame
        // describe the same area.
        configuration.updateScanFrame(scanFrame);
        xblFinderView.updateFrame(scanFrame);
        xblFinderView.invalidate();
    }

    private Rect getFramingRect() {
        int defaultHeight = DensityUtil.dpToPx(this, 48.0F);
        int statusBarHeight = defaultHeight;
        TypedValue tv = new TypedValue();
        // statusBarHeight takes the theme's actionBarSize when that attribute resolves, else 48
        // dp.
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            statusBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }

        Pair<Integer, Integer> screenSizePair = DeviceUtil.getScreenSize(this);
        // The side is 70% of the shorter screen dimension: on a 1080x1920 screen, 756 and 1344
        // give a 756 square whose left edge is (1080 - 756) / 2 = 162.
        int width = screenSizePair.getFirst() * 7 / 10;
        int height = screenSizePair.getSecond() * 7 / 10;

        // 扫描框取正方形, 边长取较短的一边
        if (height >= width) {
            height = width;
        } else {
            width = height;
        }

        int leftOffset = (screenSizePair.getFirst() - width) / 2;
        // The top sits 80 dp below statusBarHeight, whatever the screen height.
        int topOffset = statusBarHeight + DensityUtil.dpToPx(this, 80.0F);

        Rect rect = new Rect(leftOffset, topOffset, leftOffset + width, topOffset + height);

        return rect;
    }

    @Override
    protected void onPause() {
        super.onPause();
        scannerView.stopScan();
    }


    @Override
    public void finish() {
        // The scanner is shut down before the activity finishes, including when a result triggers
        // finish.
        scannerView.quitScan();

        super.finish();
    }

    @Override
    public void handleDecodeResult(ScanResult result) {
        if (result != null && !TextUtils.isEmpty(result.getText())) {
            if ( AppConfig2.isDebugMode()){
                ToastUtil.showShortNew(result.getText());
            }

            Intent data = new Intent();
            data.putExtra("code", result.getText());
            setResult(Activity.RESULT_OK, data);
            finish();
        } else {
            // An empty or null result keeps the screen open and asks the scanner to retry after a
            // delay of 2000.
            scannerView.scanDelayed(2000L);
        }
    }

    @Override
    public void drawViewfinder() {

        xblFinderView.drawViewfinder();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissionRequest != null) {
            // Forwards the system callback to the pending request so its onGranted or onDenied
            // runs; callbacks that arrive before any request are ignored.
            permissionRequest.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void requestCameraPermission() {
        // Uses request code 1. On grant, scanning starts at once; on denial, the flag stops
        // onResume from asking again and a toast points the user to settings.
        permissionRequest = PermissionManager.with(this).permissions("android.permission.CAMERA").onGranted(new VoidCallback() {
            @Override
            protected void call() {
                scannerView.startScan();
            }
        }).onDenied(new VoidCallback() {
            @Override
            protected void call() {
                cameraPermissionDenied = true;
                ToastUtil.showShortNew("请前往设置中为应用开启摄像头权限.");
            }
        }).request(1);
    }
}

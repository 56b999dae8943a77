/*
 * A surface view that runs barcode scanning. It owns a decode HandlerThread, links it with the
 * scan thread's handler, and starts scanning once a surface exists. init must run before the other
 * methods, because it creates every handler they use. stopScan also cancels any delayed restart.
 * quitScan shuts down the decode handler and clears the scan thread's binding.
 */
package com.renlaria.jupiter.codescan;

import android.content.Context;
import android.graphics.Rect;
import android.os.HandlerThread;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.renlaria.jupiter.codescan.camera.CameraManager;
import com.renlaria.jupiter.codescan.camera.ScanHandler;
import com.renlaria.jupiter.codescan.camera.ScanThread;
import com.renlaria.jupiter.codescan.decoding.DecodeHandler;
import com.renlaria.jupiter.codescan.interfaces.ICodeScanCallBack;
import com.renlaria.jupiter.toolbox.c.Logger;
import com.renlaria.jupiter.toolbox.timer.AbstractTimerTask;
import com.renlaria.jupiter.toolbox.timer.TimerScheduler;

/**
 * 二维码扫描的SurfaceView，扫描和解码的业务对象
 */
public class JupiterCodeScanView extends SurfaceView implements SurfaceHolder.Callback {
        //2s 后启动下一次扫描
    public static final int INTERVAL_DEFAULT = 2000;

    private static final String TAG = "JupiterCodeScanView";

    //是否包含有效的surface
    private boolean hasSurface = false;
    //进入页面后立刻启动扫描，因为保持常亮，即使界面被短暂遮挡，也可继续直接刷出画面。但若进入后台，会stopScan，此变量为false，再戴回前台，需重启扫描
    private boolean goScanning = false;

    private DecodeConfiguration decodeConfiguration;

    private ScanHandler scanHandler;

    private DecodeHandler decodeHandler;

    private ScanThread scanThread;

    //解码工作线程，不要和其他耗时的工作线程混用
    private HandlerThread decodeThread;

    private SurfaceHolder surfaceHolder;

    private AbstractTimerTask nextScanTask;

    public JupiterCodeScanView(Context context) {
        super(context);


    }

    public JupiterCodeScanView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);


    }

    public JupiterCodeScanView(Context context, AttributeSet attributeSet, int def) {
        super(context, attributeSet, def);


    }

    //init时传解码回调和解码配置
    public void init(ICodeScanCallBack codeScanCallBack, DecodeConfiguration decodeConfiguration) {

        // Set up first, because DecodeConfiguration later reads the context and resolutions
        // through CameraManager.get().
        CameraManager.init(getContext());

        this.decodeConfiguration = decodeConfiguration;

        surfaceHolder = getHolder();
        //设置surfaceview用的缓存在解码前，是YUV格式，非32位RGB
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        surfaceHolder.addCallback(this);

        if (surfaceHolder == null) {
            Logger.error("QRCode", "SurfaceHolder is null.");
        }

        // Decoding gets its own looper thread. It is started before getLooper so the DecodeHandler
        // has a running queue.
        decodeThread = new HandlerThread("jupiter_code_decode_thread");
        decodeThread.start();

        decodeHandler = new DecodeHandler(decodeThread.getLooper(), codeScanCallBack, decodeConfiguration);

        //绑定扫描线程与解码Handler
        scanThread = ScanThread.instance();
        // The rotation is copied once here, so setOrientation must be called on the configuration
        // before init.
        scanThread.setRotation(decodeConfiguration.getRotation());
        // Links both ways: the scan thread receives the decode handler and callback, then the
        // decode handler receives the scan handler read back after startScan.
        scanThread.startScan(decodeHandler, codeScanCallBack);
        scanHandler = scanThread.getScanHandler();
        decodeHandler.setScanHandler(scanHandler);

    }

    /**
     * Without a surface, only goScanning is set and surfaceCreated starts the scan later. The
     * screen is kept on in either case.
     */
    public void startScan() {
        goScanning = true;
        if (hasSurface) {
            scanHandler.startScan(surfaceHolder);
        }
        setKeepScreenOn(true);
    }

    public void scanDelayed(final long delayStime) {

        // Only one delayed scan can be pending. Calls made while one waits are ignored, including
        // their delay. The task clears the field after firing, so the next call can schedule
        // again.
        if (nextScanTask == null) {
            nextScanTask = new AbstractTimerTask() {
                @Override
                public void run() {
                    scanImmediately();
                    nextScanTask = null;
                }

                @Override
                public long timeBeforeStart() {
                    return delayStime;
                }

                @Override
                public boolean isSingle() {
                    return true;
                }
            };
            TimerScheduler.getInstance().schedule(nextScanTask);
        }
    }

    public void scanImmediately() {
        scanHandler.restartScan();
    }

    public void stopScan() {
        goScanning = false;
        // Cancels a pending delayed restart so it cannot resume scanning after the stop.
        if (nextScanTask != null) {
            nextScanTask.cancel();
            nextScanTask = null;
        }
        scanHandler.stopScan();
    }

    //关闭二维码扫描，意味着解绑
    public void quitScan() {
        if (decodeHandler != null) {
            decodeHandler.quit();
            decodeHandler = null;
        }
        // Binds null in place of the decode handler and callback, undoing the link made in init.
        scanThread.startScan(null, null);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Sizes are stored before any scan starts, because the preview rectangle divides the
        // camera resolution by them.
        Rect frame = holder.getSurfaceFrame();
        decodeConfiguration.setSurfaceviewWidth(frame.width());
        decodeConfiguration.setSurfaceviewHeight(frame.height());

        if (!hasSurface) {
            hasSurface = true;
        }
        if (goScanning) {
            scanHandler.startScan(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Only the stored size changes here. An already cached preview rectangle is not
        // recomputed, and scanning is not restarted.
        Rect frame = holder.getSurfaceFrame();
        decodeConfiguration.setSurfaceviewWidth(frame.width());
        decodeConfiguration.setSurfaceviewHeight(frame.height());
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The decode handler stays alive for the next surfaceCreated; quitScan releases it.
        // With hasSurface false, startScan only records the request until the next surfaceCreated.
        hasSurface = false;
    }


}

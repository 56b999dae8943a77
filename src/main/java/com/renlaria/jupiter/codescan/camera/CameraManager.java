/*
 * Owns the single scanning camera and turns its callbacks into Handler messages, one per request.
 * init creates the process-wide instance on the application context. Callers then open,
 * startPreview and rotate. Each requestPreviewFrame or requestAutoFocus stores a target handler
 * and message id, which the matching callback clears after one delivery. stopPreview drops any
 * pending targets, and close releases the camera so a later open reopens and reconfigures it. The
 * request fields are written by callers and read in camera callbacks without locking.
 */
package com.renlaria.jupiter.codescan.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.renlaria.jupiter.toolbox.c.Logger;

import java.io.IOException;

/**
 * The device camera (android.hardware.Camera) for scanning. One instance per process, created by
 * init. ScanHandler drives it from the scan thread: open, startPreview, rotate, then one preview
 * frame per requestPreviewFrame, delivered to the given handler as
 * Message(what, arg1 = width, arg2 = height, obj = NV21 bytes); auto focus results come back as
 * the given message id.
 */
public class CameraManager {
    private static final String TAG = "CameraManager";
    /** Delay between focus rounds while previewing. */
    private static final long AUTO_FOCUS_INTERVAL_MS = 1500L;

    /**
     * Set once by init and never cleared.
     */
    private static CameraManager cameraManager;

    private final Context context;
    private final CameraConfigurationManager configManager;
    private Camera camera;
    private boolean previewing;
    /**
     * Read by CZXing ahead of the configuration's frame, so setting it overrides that frame for
     * every later scan.
     */
    private Rect decodeRect;

    private Handler previewHandler;
    private int previewMessage;
    private Handler autoFocusHandler;
    private int autoFocusMessage;
    private boolean autoFocusImmediately;

    /**
     * The target is cleared before the message is sent, so a frame arriving without a new request
     * goes nowhere. The frame is also dropped while the camera resolution is unknown. The byte
     * array is sent as is, so the receiver gets the camera's buffer itself.
     */
    private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            Point resolution = configManager.getCameraResolution();
            Handler handler = previewHandler;
            // One frame per request.
            previewHandler = null;
            if (handler != null && resolution != null && data != null) {
                Message.obtain(handler, previewMessage, resolution.x, resolution.y, data).sendToTarget();
            }
        }
    };

    /**
     * The focus result travels as the message's obj. Unless the request asked for an immediate
     * reply, the message is held back 1500 ms, so a receiver that asks again on each reply focuses
     * at most once per interval.
     */
    private final Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            Handler handler = autoFocusHandler;
            autoFocusHandler = null;
            if (handler != null) {
                Message message = handler.obtainMessage(autoFocusMessage, success);
                if (autoFocusImmediately) {
                    handler.sendMessage(message);
                } else {
                    handler.sendMessageDelayed(message, AUTO_FOCUS_INTERVAL_MS);
                }
            }
        }
    };

    /**
     * Only the first call creates the instance; contexts passed later are ignored. The application
     * context is kept where there is one, so the singleton does not hold on to an activity.
     */
    public static void init(Context context) {
        if (cameraManager == null) {
            cameraManager = new CameraManager(context.getApplicationContext() != null
                    ? context.getApplicationContext() : context);
        }
    }

    /**
     * Returns null until init has run.
     */
    public static CameraManager get() {
        return cameraManager;
    }

    private CameraManager(Context context) {
        this.context = context;
        this.configManager = new CameraConfigurationManager(context);
    }

    public Context getContext() {
        return context;
    }

    public CameraConfigurationManager getConfigManager() {
        return configManager;
    }

    /**
     * Opens the back camera on the calling thread (whose looper then gets the camera callbacks)
     * and shows the preview in holder.
     */
    public void open(SurfaceHolder holder) throws IOException {
        // The camera is opened and configured only once; calling open again just rebinds the
        // preview surface. Camera.open can throw or return null when there is no back camera, and
        // both become IOException.
        if (camera == null) {
            try {
                camera = Camera.open();
            } catch (RuntimeException e) {
                throw new IOException("camera cannot be opened", e);
            }
            if (camera == null) {
                throw new IOException("no camera");
            }
            configManager.configure(camera);
        }
        camera.setPreviewDisplay(holder);
    }

    public void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    /**
     * Turns the preview to the display rotation (Surface.ROTATION_*); a rotation never read
     * (Integer.MIN_VALUE) counts as portrait.
     */
    public void rotate(int rotation) {
        // The mapping is 90 minus the display angle, modulo 360: ROTATION_0 gives 90, ROTATION_90
        // gives 0, ROTATION_180 gives 270 and ROTATION_270 gives 180. Any other value falls to 90.
        if (camera == null) {
            return;
        }
        int degrees;
        switch (rotation) {
            case Surface.ROTATION_90:
                degrees = 0;
                break;
            case Surface.ROTATION_180:
                degrees = 270;
                break;
            case Surface.ROTATION_270:
                degrees = 180;
                break;
            default:
                degrees = 90;
                break;
        }
        try {
            camera.setDisplayOrientation(degrees);
        } catch (RuntimeException e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * The one-shot callback is removed before stopping so no frame is delivered afterwards. The
     * handler slots are cleared even when not previewing, so a pending focus result also goes
     * nowhere.
     */
    public void stopPreview() {
        if (camera != null && previewing) {
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
        previewHandler = null;
        autoFocusHandler = null;
    }

    /**
     * previewing is reset along with the camera so that startPreview works after the next open.
     */
    public void close() {
        if (camera != null) {
            camera.release();
            camera = null;
            previewing = false;
        }
    }

    /**
     * The area of the (rotated) preview that is decoded, as DecodeHandler reads it from the
     * configuration on the first frame.
     */
    public void setDecodeRect(Rect decodeRect) {
        this.decodeRect = decodeRect;
    }

    public Rect getDecodeRect() {
        return decodeRect;
    }

    /**
     * Ignored while not previewing, and then no message ever arrives. A new request replaces the
     * previous target and message id.
     */
    public void requestPreviewFrame(Handler handler, int message) {
        if (camera != null && previewing) {
            previewHandler = handler;
            previewMessage = message;
            camera.setOneShotPreviewCallback(previewCallback);
        }
    }

    /**
     * Starts one focus round; when it ends, message goes to handler, at once when immediately is
     * true, else after a short pause so focusing repeats at an even pace.
     */
    public void requestAutoFocus(Handler handler, int message, boolean immediately) {
        // Skipped without a reply when not previewing or when the focus mode is neither auto nor
        // macro. A loop that waits for the message therefore stops there.
        if (camera != null && previewing && configManager.isAutoFocusSupported(camera)) {
            autoFocusHandler = handler;
            autoFocusMessage = message;
            autoFocusImmediately = immediately;
            camera.autoFocus(autoFocusCallback);
        }
    }
}

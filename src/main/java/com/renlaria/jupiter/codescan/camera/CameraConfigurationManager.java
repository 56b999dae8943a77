/*
 * Works out the screen size and, once CameraManager hands it a freshly opened camera, picks and
 * applies a preview size and focus mode. getScreenResolution is cached on first use.
 * getCameraResolution stays null until configure has run. After that it holds the frame size the
 * camera actually uses, which the preview callback sends on with every frame.
 */
package com.renlaria.jupiter.codescan.camera;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.view.Display;
import android.view.WindowManager;

import java.util.List;

/**
 * Screen size and the camera preview size chosen for it. The screen resolution is known from
 * init; the camera resolution once the camera has been opened.
 */
public class CameraConfigurationManager {
    private final Context context;
    private Point screenResolution;
    private Point cameraResolution;

    CameraConfigurationManager(Context context) {
        this.context = context;
    }

    /**
     * The first call reads the default display's size, or the display metrics when there is no
     * window service. The Point is kept and never reset, so a later rotation does not change it.
     */
    public Point getScreenResolution() {
        if (screenResolution == null) {
            WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (manager != null) {
                Display display = manager.getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                screenResolution = size;
            } else {
                screenResolution = new Point(context.getResources().getDisplayMetrics().widthPixels,
                        context.getResources().getDisplayMetrics().heightPixels);
            }
        }
        return screenResolution;
    }

    /**
     * The preview frame size in the camera's own (landscape) orientation.
     */
    public Point getCameraResolution() {
        return cameraResolution;
    }

    /**
     * Picks the supported preview size closest to the screen's aspect ratio (taken in landscape)
     * with the most pixels, and applies it with the NV21 preview format and auto focus.
     */
    void configure(Camera camera) {
        Camera.Parameters parameters = camera.getParameters();
        Point screen = getScreenResolution();
        // Both sides are put in landscape order so a portrait screen compares with the camera's
        // landscape sizes. For example, 1080x2340 gives 2340/1080 = 2.1667. A zero side gives
        // ratio 0.
        int longSide = Math.max(screen.x, screen.y);
        int shortSide = Math.min(screen.x, screen.y);
        float screenRatio = shortSide == 0 ? 0 : longSide * 1.0f / shortSide;

        Camera.Size best = null;
        float bestDiff = Float.MAX_VALUE;
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                int w = Math.max(size.width, size.height);
                int h = Math.min(size.width, size.height);
                if (h == 0) {
                    continue;
                }
                float diff = Math.abs(w * 1.0f / h - screenRatio);
                // A size takes over when its ratio is more than 0.01 closer than the best so far,
                // or when it is within 0.01 of it and has more pixels. With a ratio of 2.1667,
                // 1920x1080 and 1280x720 both differ by 0.389, so 1920x1080 wins on pixels.
                // 2340x1080 differs by 0, so it beats both.
                if (best == null || diff < bestDiff - 0.01f
                        || (Math.abs(diff - bestDiff) <= 0.01f && size.width * size.height > best.width * best.height)) {
                    best = size;
                    bestDiff = diff;
                }
            }
        }
        if (best != null) {
            parameters.setPreviewSize(best.width, best.height);
        }
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }
        try {
            camera.setParameters(parameters);
        } catch (RuntimeException e) {
            // Some devices reject a combination; the camera keeps its defaults then.
        }
        // The size is read back from the camera, so the resolution matches the frames even when
        // setParameters was rejected. It falls back to the chosen size, then to the screen's
        // landscape size.
        Camera.Size previewSize = camera.getParameters().getPreviewSize();
        if (previewSize != null) {
            cameraResolution = new Point(previewSize.width, previewSize.height);
        } else if (best != null) {
            cameraResolution = new Point(best.width, best.height);
        } else {
            cameraResolution = new Point(longSide, shortSide);
        }
    }

    /**
     * CameraManager checks this before every focus round, so only auto or macro mode gets focus
     * requests. Any RuntimeException from the camera counts as unsupported.
     */
    boolean isAutoFocusSupported(Camera camera) {
        try {
            String mode = camera.getParameters().getFocusMode();
            return Camera.Parameters.FOCUS_MODE_AUTO.equals(mode) || Camera.Parameters.FOCUS_MODE_MACRO.equals(mode);
        } catch (RuntimeException e) {
            return false;
        }
    }
}

/*
 * Plays the camera and display roles Robolectric leaves empty, so the app's code scanner can
 * decode a real picture. A Picture is built from a ZXing code, an image file or a Bitmap as
 * upright grey bytes. nv21 lays it into a rotated preview frame, and show repeatedly gives
 * surfaces to SurfaceViews, finds the scanner's open camera by reflection and feeds the frame
 * through the preview callback while advancing the main looper. Frames are only sent while the
 * camera is previewing, so show must run while the scan screen is open.
 */
package com.renlevik.mobile.kingkong;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Point;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.renlaria.jupiter.codescan.camera.CameraManager;

import org.robolectric.shadows.ShadowSurfaceView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/**
 * The host's part of the device camera: what the lens would see. A picture (a code rendered with
 * ZXing, or an image file) is drawn upright on white into an NV21 preview frame of the camera's
 * landscape resolution, turned the way a back camera on a portrait phone delivers it, and handed
 * to the app through Robolectric's ShadowCamera preview callback.
 */
public final class CameraFrames {

    private CameraFrames() {
    }

    /** An upright grey picture, one byte per pixel (0 black, 255 white). */
    public static final class Picture {
        /**
         * Row-major with width bytes per row, so pixel (x, y) is at grey[y * width + x].
         */
        final int width;
        final int height;
        final byte[] grey;

        Picture(int width, int height, byte[] grey) {
            this.width = width;
            this.height = height;
            this.grey = grey;
        }
    }

    /** A QR code holding the text. */
    public static Picture qr(String text) {
        return code(text, BarcodeFormat.QR_CODE);
    }

    /** A code of the given ZXing format holding the text, one module a pixel (scaled when shown). */
    public static Picture code(String text, BarcodeFormat format) {
        try {
            // A requested size of 0 x 0 makes ZXing return its smallest matrix, one pixel per
            // module, and nv21 scales it later.
            BitMatrix m = new MultiFormatWriter().encode(text, format, 0, 0);
            byte[] grey = new byte[m.getWidth() * m.getHeight()];
            for (int y = 0; y < m.getHeight(); y++) {
                for (int x = 0; x < m.getWidth(); x++) {
                    grey[y * m.getWidth() + x] = (byte) (m.get(x, y) ? 0 : 255);
                }
            }
            return new Picture(m.getWidth(), m.getHeight(), grey);
        } catch (Exception e) {
            throw new IllegalArgumentException("cannot encode " + text, e);
        }
    }

    /** An image file (PNG, JPEG, ...) as the camera would see it. */
    public static Picture image(File file) throws Exception {
        BufferedImage img = ImageIO.read(file);
        if (img == null) {
            throw new IllegalArgumentException("not an image: " + file);
        }
        byte[] grey = new byte[img.getWidth() * img.getHeight()];
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                int rgb = img.getRGB(x, y);
                int a = rgb >>> 24;
                // Luma uses the BT.601 weights 0.299, 0.587 and 0.114 in integer thousandths.
                int l = (299 * ((rgb >> 16) & 0xff) + 587 * ((rgb >> 8) & 0xff) + 114 * (rgb & 0xff)) / 1000;
                // Blends over white by alpha. Alpha 0 gives 255 whatever the colour, and alpha 255
                // keeps the luma unchanged.
                grey[y * img.getWidth() + x] = (byte) ((l * a + 255 * (255 - a)) / 255);
            }
        }
        return new Picture(img.getWidth(), img.getHeight(), grey);
    }

    /**
     * The display's part: a SurfaceView on screen gets its surface (Robolectric never creates
     * one), once per view.
     */
    public static void createSurfaces(View view) {
        // SURFACED.add returns false for a view already handled, so each shown SurfaceView gets
        // surfaceCreated exactly once across repeated calls. A view that is not shown is left
        // until a later call finds it shown.
        if (view instanceof SurfaceView && view.isShown() && SURFACED.add(view)) {
            final ShadowSurfaceView.FakeSurfaceHolder fake = shadowOf((SurfaceView) view).getFakeSurfaceHolder();
            final View surfaceView = view;
            // The fake holder knows no surface size; a real one has the view's.
            SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(),
                    new Class<?>[]{SurfaceHolder.class}, (proxy, method, args) -> {
                        // Every method other than getSurfaceFrame is forwarded to the fake holder
                        // unchanged.
                        if (method.getName().equals("getSurfaceFrame")) {
                            return new Rect(0, 0, surfaceView.getWidth(), surfaceView.getHeight());
                        }
                        return method.invoke(fake, args);
                    });
            // Iterates over a copy because a callback may add or remove callbacks while it runs.
            for (SurfaceHolder.Callback callback : new ArrayList<>(fake.getCallbacks())) {
                callback.surfaceCreated(holder);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                createSurfaces(group.getChildAt(i));
            }
        }
    }

    /**
     * Weak keys let destroyed screens' views be collected instead of piling up across tests.
     */
    private static final Set<View> SURFACED = Collections.newSetFromMap(new WeakHashMap<View, Boolean>());

    /** A bitmap (a code drawn on a screen, say) as the camera would see it. */
    public static Picture image(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        byte[] grey = new byte[w * h];
        for (int i = 0; i < pixels.length; i++) {
            int rgb = pixels[i];
            // Unlike the file version, alpha is not blended here, and each pixel keeps only its
            // colour's luma.
            grey[i] = (byte) ((299 * ((rgb >> 16) & 0xff) + 587 * ((rgb >> 8) & 0xff) + 114 * (rgb & 0xff)) / 1000);
        }
        return new Picture(w, h, grey);
    }

    /** The camera the scanner opened, or null while none is open. */
    public static Camera openCamera() {
        CameraManager manager = CameraManager.get();
        if (manager == null) {
            return null;
        }
        try {
            // CameraManager gives no accessor for its Camera, so the private field named camera is
            // read directly.
            Field field = CameraManager.class.getDeclaredField("camera");
            field.setAccessible(true);
            return (Camera) field.get(manager);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * NV21 bytes of a landscape width x height preview frame showing the picture upright on a
     * portrait screen (the sensor is turned 90 degrees from the screen), centred, filling about
     * half of the view.
     */
    public static byte[] nv21(Picture picture, int width, int height) {
        // NV21 is a full Y plane of width*height bytes followed by interleaved chroma of half that
        // size. Luma 255 with chroma 128 gives a plain white frame.
        byte[] frame = new byte[width * height * 3 / 2];
        java.util.Arrays.fill(frame, (byte) 255);
        java.util.Arrays.fill(frame, width * height, frame.length, (byte) 128);
        // Upright view: height pixels wide, width pixels tall.
        int viewW = height;
        int viewH = width;
        // Example: a 108x108 picture in a 1920x1080 preview gives a 1080x1920 upright view and a
        // scale of about 6. The drawn square is 648 pixels, with left 216 and top 636.
        float scale = Math.min(viewW * 0.6f / picture.width, viewH * 0.6f / picture.height);
        int drawnW = (int) (picture.width * scale);
        int drawnH = (int) (picture.height * scale);
        int left = (viewW - drawnW) / 2;
        int top = (viewH - drawnH) / 2;
        for (int r = 0; r < drawnH; r++) {
            // Nearest-neighbour sampling, clamped so that rounding at the last drawn row or column
            // never reads past the picture.
            int py = Math.min(picture.height - 1, (int) (r / scale));
            for (int c = 0; c < drawnW; c++) {
                int px = Math.min(picture.width - 1, (int) (c / scale));
                // Upright (column, row) comes from sensor (x = row, y = height - 1 - column).
                int x = top + r;
                // In the example, upright (0, 0) lands at sensor x 636, y 1079 - 216 = 863.
                int y = height - 1 - (left + c);
                frame[y * width + x] = picture.grey[py * picture.width + px];
            }
        }
        return frame;
    }

    /**
     * Holds the picture before the activity's camera: each time the scanner asks for a preview frame it gets
     * one showing the picture, until done holds or the time is up. Returns done's value.
     */
    public static boolean show(Activity activity, Picture picture, BooleanSupplier done, long millis)
            throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        byte[] frame = null;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            createSurfaces(activity.getWindow().getDecorView());
            Camera camera = openCamera();
            if (camera != null && shadowOf(camera).isPreviewing()) {
                Point size = CameraManager.get().getConfigManager().getCameraResolution();
                // The frame is rebuilt only when the configured resolution changes its size, so
                // the same bytes are reused from round to round.
                if (frame == null || frame.length != size.x * size.y * 3 / 2) {
                    frame = nv21(picture, size.x, size.y);
                }
                shadowOf(camera).invokePreviewCallback(frame);
            }
            // Advancing the looper clock 100 ms lets delayed posts on the main thread come due.
            // The 20 ms sleep gives the scanner's background threads real time to decode.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return done.getAsBoolean();
    }
}

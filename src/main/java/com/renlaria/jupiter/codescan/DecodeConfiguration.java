/*
 * Holds the settings and geometry for one scan session and maps the on-screen scan frame into
 * preview coordinates for the decoder. getFramingRect supplies a default centered square unless a
 * frame was set. getFramingRectInPreview scales that frame by camera resolution over surface size,
 * pads it and caches the result until updateScanFrame clears the cache. The surface size must be
 * set before the preview rectangle is first computed. The rotation recorded by setOrientation
 * decides whether camera width and height are swapped.
 */
package com.renlaria.jupiter.codescan;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.Surface;

import com.renlaria.jupiter.codescan.camera.CameraManager;

import java.util.UUID;

/**
 * 二维码解析配置对象。单次扫描的配置对象，扫描时实例化
 */
public class DecodeConfiguration {

    /**
     * Static, like scanUpload and nativeScan, so the instance setters change the value for every
     * configuration, not just this one.
     */
    private static boolean supportPortraitBarcode = false;//是否支持竖屏扫码

    private static boolean scanUpload = false;//是否支持扫描上传

    private String characterSet;

    private Rect framingRect;

    private Rect framingRectInPreview;

    private int surfaceviewWidth;

    private int surfaceviewHeight;

    /**
     * Session id and start time are fixed when the object is built.
     */
    private String sessionId = UUID.randomUUID().toString();

    private long startTime = System.currentTimeMillis();

    private String pageView;

    /**
     * Integer.MIN_VALUE means setOrientation has not run or was given no activity. needRotate
     * treats this value like Surface.ROTATION_0.
     */
    private int rotation = Integer.MIN_VALUE;

    private static boolean nativeScan = true;

    /**
     * Clears the cached preview rectangle so the new frame is rescaled. Calling setScanFrame alone
     * keeps the old cached value.
     */
    public void updateScanFrame(Rect rect) {
        setScanFrame(rect);
        framingRectInPreview = null;
    }

    public Rect getDecodeFrame() {
        return getFramingRectInPreview();
    }

    //获取截取preview区域的framingRectInPreview，此时图像使用preview原始坐标体系，已进行了图像旋转
    public Rect getFramingRectInPreview() {
        if (framingRectInPreview == null) {

            Rect framingRect = getFramingRect();
            Rect r = new Rect();
            Point cameraResolution = CameraManager.get().getConfigManager().getCameraResolution();

            int decodeRectLeft = framingRect.left;
            int decodeRectRight = framingRect.right;
            int decodeRectTop = framingRect.top;
            int decodeRectBottom = framingRect.bottom;
            int offset = 5;
            int leftWatchOffset = dip2px(CameraManager.get().getContext(), offset);//四周外扩的像素

            float percentWidth = cameraResolution.x * 1.0f / surfaceviewWidth * 1.0f;
            float percentHeight = cameraResolution.y * 1.0f / surfaceviewHeight * 1.0f;

            // At rotation 0 or unset, the camera's x is paired with the view height and its y with
            // the view width. Example: camera 1920x1080 and view 720x1280 give both ratios as 1.5.
            // A frame left edge of 108 becomes 162, minus 10 px of padding at density 2, giving
            // 152.
            if (needRotate()) {

                percentWidth = cameraResolution.y * 1.0f / surfaceviewWidth * 1.0f;
                percentHeight = cameraResolution.x * 1.0f / surfaceviewHeight * 1.0f;

            }

            // Each edge is padded outward by 5 dp, then clamped to 0 and to the surface view's
            // width or height.
            r.left = (int) ((decodeRectLeft * percentWidth) - leftWatchOffset);
            if (r.left < 0) {
                r.left = 0;
            }
            r.right = (int) (decodeRectRight * percentWidth + leftWatchOffset);
            if (r.right > surfaceviewWidth) {
                r.right = surfaceviewWidth;
            }

            r.top = (int) (decodeRectTop * percentHeight - leftWatchOffset);
            if (r.top < 0) {
                r.top = 0;
            }
            r.bottom = (int) (decodeRectBottom * percentHeight + leftWatchOffset);
            if (r.bottom > surfaceviewHeight) {
                r.bottom = surfaceviewHeight;
            }

            framingRectInPreview = r;

        }

        return framingRectInPreview;
    }

    //获取扫描布局的framingRect
    public Rect getFramingRect() {

        Point screenResolution = CameraManager.get().getConfigManager().getScreenResolution();
        // A missing screen resolution returns null even when a frame was set.
        if (screenResolution == null) {
            return null;
        }

        if (framingRect == null) {

            // The default frame is a square 70% of the smaller screen side, centered horizontally
            // and 52 dp from the top. For a 1080x1920 screen it is 756 px wide with a left offset
            // of 162.
            int width = screenResolution.x * 7 / 10;
            int height = screenResolution.y * 7 / 10;

            if (height < width) {
                width = height;
            } else {
                height = width;
            }

            int leftOffset = (screenResolution.x - width) / 2;
            int topOffset = dip2px(CameraManager.get().getContext(), 52);
            framingRect = new Rect(leftOffset, topOffset, leftOffset + width, topOffset + height);

        }
        return framingRect;

    }

    //dp 转换为 px
    public static int dip2px(Context context, float dpValue) {
        if (context == null) {
            return (int) dpValue;
        }
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public String getCharacterSet() {
        return characterSet;
    }

    public void setCharacterSet(String characterSet) {
        this.characterSet = characterSet;
    }

    public void setScanFrame(Rect frame) {
        this.framingRect = frame;
    }

    public void setSupportPortraitBarcode(boolean supportPortraitBarcode) {
        DecodeConfiguration.supportPortraitBarcode = supportPortraitBarcode;
    }

    public boolean getSupportPortraitBarcode() {
        return supportPortraitBarcode;
    }

    public boolean shouldScanUpload() {
        return scanUpload;
    }

    public void setScanUploadStatus(boolean scanUploadStatus) {
        DecodeConfiguration.scanUpload = scanUploadStatus;
    }

    public String getSessionId() {
        return sessionId;
    }

    public long getStartTime() {
        return startTime;
    }

    public int getSurfaceviewWidth() {
        return surfaceviewWidth;
    }

    public void setSurfaceviewWidth(int surfaceviewWidth) {
        this.surfaceviewWidth = surfaceviewWidth;
    }

    public int getSurfaceviewHeight() {
        return surfaceviewHeight;
    }

    public void setSurfaceviewHeight(int surfaceviewHeight) {
        this.surfaceviewHeight = surfaceviewHeight;
    }

    public String getPageView() {
        return pageView;
    }

    public void setPageView(String pageView) {
        this.pageView = pageView;
    }

    public void setOrientation(Activity activity) {

        if (activity != null) {
            // A null activity leaves the previous rotation in place.
            rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        }
    }

    public int getRotation() {
        return rotation;
    }

    public static boolean isNativeScan() {
        return nativeScan;
    }

    public static void setNativeScan(boolean nativeScan) {
        DecodeConfiguration.nativeScan = nativeScan;
    }

    //需要进行旋转
    public boolean needRotate() {
        return getRotation() == Surface.ROTATION_0 || getRotation() == Integer.MIN_VALUE;
    }
}

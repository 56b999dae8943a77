/*
 * Supplies an outline with 4dp rounded corners covering the view's full current width and height,
 * so clipping the view to its outline rounds the video's corners.
 */
package com.renlevik.mobile.kingkong.biz.view.widget;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * 视频画面的圆角轮廓（4dp），配合 setClipToOutline(true) 使用（Android 5.0 以上）。
 */
public class TextureVideoViewOutlineProvider extends ViewOutlineProvider {

    private static final float RADIUS_DP = 4.0F;

    @Override
    public void getOutline(View view, Outline outline) {
        // The radius in pixels is the density times 4, for example 12 px at density 3.
        float radius = view.getResources().getDisplayMetrics().density * RADIUS_DP;
        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
    }
}

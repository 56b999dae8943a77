/*
 * Plays video at whatever size its parent gives it. The measure pass sizes the view from the
 * measure specs and its current size, not from the video's dimensions.
 */
package com.renlevik.mobile.kingkong.biz.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class OVideoView extends VideoView {
    public OVideoView( Context context) {
        super(context);
    }

    public OVideoView( Context context,  AttributeSet attrs) {
        super(context, attrs);
    }

    public OVideoView( Context context,  AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // getDefaultSize returns the spec size for EXACTLY and AT_MOST and the current width or
        // height only for UNSPECIFIED, so the view fills the space offered whatever the video's
        // aspect ratio.
        setMeasuredDimension(getDefaultSize(getWidth(),widthMeasureSpec),getDefaultSize(getHeight(),heightMeasureSpec));

    }
}

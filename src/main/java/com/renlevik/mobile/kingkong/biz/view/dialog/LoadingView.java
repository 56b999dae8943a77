/*
 * Inflates the global loading layout into this LinearLayout and runs the frame animation held by
 * its image. startAnimation and stopAnimation act only on the drawable captured once, at
 * construction.
 */
package com.renlevik.mobile.kingkong.biz.view.dialog;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renlevik.mobile.kingkong.R;

/**
 * <p/>
 * 全局加载
 */
public class LoadingView extends LinearLayout {
    private View rootView;
    private ImageView bananaImage = null;
    private AnimationDrawable animation = null;

    public LoadingView(Context context) {
        super(context);
        initView(context);
    }

    public void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.layout_global_loading_view, this);
        bananaImage = (ImageView) rootView.findViewById(R.id.image_global_throw_banana);
        // The image's drawable must be an AnimationDrawable in the layout, or this cast fails
        // during construction.
        animation = (AnimationDrawable) bananaImage.getDrawable();
    }

    public void startAnimation() {
        animation.start();
    }

    public void stopAnimation() {
        animation.stop();
    }
}

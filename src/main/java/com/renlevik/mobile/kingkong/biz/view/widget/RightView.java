/*
 * Shows a success message read from an XML attribute, next to an image view that plays a checkmark
 * frame animation on demand. The public startAnim stores a finish listener, makes the view visible
 * and posts the real start to the view's message queue. The protected startAnim wraps the right_bg
 * animation in CustomAnimationDrawableNew, whose finish callback forwards to the stored listener.
 * stopAnim halts the current drawable.
 */
package com.renlevik.mobile.kingkong.biz.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlevik.mobile.kingkong.KingKongAttrs;
import com.renlevik.mobile.kingkong.R;

/**
 * 带对勾动画的成功提示视图
 */
public class RightView extends FrameLayout {

    /**
     * Stays null until the first animation starts. Each start replaces it with a new drawable, and
     * stopAnim checks for null before stopping it.
     */
    protected CustomAnimationDrawableNew cad = null;

    private ImageView rightImg;
    private TextView successTv;

    public RightView(Context context) {
        this(context, null);
    }

    public RightView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RightView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        // Index 0 of the RightView styleable is read as the message text. The array is recycled
        // right after that read.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, KingKongAttrs.MenuViewStyleable.RightView
                , defStyleAttr, 0);
        String tips = typedArray.getString(0);
        typedArray.recycle();
        LayoutInflater.from(context).inflate(R.layout.view_right, this, true);
        rightImg = (ImageView) findViewById(R.id.img);
        successTv = (TextView) findViewById(R.id.success_tv);
        successTv.setText(tips);
    }

    /**
     * Builds a new frame animation each time, shows it in rightImg and starts it. Only the finish
     * callback does anything, and only when a listener has been stored.
     */
    protected void startAnim() {
        cad = new CustomAnimationDrawableNew(
                (AnimationDrawable) getResources().getDrawable(R.drawable.right_bg)) {

            @Override
            public void onAnimationStart() {

            }

            @Override
            public void onAnimationFinish() {
                if (RightView.this.animationListener != null) {
                    RightView.this.animationListener.onAnimationFinish();
                }
            }

        };
        rightImg.setImageDrawable(cad);
        cad.start();
    }

    private AnimationListener animationListener;

    public interface AnimationListener {
        void onAnimationFinish();
    }

    /**
     * Each call replaces the stored listener, so only the latest caller is told when the animation
     * ends.
     */
    public void startAnim(AnimationListener animationListener) {
        this.animationListener = animationListener;
        if (getVisibility() != View.VISIBLE) {
            setVisibility(View.VISIBLE);
        }
        // The start is posted instead of run directly, so it happens after the visibility change
        // is handled on the UI thread.
        post(new Runnable() {
                 @Override
                 public void run() {
                     startAnim();
                 }
             }
        );
    }

    /**
     * Does nothing if no animation has been started yet.
     */
    public void stopAnim() {
        if (cad != null) {
            cad.stop();
        }
    }

}

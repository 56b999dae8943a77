/*
 * Serves as a pull-to-refresh header whose only feedback is a frame animation of three dots.
 * onFinishInflate finds the dots image, startLoading sets the animation drawable and starts it,
 * and showSuccess or reset stop it. The pull and release callbacks are empty, so nothing changes
 * while the user drags. The other methods rely on the references set during inflation.
 */
package com.renlevik.mobile.kingkong.biz.hybrid.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.renlaria.jupiter.hybridbase.widget.swipeloadlayout.HeaderLoadingStarter;
import com.renlaria.jupiter.hybridbase.widget.swipeloadlayout.RefreshHeaderCallback;
import com.renlevik.mobile.kingkong.R;

public class KingKongWebPullToRefreshView extends FrameLayout implements HeaderLoadingStarter, RefreshHeaderCallback {

    private ImageView dotsImage;
    private AnimationDrawable dotsAnimation;

    public KingKongWebPullToRefreshView(Context context) {
        this(context, null);
    }

    public KingKongWebPullToRefreshView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KingKongWebPullToRefreshView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        dotsImage = (ImageView) this.findViewById(R.id.image_three_dots_loading);
        // The cast throws ClassCastException if the layout's drawable is not an AnimationDrawable;
        // startLoading replaces this reference anyway.
        dotsAnimation = (AnimationDrawable) dotsImage.getDrawable();
    }

    @Override
    public void onPullStart() {

    }

    @Override
    public void onPullProgress(int percent, boolean passDistanceToTrigger, boolean pullToRefresh) {

    }


    @Override
    public void startLoading() {
        // The drawable is read back after setting the resource so dotsAnimation points at the one
        // now shown; the running check avoids restarting an animation already in progress.
        dotsImage.setImageResource(R.drawable.anim_three_dots);
        dotsAnimation = (AnimationDrawable) dotsImage.getDrawable();
        if (!dotsAnimation.isRunning()) {
            dotsAnimation.start();
        }
    }

    @Override
    public void onRelease() {

    }

    @Override
    public void showSuccess() {
        // Stops only a running animation; reset does the same, so calling either twice is harmless
        // once dotsAnimation has been set.
        if (dotsAnimation.isRunning()) {
            dotsAnimation.stop();
        }
    }

    @Override
    public void reset() {
        if (dotsAnimation.isRunning()) {
            dotsAnimation.stop();
        }
    }
}

/*
 * Copies the frames of another AnimationDrawable. On each start it posts onAnimationStart at once
 * and onAnimationFinish after the summed frame durations. start must run on a thread with a
 * Looper, since it creates a Handler there.
 */
package com.renlevik.mobile.kingkong.biz.view.widget;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;

/**
 * Animation drawable that reports when its animation starts and when it has run its total duration.
 */
public abstract class CustomAnimationDrawableNew extends AnimationDrawable {

    Handler manimationhandler;

    public CustomAnimationDrawableNew(AnimationDrawable aAnimation) {
        // Add each frame to our animation drawable
        for (int i = 0; i < aAnimation.getNumberOfFrames(); i++) {
            this.addFrame(aAnimation.getFrame(i), aAnimation.getDuration(i));
        }
    }

    @Override
    public void start() {
        super.start();
        // Each start makes a new Handler, and callbacks posted earlier stay queued. Restarting
        // within the duration therefore yields an extra finish callback.
        manimationhandler = new Handler();
        manimationhandler.post(new Runnable() {
            @Override
            public void run() {
                onAnimationStart();
            }
        });

        manimationhandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onAnimationFinish();
            }
        }, getTotalDuration_2());
    }

    public int getTotalDuration_2() {
        // Sum of all frame durations, e.g. frames of 100, 100 and 200 ms give 400.
        int iDuration = 0;

        for (int i = 0; i < this.getNumberOfFrames(); i++) {
            iDuration += this.getDuration(i);
        }

        return iDuration;
    }

    /**
     * Called when a run of the animation finishes.
     */
    abstract public void onAnimationFinish();

    /**
     * Called when a run of the animation starts.
     */
    abstract public void onAnimationStart();
}

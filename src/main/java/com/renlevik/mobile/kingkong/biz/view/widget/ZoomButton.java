/*
 * A button that shrinks to 90 % on press and grows back on release, each over 200 ms, and reports
 * taps through its own ClickListener. onTouchEvent consumes every event without passing it to
 * Button, so a listener set with setOnClickListener is never triggered by touches;
 * setClickListener is the way to receive taps.
 */
package com.renlevik.mobile.kingkong.biz.view.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

public class ZoomButton extends Button {

    private Handler mHandler = new Handler();

    private Animator anim1, anim2;

    private ClickListener listener;

    public ZoomButton(Context context) {
        super(context);
        init();

    }

    public ZoomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // anim1 shrinks the button and anim2 restores it; both are built once and reused for every
        // touch.
        anim1 = ObjectAnimator.ofPropertyValuesHolder(this, PropertyValuesHolder.ofFloat("scaleX", 1.0F, 0.9F),
                PropertyValuesHolder.ofFloat("scaleY", 1.0F, 0.9F));
        anim1.setDuration(200);
        anim2 = ObjectAnimator.ofPropertyValuesHolder(this, PropertyValuesHolder.ofFloat("scaleX", 0.9F, 1.0F),
                PropertyValuesHolder.ofFloat("scaleY", 0.9F, 1.0F));
        anim2.setDuration(200);
    }

    public void setClickListener(ClickListener listener) {
        this.listener = listener;
    }

    public interface ClickListener {
        void onClick();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Ending the opposite animation first snaps it to its final scale so the
                        // two never drive scale together; a quick re-press during the restore
                        // jumps to 1.0 and then shrinks.
                        anim2.end();
                        anim1.start();
                    }
                });
                break;
            case MotionEvent.ACTION_UP:
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        anim1.end();
                        anim2.start();
                    }
                });
                // The listener is called on every ACTION_UP wherever the finger lifts, right away
                // rather than after the restore animation finishes.
                if (listener != null) {
                    listener.onClick();
                }
                break;
            default:
                break;
        }
        return true;
    }
}

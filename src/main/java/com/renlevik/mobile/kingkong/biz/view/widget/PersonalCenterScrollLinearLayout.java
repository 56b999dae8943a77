/*
 * Provides a pull-down stretch for a layout inside a ScrollView. When the finger drags down and
 * the outer ScrollView is at its top, this layout scrolls its own content down by up to max pixels
 * and asks the parent not to intercept. Drags up hand control back to the parent. On release a
 * Scroller with an elastic interpolator animates the content back to its rest position. parentView
 * must be set before the first touch, since every gesture calls it.
 */
package com.renlevik.mobile.kingkong.biz.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Scroller;

public class PersonalCenterScrollLinearLayout extends LinearLayout {



    private Scroller scroller;

    /**
     * Largest pull in pixels; the default 0 makes every downward drag scroll by zero, so no
     * stretch appears until it is set.
     */
    public int max = 0;

    /**
     * Read on every interpolation call, so changing it alters the bounce of later animations.
     */
    public double factor = 0.5;
    public ScrollView parentView;

    public PersonalCenterScrollLinearLayout(Context context) {
        super(context);
        init();
    }

    public PersonalCenterScrollLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PersonalCenterScrollLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // elastic spring-back interpolation
        scroller = new Scroller(getContext(), new Interpolator() {
            @Override
            public float getInterpolation(float t) {
                // Damped sine easing: at t=0 the sine term is sin(-π/2), giving 0, and at t=1 the
                // factor 2^-10 leaves about 1, so the animation overshoots and settles at its
                // target. With factor 0.5 one oscillation spans half the duration.
                return (float) (Math.pow(2, -10 * t) * Math.sin((t - factor / 4) * (2 * Math.PI) / factor) + 1);
            }
        });
    }

    private int lastY = 0;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean b = super.onInterceptTouchEvent(ev);

        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            lastY = (int) ev.getY();
            setParentScrollAble(false);
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            setParentScrollAble(true);
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            setParentScrollAble(false);
            float distance = Math.abs(lastY - ev.getY());
            // Starts intercepting a move once the vertical travel since down reaches the system
            // touch slop, so shorter jitters still reach the children.
            b = distance >= ViewConfiguration.get(getContext()).getScaledTouchSlop();
        }

        return b;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int y = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Returning true on down makes this view receive the rest of the gesture.
                return true;
            case MotionEvent.ACTION_MOVE:
                int move = y - lastY;
                if (lastY < y) {   //往下滑轮动
                    int parentScrollY = parentView.getScrollY();
                    if (parentScrollY != 0) {
                        setParentScrollAble(true);
                    } else {
                        setParentScrollAble(false);
                        // Keeps scrollY from going past -max. Example: max 100, scrollY -80, move
                        // 30 gives 30 - (-80) = 110, which is not below 100, so it scrolls by -100
                        // + 80 = -20 and lands at exactly -100.
                        if (max > move - getScrollY()) {
                            scrollBy(0, -move);
                        } else {
                            scrollBy(0, -max - getScrollY());
                        }
                    }
                } else {   // 往上滑轮动
                    setParentScrollAble(true);
                }

                break;

            case MotionEvent.ACTION_UP:
                // Scrolling by -scrollY animates back to 0 over 500 ms; computeScroll drives each
                // frame.
                smoothScrollBy(0, -getScrollY());
                break;
        }
        // Updated after every event so the next move measures only the change since the previous
        // event.
        lastY = y;
        return super.onTouchEvent(event);
    }


    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }

    private void smoothScrollBy(int start, int dis) {
        scroller.startScroll(0, getScrollY(), 0, dis, 500);
        invalidate();
    }


    private void setParentScrollAble(boolean flag) {
        // Allowing the parent to scroll clears the disallow-intercept flag, and blocking it sets
        // that flag.
        parentView.requestDisallowInterceptTouchEvent(!flag);
    }
}

/*
 * A LinearLayout whose children still receive taps, but which takes over a gesture once the finger
 * travels the system touch slop on either axis. The DOWN position is stored in lastX and lastY
 * during interception, and each MOVE is measured against it. Once interception returns true, the
 * rest of the gesture goes to this layout's onTouchEvent.
 */
package com.renlevik.mobile.kingkong.biz.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

public class AllowClickAndMoveLinearlayout extends LinearLayout {

    private int lastY = 0;
    private int lastX = 0;

    public AllowClickAndMoveLinearlayout(Context context) {
        super(context);
    }

    public AllowClickAndMoveLinearlayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AllowClickAndMoveLinearlayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean move = super.onInterceptTouchEvent(ev);
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            lastY = (int) ev.getY();
            lastX = (int) ev.getX();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            // Distance is measured from the DOWN point, not from the previous MOVE. For example,
            // with a slop of 24 px, a DOWN at (100,200) and a MOVE at (110,226) give |200−226| =
            // 26 ≥ 24, so the gesture is intercepted.
            move = (Math.abs(lastY - ev.getY()) >= ViewConfiguration.get(getContext()).getScaledTouchSlop()
                    || Math.abs(lastX - ev.getX()) >= ViewConfiguration.get(getContext()).getScaledTouchSlop());
        }
        return move;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean click = false;
        switch (event.getAction()) {
            // Returning false on DOWN means this layout does not claim a DOWN that no child
            // consumed.
            case MotionEvent.ACTION_DOWN:
                click = false;
                break;
            default:
                click = super.onTouchEvent(event);
                break;
        }
        return click;
    }
}

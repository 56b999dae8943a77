/*
 * A RelativeLayout that lets children take taps but takes over a gesture once vertical travel from
 * the DOWN point reaches the system touch slop. Horizontal motion is ignored. With a slop of 24
 * px, a DOWN at y=200 and a MOVE at y=180 give 20, so the event still goes to the child. A MOVE at
 * y=170 gives 30, so the layout intercepts it.
 */
package com.renlevik.mobile.kingkong.biz.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

public class AllowClickAndMoveRelativelayout extends RelativeLayout {

    private int lastY = 0;

    public AllowClickAndMoveRelativelayout(Context context) {
        super(context);
    }

    public AllowClickAndMoveRelativelayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AllowClickAndMoveRelativelayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean move = super.onInterceptTouchEvent(ev);
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            lastY = (int) ev.getY();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            move = Math.abs(lastY - ev.getY()) >= ViewConfiguration.get(getContext()).getScaledTouchSlop();
        }
        return move;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The layout itself never consumes a DOWN; later events go to the RelativeLayout handling.
        boolean click = false;
        switch (event.getAction()) {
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

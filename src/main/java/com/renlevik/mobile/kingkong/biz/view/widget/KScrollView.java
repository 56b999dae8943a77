/*
 * A ScrollView whose touch scrolling can be switched off with setScrollAble, and which can also
 * glide to a position over a fixed 500 ms through its own Scroller. When scrolling is off, both
 * intercept and touch handling return false, so gestures go to the children or the parent, while
 * calls such as smoothScrollToSlow still move the content. smoothScrollToSlow only starts the
 * Scroller. computeScroll, run during drawing, then applies one step per frame and requests the
 * next frame until the Scroller reports it is done.
 */
package com.renlevik.mobile.kingkong.biz.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;
import android.widget.Scroller;

/**
 * 可关闭滚动的 ScrollView，并支持慢速平滑滚动（500ms）。
 */
public class KScrollView extends ScrollView {
    private Scroller scroller;
    private boolean scrollAble = true;

    public KScrollView(Context context) {
        super(context);
        init(context);
    }

    public KScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public KScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        scroller = new Scroller(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false before calling super stops this view from taking a drag away from its
        // children, because the parent class is never asked to intercept.
        if (!scrollAble) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // 不可滚动时不消费事件，交给父布局处理
        if (!scrollAble) {
            return false;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void computeScroll() {
        // computeScrollOffset returns false once the 500 ms run has ended, which breaks the
        // scrollTo and postInvalidate loop.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
        super.computeScroll();
    }

    public void smoothScrollToSlow(int destX, int destY) {
        // The deltas are measured from the current offset. For example, at scrollY 300 with destY
        // 100, dy is -200, so the content moves up by 200 px over 500 ms.
        int dx = destX - getScrollX();
        int dy = destY - getScrollY();
        scroller.startScroll(getScrollX(), getScrollY(), dx, dy, 500);
        invalidate();
    }

    public void setScrollAble(boolean scrollAble) {
        this.scrollAble = scrollAble;
    }

    public boolean isScrollAble() {
        return scrollAble;
    }
}

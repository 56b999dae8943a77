/*
 * Scroll view built on ExposureScrollView that reports newly visible tracked views, forwards
 * scroll changes to one listener and detects when a scroll stops after the finger lifts.
 * gaStrategy checks each view in gaViews and reports only those inside this view that were not in
 * the previous exposure set. Touch handling intercepts vertical drags past the touch slop, and
 * touch scrolling can be switched off. smoothScrollToSlow starts a Scroller that computeScroll
 * advances frame by frame.
 */
package com.renlevik.mobile.kingkong.biz.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.renlaria.jupiter.statistics.GAUtils;
import com.renlaria.jupiter.statistics.widget.ExposureScrollView;

import java.util.LinkedList;

public class GaHomeFragmentScrollView extends ExposureScrollView {
    private Scroller scroller;
    private boolean scrollAble = true;

    public GaHomeFragmentScrollView(Context context) {
        super(context);
        init(context);
    }

    public GaHomeFragmentScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GaHomeFragmentScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // Touch slop is the system minimum drag distance, and onInterceptTouchEvent compares moves
        // against it.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scroller = new Scroller(context);
    }

    @Override
    public void gaStrategy() {
        // Example: if A and B were exposed last time and A and C are inside now, only C is
        // reported, and the previous set then becomes just C.
        latestExposeViews.clear();
        for (View gaView : gaViews) {
            if (GAUtils.isViewInside(gaView, this)) {
                if (!previousExposeViews.contains(gaView)) {
                    GAUtils.reportView(gaView);
                    latestExposeViews.add(gaView);
                }
            }
        }
        // When nothing new is reported, the previous set is kept. After any new report, it is
        // replaced by only the newly reported views.
        if (latestExposeViews.size() == 0) {
            return;
        }
        previousExposeViews.clear();
        previousExposeViews.addAll(latestExposeViews);
    }

    /**
     * Set on ACTION_UP and cleared in onScrollChanged once the scroll is judged stopped.
     */
    private boolean isTouchingStopped;

    @Override
    protected void onScrollChanged(final int l, final int t, final int oldl, final int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener != null) {
            // The listener's onScrollChanged is posted to the UI thread queue, while
            // onScrollStopped below is called directly.
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onScrollChanged(l, t, oldl, oldt);
                }
            });
        }

        // Applies only after a finger lift. A step under 5 px, or reaching the bottom or top,
        // counts as the stop, and clearing the flag makes it fire once per lift.
        if (isTouchingStopped && (Math.abs(t - oldt) < 5 || isOnBottom() || this.isAtTop())) {
            // 滑动距离小于5、已到底部或顶部时认为滑动结束
            isTouchingStopped = false;
            if (listener != null) {
                listener.onScrollStopped();
            }
        }

    }

    private LinkedList<View> previousExposeViews = new LinkedList<>();
    private LinkedList<View> latestExposeViews = new LinkedList<>();

    private OnScrollChangedListener listener;

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        this.listener = listener;
    }

    public interface OnScrollChangedListener {
        void onScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY);

        void onScrollStopped();
    }

    private int mTouchSlop;
    private int downY;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen Y of the press, from which the MOVE check measures.
                downY = (int) ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                int moveY = (int) ev.getRawY();
                // 判断竖直方向滑动距离是否大于最小滑动距离
                if (Math.abs(moveY - downY) > mTouchSlop) {

                    // Returning true takes the gesture from the children once the vertical move
                    // exceeds the slop.
                    return true;
                }
                break;
            default:
                break;
        }

        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
                // The flag is set before the scrollAble check, so stop detection still arms when
                // touch scrolling is off.
                isTouchingStopped = true;
                break;
        }

        // Returning false consumes no further events, so touch does not scroll the view.
        if (!scrollAble) {
            return false;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void computeScroll() {
        // 判断Scroller的滚动是否还未结束
        if (scroller.computeScrollOffset()) {
            // 更新当前位置
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            // Requests another frame, so computeScroll runs again until the Scroller finishes.
            postInvalidate();
        }
        super.computeScroll();
    }

    public void smoothScrollToSlow(int destX, int destY) {
        int scrollX = getScrollX();
        int delta = destX - scrollX;
        int scrollY = getScrollY();
        int delatY = destY - scrollY;
        int dx = delta;
        int dy = delatY;
        smoothScrollBySlow(dx, dy);
    }

    public void setScrollAble(boolean scrollAble) {
        this.scrollAble = scrollAble;
    }

    public boolean isOnBottom() {
        View view = getChildAt(0);
        if (view == null) {
            return false;
        }
        // Example: child height 2000, scrollY 1200 and view height 800 give 2000 <= 2000, which
        // counts as the bottom. With no child, the result is false.
        return view.getMeasuredHeight() <= getScrollY() + getHeight();
    }

    private void smoothScrollBySlow(int dx, int dy) {
        // Uses a fixed 500 ms duration. invalidate triggers the draw pass that calls
        // computeScroll.
        scroller.startScroll(getScrollX(), getScrollY(), dx, dy, 500);
        invalidate();
    }


}

/*
 * Moves its content with scrollBy as the finger drags. On release it animates with a Scroller to
 * the child's top offset or back to zero, or reports an exit. Callers set child, listener and
 * moveDownListener; child must be set before touches reach onTouchEvent, and listener before a
 * release can take the exit branch. lastY is shared by interception and touch handling to compute
 * per-event deltas.
 */
package com.renlevik.mobile.kingkong.biz.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Scroller;

/**
 * 商品详情的滑动布局
 */
public class CommodityDetailLinearLayout extends FrameLayout {

    public KScrollView child;
    public View topPriceLayout, bottomPriceLayout;
    private Scroller scroller;
    private int lastY = 0;
    public ExitListener listener;
    public MoveDownListener moveDownListener;
    public CommodityDetailLinearLayout(Context context) {
        super(context);
        init();
    }

    public CommodityDetailLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CommodityDetailLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        scroller = new Scroller(getContext());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if(child == null){
            return super.onInterceptTouchEvent(ev);
        }
        int y = (int)ev.getY();
        int dy = y - lastY;
        boolean result = false;
        switch (ev.getAction()){
            case MotionEvent.ACTION_DOWN:
                lastY = (int)ev.getY();
                // On down, false is passed to setScrollAble when the child's top does not line up
                // with the scroll position. Otherwise dy, measured from the previous gesture's
                // last event, and the child's own scrollY pick the value.
                if(child.getTop() - getScrollY() != 0){
                    child.setScrollAble(false);
                }else {
                    if(dy > 0){
                        child.setScrollAble(true);
                    }else {
                        if(child.getScrollY() == 0){
                            child.setScrollAble(false);
                        }else {
                            child.setScrollAble(true);
                        }
                    }
                }
                break;
        }
        lastY = y;
        // result never changes, so with a child set this method never intercepts; it only
        // configures the child.
        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int y = (int)event.getY();

        switch (event.getAction()){
            case MotionEvent.ACTION_UP:
                if(getScrollY() > 0){
                    // Snaps at half the child's top offset. With getTop() 400, a scrollY of 250
                    // animates by 150 to 400, a scrollY of 150 animates back to 0, and -250 passes
                    // the -200 limit and calls onExit.
                    if(getScrollY()  >= child.getTop()/2){
                        smoothScrollBy(0, child.getTop()-getScrollY());
                    }else {
                        smoothScrollBy(0, -getScrollY());
                    }
                }else {
                    if(-getScrollY() <= child.getTop()/2){
                        smoothScrollBy(0, -getScrollY());
                    }else {
                        listener.onExit();
                    }
                }

                break;
            case MotionEvent.ACTION_MOVE:
                int dy = y - lastY;
                if(lastY > y){
                    // Upward drags are clamped so scrollY never exceeds child.getTop(). Downward
                    // drags are not clamped and notify moveDownListener.
                    if(child.getTop() >= getScrollY() - dy){
                        scrollBy(0, -dy);
                    }else {
                        scrollBy(0, child.getTop()-getScrollY());
                    }
                }else {
                    scrollBy(0, -dy);
                    if(moveDownListener != null){
                        moveDownListener.onMoveDown();
                    }
                }
                break;
        }
        lastY = y;
        return true;
    }

    @Override
    public void computeScroll() {
        if(scroller.computeScrollOffset()){
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }
    private void smoothScrollBy(int distanceX, int distanceY){
        // distanceX is ignored. The animation starts from the current scrollY, lasts 500 ms and is
        // advanced frame by frame in computeScroll.
        scroller.startScroll(0, getScrollY(), 0, distanceY, 500);
        invalidate();
    }

    public void smoothScrollTop(){
        // Scrolls by child.getTop() from the current position, so it lands on the child's top only
        // when starting from zero.
        smoothScrollBy(0, child.getTop());
    }

    public interface ExitListener{
        void onExit();
    }

    public interface MoveDownListener{
        void onMoveDown();
    }

}

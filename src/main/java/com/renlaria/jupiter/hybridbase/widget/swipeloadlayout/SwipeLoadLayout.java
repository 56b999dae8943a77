/*
 * A ViewGroup that shifts its header, target and footer together by one signed offset to run
 * pull-to-refresh and pull-to-load-more. Touch goes through checkStartDrag, which starts a pull
 * only from the idle status. onDrag then clamps and moves the offset and picks the swiping or
 * release status. onDragReleased either animates to the trigger and starts loading, or animates
 * back to zero. The status field is the shared state machine, and scrollToDefault is the only way
 * back to STATUS_DEFAULT. onLayout places children from the stored offset, so a relayout keeps the
 * current shift.
 */
package com.renlaria.jupiter.hybridbase.widget.swipeloadlayout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.renlaria.jupiter.hybridbase.R2;

/**
 * Swipe-to-load container: a target view (id swipe_target) with a refresh header above it (id
 * swipe_refresh_header) and a load-more footer below it (id swipe_load_more_footer). Pulling the
 * target down at its top shows the header; released past the trigger offset it scrolls to the
 * trigger, the header starts loading and the SwipeLoadListener is told. Pulling up at the bottom
 * does the same with the footer and the LoadMoreListener. setRefreshing(false) and
 * setLoadingMore(false) end a load: the header shows success, then everything scrolls back.
 *
 * The header is told through RefreshHeaderCallback (onPullStart, onPullProgress(offset, returning,
 * automatic), onRelease, showSuccess, reset) and HeaderLoadingStarter; the footer through
 * RefreshHeaderCallback and LoadingStarter (or HeaderLoadingStarter).
 */
public class SwipeLoadLayout extends ViewGroup {

    /**
     * Refresh statuses are positive, and load-more ones mirror them with negative values; the code
     * always compares exact values, never signs.
     */
    private static final int STATUS_DEFAULT = 0;
    private static final int STATUS_SWIPING_TO_REFRESH = 1;
    private static final int STATUS_RELEASE_TO_REFRESH = 2;
    private static final int STATUS_REFRESHING = 3;
    private static final int STATUS_REFRESH_RETURNING = 4;
    private static final int STATUS_SWIPING_TO_LOAD_MORE = -1;
    private static final int STATUS_RELEASE_TO_LOAD_MORE = -2;
    private static final int STATUS_LOADING_MORE = -3;
    private static final int STATUS_LOAD_MORE_RETURNING = -4;

    /**
     * Filled from child ids by findViews or set through the setters; any of them may be null, and
     * a null header or footer disables that side.
     */
    private View headerView;
    private View targetView;
    private View footerView;

    private SwipeLoadListener refreshListener;
    private LoadMoreListener loadMoreListener;

    private boolean refreshEnabled = true;
    private boolean loadMoreEnabled = true;
    /**
     * The fraction of finger travel applied to the offset: at 0.5, a 100px drag moves the content
     * 50px.
     */
    private float dragRatio = 0.5f;
    /**
     * A trigger of 0 or less falls back to the measured height of the header or footer; see
     * refreshTrigger and loadMoreTrigger.
     */
    private int refreshTriggerOffset;
    private int loadMoreTriggerOffset;
    /**
     * These cap how far content can be pulled; 0 or less leaves the pull unbounded.
     */
    private int refreshFinalDragOffset;
    private int loadMoreFinalDragOffset;

    /**
     * Times in milliseconds for each scroll and for the pause that shows success; XML attributes
     * can override each one.
     */
    private int swipingToRefreshToDefaultDuration = 200;
    private int releaseToRefreshingDuration = 200;
    private int refreshCompleteDelayDuration = 300;
    private int refreshCompleteToDefaultDuration = 500;
    private int defaultToRefreshingDuration = 500;
    private int swipingToLoadMoreToDefaultDuration = 200;
    private int releaseToLoadingMoreDuration = 200;
    private int loadMoreCompleteDelayDuration = 300;
    private int loadMoreCompleteToDefaultDuration = 300;
    private int defaultToLoadingMoreDuration = 300;

    private int status = STATUS_DEFAULT;
    /** Current shift of the target: above 0 the header shows, below 0 the footer. */
    private int offset;

    /**
     * The distance the finger must travel before a move counts as a pull rather than a tap.
     */
    private final int touchSlop;
    private float initialDownY;
    private float lastY;
    /**
     * True once this gesture has become a pull; onInterceptTouchEvent returns it, so the target
     * stops getting the gesture from then on.
     */
    private boolean dragging;
    /**
     * The running scroll, or null. Only one runs at a time, since animateTo cancels the previous
     * one first.
     */
    private ValueAnimator animator;

    public SwipeLoadLayout(Context context) {
        this(context, null);
    }

    public SwipeLoadLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLoadLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        if (attrs != null) {
            // Each attribute defaults to its field's initial value; offsets default to 0, which
            // selects the fallbacks above.
            TypedArray a = context.obtainStyledAttributes(attrs, R2.Styleable.SwipeLoadLayout, defStyleAttr, 0);
            try {
                refreshEnabled = a.getBoolean(R2.Styleable.SwipeLoadLayout_refresh_enabled, true);
                loadMoreEnabled = a.getBoolean(R2.Styleable.SwipeLoadLayout_load_more_enabled, true);
                dragRatio = a.getFloat(R2.Styleable.SwipeLoadLayout_drag_ratio, 0.5f);
                refreshTriggerOffset = a.getDimensionPixelOffset(R2.Styleable.SwipeLoadLayout_refresh_trigger_offset, 0);
                loadMoreTriggerOffset = a.getDimensionPixelOffset(R2.Styleable.SwipeLoadLayout_load_more_trigger_offset, 0);
                refreshFinalDragOffset = a.getDimensionPixelOffset(R2.Styleable.SwipeLoadLayout_refresh_final_drag_offset, 0);
                loadMoreFinalDragOffset = a.getDimensionPixelOffset(R2.Styleable.SwipeLoadLayout_load_more_final_drag_offset, 0);
                swipingToRefreshToDefaultDuration = a.getInt(R2.Styleable.SwipeLoadLayout_swiping_to_refresh_to_default_scrolling_duration, swipingToRefreshToDefaultDuration);
                releaseToRefreshingDuration = a.getInt(R2.Styleable.SwipeLoadLayout_release_to_refreshing_scrolling_duration, releaseToRefreshingDuration);
                refreshCompleteDelayDuration = a.getInt(R2.Styleable.SwipeLoadLayout_refresh_complete_delay_duration, refreshCompleteDelayDuration);
                refreshCompleteToDefaultDuration = a.getInt(R2.Styleable.SwipeLoadLayout_refresh_complete_to_default_scrolling_duration, refreshCompleteToDefaultDuration);
                defaultToRefreshingDuration = a.getInt(R2.Styleable.SwipeLoadLayout_default_to_refreshing_scrolling_duration, defaultToRefreshingDuration);
                swipingToLoadMoreToDefaultDuration = a.getInt(R2.Styleable.SwipeLoadLayout_swiping_to_load_more_to_default_scrolling_duration, swipingToLoadMoreToDefaultDuration);
                releaseToLoadingMoreDuration = a.getInt(R2.Styleable.SwipeLoadLayout_release_to_loading_more_scrolling_duration, releaseToLoadingMoreDuration);
                loadMoreCompleteDelayDuration = a.getInt(R2.Styleable.SwipeLoadLayout_load_more_complete_delay_duration, loadMoreCompleteDelayDuration);
                loadMoreCompleteToDefaultDuration = a.getInt(R2.Styleable.SwipeLoadLayout_load_more_complete_to_default_scrolling_duration, loadMoreCompleteToDefaultDuration);
                defaultToLoadingMoreDuration = a.getInt(R2.Styleable.SwipeLoadLayout_default_to_loading_more_scrolling_duration, defaultToLoadingMoreDuration);
            } finally {
                // Recycled in finally, so the TypedArray is returned even if reading an attribute
                // throws.
                a.recycle();
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children declared in XML exist only after inflation, so this is the earliest point the
        // ids can be looked up.
        findViews();
    }

    private void findViews() {
        // Only empty slots are filled, so a view set through a setter is kept over one found by
        // id, and repeated calls cost little.
        if (headerView == null) {
            headerView = findViewById(R2.Id.swipe_refresh_header);
        }
        if (targetView == null) {
            targetView = findViewById(R2.Id.swipe_target);
        }
        if (footerView == null) {
            footerView = findViewById(R2.Id.swipe_load_more_footer);
        }
    }

    // ---- views and listeners ----

    public void setRefreshHeaderView(View view) {
        headerView = replaceChild(headerView, view);
    }

    public void setLoadMoreFooterView(View view) {
        footerView = replaceChild(footerView, view);
    }

    public void setTargetView(View view) {
        targetView = replaceChild(targetView, view);
    }

    /**
     * Removes the old child unless it is the new one, adds the new one if it is not a child yet,
     * and returns it.
     */
    private View replaceChild(View old, View view) {
        // Passing the current view again neither removes nor re-adds it; passing null removes the
        // old view and clears the slot.
        if (old != null && old != view) {
            removeView(old);
        }
        // A view already in this layout is not added twice; a new one goes at the end of the child
        // list.
        if (view != null && view.getParent() != this) {
            addView(view);
        }
        return view;
    }

    public View getRefreshHeaderView() {
        return headerView;
    }

    public View getLoadMoreFooterView() {
        return footerView;
    }

    public View getTargetView() {
        // Looks up the ids first, so the target can be fetched before inflation has finished or
        // before the first measure.
        findViews();
        return targetView;
    }

    public void setOnRefreshListener(SwipeLoadListener listener) {
        this.refreshListener = listener;
    }

    public void setOnLoadMoreListener(LoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    public void setRefreshEnabled(boolean enabled) {
        this.refreshEnabled = enabled;
    }

    public boolean isRefreshEnabled() {
        return refreshEnabled;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        this.loadMoreEnabled = enabled;
    }

    public boolean isLoadMoreEnabled() {
        return loadMoreEnabled;
    }

    public void setDragRatio(float dragRatio) {
        this.dragRatio = dragRatio;
    }

    public void setRefreshTriggerOffset(int offset) {
        this.refreshTriggerOffset = offset;
    }

    public void setLoadMoreTriggerOffset(int offset) {
        this.loadMoreTriggerOffset = offset;
    }

    public boolean isRefreshing() {
        return status == STATUS_REFRESHING;
    }

    public boolean isLoadingMore() {
        return status == STATUS_LOADING_MORE;
    }

    /**
     * true scrolls the header in and starts a refresh as if the user had pulled; false ends the
     * running refresh.
     */
    public void setRefreshing(boolean refreshing) {
        // The views are looked up first, so this works when called before the first measure.
        findViews();
        if (refreshing) {
            // Ignored unless idle: a call during a pull, a running load or a scroll back changes
            // nothing, and without a header there is no refresh.
            if (status != STATUS_DEFAULT || !refreshEnabled || headerView == null) {
                return;
            }
            // The release status is held during the scroll-in, so setRefreshing(false) can end the
            // refresh before the header has arrived.
            status = STATUS_RELEASE_TO_REFRESH;
            headerCallback(CALL_PULL_START);
            // If the trigger resolves to 0, for example before the header is measured, animateTo
            // jumps and starts refreshing at once, within this call.
            animateTo(refreshTrigger(), defaultToRefreshingDuration, true, new Runnable() {
                @Override
                public void run() {
                    startRefreshing();
                }
            });
        } else if (status == STATUS_REFRESHING || status == STATUS_RELEASE_TO_REFRESH) {
            // Cancelling drops a pending scroll-in's end action, so a refresh ended early never
            // calls startRefreshing or onLoad.
            cancelAnimation();
            status = STATUS_REFRESH_RETURNING;
            headerCallback(CALL_SUCCESS);
            // With the defaults, success shows for 300ms, then a 500ms scroll returns to 0; after
            // that, status is idle and the header is reset.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollToDefault(refreshCompleteToDefaultDuration, true);
                }
            }, refreshCompleteDelayDuration);
        }
    }

    /**
     * true scrolls the footer in and starts loading more; false ends the running load.
     */
    public void setLoadingMore(boolean loadingMore) {
        findViews();
        if (loadingMore) {
            // The same guard as for refresh: only an idle layout with a footer and load-more
            // enabled starts loading.
            if (status != STATUS_DEFAULT || !loadMoreEnabled || footerView == null) {
                return;
            }
            status = STATUS_RELEASE_TO_LOAD_MORE;
            footerCallback(CALL_PULL_START);
            // Negated, because the footer side uses negative offsets; the content moves up by the
            // trigger distance.
            animateTo(-loadMoreTrigger(), defaultToLoadingMoreDuration, true, new Runnable() {
                @Override
                public void run() {
                    startLoadingMore();
                }
            });
        } else if (status == STATUS_LOADING_MORE || status == STATUS_RELEASE_TO_LOAD_MORE) {
            // This drops a pending scroll-in end action, so startLoadingMore is never reached for
            // a load that has already ended.
            cancelAnimation();
            status = STATUS_LOAD_MORE_RETURNING;
            footerCallback(CALL_SUCCESS);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollToDefault(loadMoreCompleteToDefaultDuration, false);
                }
            }, loadMoreCompleteDelayDuration);
        }
    }

    private void startRefreshing() {
        // Status is set before the listener runs, so isRefreshing is already true inside onLoad,
        // and setRefreshing(false) from there ends this refresh.
        status = STATUS_REFRESHING;
        if (headerView instanceof HeaderLoadingStarter) {
            ((HeaderLoadingStarter) headerView).startLoading();
        }
        if (refreshListener != null) {
            refreshListener.onLoad();
        }
    }

    private void startLoadingMore() {
        status = STATUS_LOADING_MORE;
        // LoadingStarter is checked first, so a footer that implements both interfaces gets only
        // that startLoading.
        if (footerView instanceof LoadingStarter) {
            ((LoadingStarter) footerView).startLoading();
        } else if (footerView instanceof HeaderLoadingStarter) {
            ((HeaderLoadingStarter) footerView).startLoading();
        }
        if (loadMoreListener != null) {
            loadMoreListener.onLoadMore();
        }
    }

    // ---- measure and layout ----

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure sets this layout's own size from the specs; the children are then
        // measured inside it.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        findViews();
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The header and footer take their own wanted size within the margins. Every other
            // child fills the padded area exactly, and max with 0 guards against padding larger
            // than the view.
            if (child == headerView || child == footerView) {
                measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            } else {
                child.measure(MeasureSpec.makeMeasureSpec(Math.max(width, 0), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(Math.max(height, 0), MeasureSpec.EXACTLY));
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        // The padded content height, which puts the footer's top at the content's bottom edge.
        int height = b - t - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == headerView) {
                // With offset 120 and a 100px header, the header spans top+20 to top+120 and the
                // target starts at top+120, directly below it.
                child.layout(left, top + offset - child.getMeasuredHeight(),
                        left + child.getMeasuredWidth(), top + offset);
            } else if (child == footerView) {
                // With offset -80, the footer starts 80px above the content's bottom edge, under
                // the target, which has moved up by the same amount.
                child.layout(left, top + height + offset, left + child.getMeasuredWidth(),
                        top + height + offset + child.getMeasuredHeight());
            } else {
                child.layout(left, top + offset, left + child.getMeasuredWidth(),
                        top + offset + child.getMeasuredHeight());
            }
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Margin params are required, because the header and footer are measured with margins.
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // Children added without params fill the width and wrap their height.
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    /**
     * With no offset set, the trigger is the header's measured height, so a release counts only
     * once the whole header is in view. Before the first measure this is 0.
     */
    private int refreshTrigger() {
        if (refreshTriggerOffset > 0) {
            return refreshTriggerOffset;
        }
        return headerView == null ? 0 : headerView.getMeasuredHeight();
    }

    private int loadMoreTrigger() {
        if (loadMoreTriggerOffset > 0) {
            return loadMoreTriggerOffset;
        }
        return footerView == null ? 0 : footerView.getMeasuredHeight();
    }

    // ---- touch ----

    private boolean canTargetScrollUp() {
        if (targetView instanceof WebView) {
            // A WebView scrolls its own view; above 0 it is not at the top of the page.
            return targetView.getScrollY() > 0;
        }
        // -1 asks about scrolling toward the top, so true means the target still has content above
        // and the downward pull belongs to it.
        return targetView != null && targetView.canScrollVertically(-1);
    }

    private boolean canTargetScrollDown() {
        return targetView != null && targetView.canScrollVertically(1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A disabled layout neither takes the gesture from its children nor handles it.
        if (!isEnabled()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each new gesture resets the start point and the pull flag, so a pull from an
                // earlier gesture cannot carry over.
                initialDownY = ev.getY();
                lastY = initialDownY;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                checkStartDrag(ev.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
            default:
                break;
        }
        // Returning true takes the rest of the gesture away from the target, and later events then
        // go to onTouchEvent.
        return dragging;
    }

    private void checkStartDrag(float y) {
        // No new pull starts while one runs, or while a scroll or load is under way; during that
        // time the finger moves only the target.
        if (dragging || status != STATUS_DEFAULT) {
            return;
        }
        findViews();
        // A positive dy means the finger moved down from where it touched.
        float dy = y - initialDownY;
        // A refresh pull needs the finger down past the slop, refresh enabled, a header, and the
        // target already at its top.
        if (dy > touchSlop && refreshEnabled && headerView != null && !canTargetScrollUp()) {
            dragging = true;
            status = STATUS_SWIPING_TO_REFRESH;
            // lastY starts at the slop edge, so the slop distance itself is not applied. With slop
            // 24 and the finger at down+60, the first delta is (60-24)×0.5 = 18.
            lastY = initialDownY + touchSlop;
            headerCallback(CALL_PULL_START);
        } else if (dy < -touchSlop && loadMoreEnabled && footerView != null && !canTargetScrollDown()) {
            dragging = true;
            status = STATUS_SWIPING_TO_LOAD_MORE;
            // This mirrors the refresh case for an upward pull, with the footer and a target that
            // cannot scroll further down.
            lastY = initialDownY - touchSlop;
            footerCallback(CALL_PULL_START);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialDownY = ev.getY();
                lastY = initialDownY;
                dragging = false;
                // Returning true on down claims the gesture when no child took it, so the
                // following moves arrive here.
                return true;
            case MotionEvent.ACTION_MOVE:
                checkStartDrag(ev.getY());
                if (dragging) {
                    float y = ev.getY();
                    // The int cast truncates, and lastY moves only when delta is non-zero, so
                    // small steps add up. At 0.5, a 1.5px move gives 0, and a further 1.5px gives
                    // 3×0.5 = 1.
                    int delta = (int) ((y - lastY) * dragRatio);
                    if (delta != 0) {
                        lastY = y;
                        onDrag(delta);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only a running pull needs release handling; otherwise up and cancel are just
                // consumed.
                if (dragging) {
                    dragging = false;
                    onDragReleased();
                }
                return true;
            default:
                return dragging;
        }
    }

    private void onDrag(int delta) {
        int target = offset + delta;
        if (status == STATUS_SWIPING_TO_REFRESH || status == STATUS_RELEASE_TO_REFRESH) {
            // The refresh side never goes below 0, so pushing back past the start stops there
            // instead of revealing the footer.
            target = Math.max(target, 0);
            if (refreshFinalDragOffset > 0) {
                target = Math.min(target, refreshFinalDragOffset);
            }
            moveTo(target);
            // Release needs the offset at or past the trigger and above 0, so a trigger of 0
            // cannot count an unmoved layout as released. With trigger 150, 149 stays swiping and
            // 150 switches to release.
            status = target >= refreshTrigger() && target > 0 ? STATUS_RELEASE_TO_REFRESH : STATUS_SWIPING_TO_REFRESH;
            if (headerView instanceof RefreshHeaderCallback) {
                ((RefreshHeaderCallback) headerView).onPullProgress(offset, false, false);
            }
        } else if (status == STATUS_SWIPING_TO_LOAD_MORE || status == STATUS_RELEASE_TO_LOAD_MORE) {
            // The load-more side never goes above 0, and its cap applies as a negative bound.
            target = Math.min(target, 0);
            if (loadMoreFinalDragOffset > 0) {
                target = Math.max(target, -loadMoreFinalDragOffset);
            }
            moveTo(target);
            // The footer gets the pull as a positive distance, the same form the header gets.
            status = -target >= loadMoreTrigger() && target < 0 ? STATUS_RELEASE_TO_LOAD_MORE : STATUS_SWIPING_TO_LOAD_MORE;
            if (footerView instanceof RefreshHeaderCallback) {
                ((RefreshHeaderCallback) footerView).onPullProgress(-offset, false, false);
            }
        }
    }

    private void onDragReleased() {
        // A pull that reached the trigger scrolls to exactly the trigger and starts loading; a
        // shorter one scrolls home to 0 and resets its view.
        switch (status) {
            case STATUS_RELEASE_TO_REFRESH:
                headerCallback(CALL_RELEASE);
                // automatic false marks this scroll as coming from the user's release, not from
                // setRefreshing.
                animateTo(refreshTrigger(), releaseToRefreshingDuration, false, new Runnable() {
                    @Override
                    public void run() {
                        startRefreshing();
                    }
                });
                break;
            case STATUS_SWIPING_TO_REFRESH:
                scrollToDefault(swipingToRefreshToDefaultDuration, true);
                break;
            case STATUS_RELEASE_TO_LOAD_MORE:
                footerCallback(CALL_RELEASE);
                animateTo(-loadMoreTrigger(), releaseToLoadingMoreDuration, false, new Runnable() {
                    @Override
                    public void run() {
                        startLoadingMore();
                    }
                });
                break;
            case STATUS_SWIPING_TO_LOAD_MORE:
                scrollToDefault(swipingToLoadMoreToDefaultDuration, false);
                break;
            default:
                break;
        }
    }

    // ---- scrolling ----

    private void moveTo(int newOffset) {
        // A zero change returns early, so repeated animator values at the same offset cause no
        // redraw.
        int delta = newOffset - offset;
        if (delta == 0) {
            return;
        }
        offset = newOffset;
        for (int i = 0; i < getChildCount(); i++) {
            // Children are shifted in place rather than laid out again, and the stored offset lets
            // onLayout put them in the same spots at the next layout.
            getChildAt(i).offsetTopAndBottom(delta);
        }
        invalidate();
    }

    private void cancelAnimation() {
        if (animator != null) {
            // Listeners are removed before cancel, because cancel would otherwise end the
            // animation and run its end action, starting a load or resetting status.
            animator.removeAllListeners();
            animator.cancel();
            animator = null;
        }
    }

    /**
     * Scrolls to the given offset and then runs onEnd. While scrolling back after a finished load
     * the header and footer get onPullProgress with returning true.
     */
    private void animateTo(int to, int duration, final boolean automatic, final Runnable onEnd) {
        cancelAnimation();
        // Captured once, so every update of this scroll reports the status it started in, even if
        // the status changes midway.
        final boolean returning = status == STATUS_REFRESH_RETURNING || status == STATUS_LOAD_MORE_RETURNING;
        // The same target or a non-positive duration jumps at once and runs onEnd within this
        // call, before animateTo returns.
        if (offset == to || duration <= 0) {
            moveTo(to);
            onEnd.run();
            return;
        }
        // Runs from the current offset, so a scroll that replaces a cancelled one continues from
        // wherever that one stopped.
        animator = ValueAnimator.ofInt(offset, to);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveTo((Integer) animation.getAnimatedValue());
                // Progress goes to the side the offset is on, as a positive distance; at exactly
                // 0, neither view is told.
                if (offset > 0 && headerView instanceof RefreshHeaderCallback) {
                    ((RefreshHeaderCallback) headerView).onPullProgress(offset, returning, automatic);
                } else if (offset < 0 && footerView instanceof RefreshHeaderCallback) {
                    ((RefreshHeaderCallback) footerView).onPullProgress(-offset, returning, automatic);
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Cleared before onEnd, which may reach listener code that calls
                // setRefreshing(false); that call's cancelAnimation then finds no finished
                // animator to touch.
                animator = null;
                onEnd.run();
            }
        });
        animator.start();
    }

    /**
     * Scrolls back to offset 0; then the layout is idle again and the header (header true) or the
     * footer is reset.
     */
    private void scrollToDefault(int duration, final boolean header) {
        animateTo(0, duration, false, new Runnable() {
            @Override
            public void run() {
                // This is the only place the layout becomes idle again, which lets the next pull
                // or setRefreshing(true) start.
                status = STATUS_DEFAULT;
                if (header) {
                    headerCallback(CALL_RESET);
                } else {
                    footerCallback(CALL_RESET);
                }
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        // A scroll still running when the view leaves the window is stopped and its end action is
        // dropped.
        cancelAnimation();
        super.onDetachedFromWindow();
    }

    // ---- header/footer callbacks ----

    private static final int CALL_PULL_START = 0;
    private static final int CALL_RELEASE = 1;
    private static final int CALL_SUCCESS = 2;
    private static final int CALL_RESET = 3;

    private void headerCallback(int call) {
        notify(headerView, call);
    }

    private void footerCallback(int call) {
        notify(footerView, call);
    }

    /**
     * Null views and views without RefreshHeaderCallback are skipped; any code other than the
     * first three means reset.
     */
    private static void notify(View view, int call) {
        if (!(view instanceof RefreshHeaderCallback)) {
            return;
        }
        RefreshHeaderCallback callback = (RefreshHeaderCallback) view;
        switch (call) {
            case CALL_PULL_START:
                callback.onPullStart();
                break;
            case CALL_RELEASE:
                callback.onRelease();
                break;
            case CALL_SUCCESS:
                callback.showSuccess();
                break;
            default:
                callback.reset();
                break;
        }
    }
}

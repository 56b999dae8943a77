/*
 * ScrollView that reports registered child views once they scroll into sight, each at most once
 * per request id. Views are registered with addGAViews, which also notifies the hosting Context
 * when it is an ExposureListener. autoExpose runs before the first draw. It runs again when a
 * scroll that follows a finger lift slows below 5 px per change or reaches the top or bottom. It
 * clears the reported set when GAHelper.getReqId() changes, then gaStrategy reports each
 * registered, not yet reported view that GAUtils.isViewInside accepts.
 */
package com.renlaria.jupiter.statistics.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;

import com.renlaria.jupiter.statistics.EventParams;
import com.renlaria.jupiter.statistics.GAHelper;
import com.renlaria.jupiter.statistics.GAResIds;
import com.renlaria.jupiter.statistics.GAUtils;
import com.renlaria.jupiter.statistics.d.Exposable;
import com.renlaria.jupiter.statistics.d.ExposureListener;
import com.renlaria.jupiter.statistics.d.GATrackable;
import com.renlaria.jupiter.toolbox.c.Logger;

import java.util.LinkedList;
import java.util.List;

public class ExposureScrollView extends ScrollView implements Exposable, GATrackable {

    /**
     * Views registered through addGAViews, which keeps it free of duplicates; it is public, so
     * code adding to it directly bypasses that check and the listener notification.
     */
    public List<View> gaViews = new LinkedList<>();
    /**
     * Subset of gaViews already reported since the last request-id reset; gaStrategy skips these.
     */
    private List<View> gaMarkedViews = new LinkedList<>();
    private boolean gaEnable = true;
    public EventParams gaExtraParams = new EventParams();
    private String elementId = null;
    /**
     * Set on ACTION_UP and cleared by the scroll change that triggers autoExpose, so exposure is
     * checked once per lift rather than on every scroll step.
     */
    private boolean isFlingStoped;
    /**
     * Request id seen at the last reset; a different one clears gaMarkedViews so views can be
     * reported again.
     */
    private String pageId;

    public ExposureScrollView(Context context) {
        this(context, null);
    }

    public ExposureScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        inflateEid(context, attrs);
    }

    public ExposureScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateEid(context, attrs);
        init();
    }

    /**
     * Takes the id from the JupiterGA elementId XML attribute and falls back to
     * GAHelper.getTagElementId when that is empty; the TypedArray is recycled before the fallback.
     */
    private void inflateEid(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, GAResIds.Attr.JupiterGA);
        this.setGA(typedArray.getString(GAResIds.Attr.JupiterGA_elementId));
        typedArray.recycle();
        if (TextUtils.isEmpty(this.elementId)) {
            this.setGA(GAHelper.getTagElementId(this));
        }
    }

    private void init() {
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removes itself first so the check runs only on the first pre-draw; returning
                // false cancels that drawing pass.
                getViewTreeObserver().removeOnPreDrawListener(this);
                autoExpose();
                return false;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            isFlingStoped = true;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Example: after a lift, a change from oldt 297 to t 300 (delta 3) triggers autoExpose,
        // while a jump from 200 to 260 waits unless scrollY is 0 or the bottom is reached.
        if (isFlingStoped && (Math.abs(t - oldt) < 5 || isAtBottom() || isAtTop())) {
            autoExpose();
            isFlingStoped = false;
        }
    }


    public GATrackable setGA(String elementId) {
        this.elementId = elementId;
        return this;
    }

    public GATrackable setGA(String elementId, int position) {
        this.elementId = elementId;
        this.gaExtraParams.put("index", String.valueOf(position));
        return this;
    }

    public GATrackable setGA(String elementId, EventParams params) {
        this.elementId = elementId;
        this.gaExtraParams.putAll(params);
        return this;
    }

    /**
     * 设置埋点是否生效
     */
    public GATrackable setGAEnable(boolean enable) {
        this.gaEnable = enable;
        return this;
    }

    /**
     * With no id set, derives one from the resource name after the last '/', e.g.
     * "com.app:id/banner" gives "banner"; if the id cannot be resolved the lookup throws, the
     * error is logged and the unset value is returned.
     */
    public String getElementId() {
        if (TextUtils.isEmpty(elementId)) {
            try {
                final String elementId = this.getResources().getResourceName(this.getId());
                this.elementId = elementId.substring(elementId.lastIndexOf("/") + 1);
            } catch (Exception e) {
                Logger.error("GAViewDotter", "getId() failed");
            }
        }

        return elementId;
    }

    public EventParams getGAExtraParams() {
        return gaExtraParams;
    }

    public GATrackable putGAExtraParam(String key, Object val) {
        gaExtraParams.put(key, val);
        return this;
    }

    /**
     * Null is ignored; a view already in the list is not added again, but the ExposureListener
     * context is still notified.
     */
    public void addGAViews(View view) {
        if (view != null) {
            if (!gaViews.contains(view)) {
                gaViews.add(view);
            }

            // 通知所属的页面有新的可曝光视图
            if (this.getContext() != null && (this.getContext() instanceof ExposureListener)) {
                ((ExposureListener)this.getContext()).onExposableAdded(this);
            }
        }
    }


    /**
     * Returns early when tracking is disabled or no views are registered. pageId is compared with
     * the current request id using !=, so the reported set is cleared whenever getReqId() returns
     * a different String instance.
     */
    public void autoExpose() {
        if (!gaEnable
                || gaViews == null
                || gaViews.isEmpty()) {
            return;
        }

        // Reset the marked @GAViews when the request id changes
        if (TextUtils.isEmpty(pageId)) {
            pageId = GAHelper.getReqId();
        } else if (pageId != GAHelper.getReqId()) {
            pageId = GAHelper.getReqId();
            gaMarkedViews.clear();
        }

        gaStrategy();
    }

    /**
     * Marks and reports each unreported view that GAUtils.isViewInside accepts for this scroll
     * view, so it is not reported again until the request id changes.
     */
    public void gaStrategy() {
        for (View gaView : gaViews) {
            if (!gaMarkedViews.contains(gaView)) {
                if (GAUtils.isViewInside(gaView, this)) {
                    gaMarkedViews.add(gaView);
                    GAUtils.reportView(gaView);
                }
            }
        }
    }

    public boolean isAtTop() {
        return getScrollY() == 0;
    }

    /**
     * True when there is not exactly one child, or when the child's measured height fits within
     * scrollY plus the visible height; e.g. child 2000, scrollY 1200, height 800 gives 2000 <=
     * 2000, so it counts as the bottom.
     */
    public boolean isAtBottom() {
        return (getChildCount() != 1
                || getChildAt(0).getMeasuredHeight() <= getScrollY() + getHeight());
    }
}

/*
 * Vertical ticker that rotates adapter items through two stacked children. The visible child
 * slides up and fades out while the other slides in from below and fades in. setAdapter needs the
 * measured height, so while mHeight is 0 it defers itself to the next global layout. next, which
 * the owner calls, advances the index with wrap-around, binds the incoming child and animates
 * both, but only when two children exist. As a GATrackable, it draws extra params from the current
 * item of a HeadLineBlock.HeadLineAdapter.
 */
package com.renlevik.mobile.kingkong.biz.view.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.renlaria.jupiter.statistics.EventParams;
import com.renlaria.jupiter.statistics.d.GATrackable;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.ArticleMediaDetailVO;
import com.renlevik.mobile.kingkong.biz.view.block.HeadLineBlock;

public class HeadLineView extends FrameLayout implements GATrackable {

    private static final int CHILD_COUNT = 2;

    private Adapter mAdapter;
    /**
     * Height from the last onMeasure. It is both the slide distance and the hidden child's offset.
     */
    private int mHeight;
    /**
     * Adapter position bound to the incoming child; setAdapter resets it to 0.
     */
    private int mIndex;
    private AnimatorSet mAnimSet;

    public HeadLineView(Context context) {
        this(context, null);
    }

    public HeadLineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HeadLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAdapter(final Adapter adapter) {
        if (mHeight == 0) {
            // The listener removes itself before retrying, so each registration retries once. If
            // the height is still 0 then, it registers again.
            getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    setAdapter(adapter);
                }
            });
        } else {
            mIndex = 0;

            if (mAnimSet != null) {
                // end() jumps any running animation to its final values before the children are
                // removed.
                mAnimSet.end();
            }
            mAnimSet = null;

            if (getChildCount() > 0) {
                removeAllViews();
            }

            if (adapter != null) {
                mAdapter = adapter;
                // Creates at most two children. With a single item there is one child, and next
                // does nothing.
                int count = Math.min(CHILD_COUNT, mAdapter.getItemCount());
                for (int i = 0; i < count; i++) {
                    View child = LayoutInflater.from(getContext()).inflate(mAdapter.getLayoutId(), this, false);
                    LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                    lp.gravity = Gravity.CENTER_VERTICAL;
                    // Child 0 sits in place and fully opaque. Child 1 waits one height below with
                    // alpha 1 - 1 = 0.
                    child.setTranslationY(i * mHeight);
                    child.setAlpha(1 - i);
                    addView(child, lp);
                    if (i == 0) {
                        // Only the visible child is bound here. The hidden child is bound in next
                        // just before it slides in.
                        mAdapter.onBindView(child, 0);
                    }
                }
            }
        }
    }

    public void next() {
        if (mAdapter != null && getChildCount() == CHILD_COUNT) {
            // Example: with 3 items, the index goes 1, 2, 0, 1.
            if (++mIndex >= mAdapter.getItemCount()) {
                mIndex = 0;
            }

            View willHideView = getChildAt(0);
            View willShowView = getChildAt(1);

            // 当前显示的View的translationY为0
            if (willHideView.getTranslationY() != 0) {
                willHideView = getChildAt(1);
                willShowView = getChildAt(0);
            }

            mAdapter.onBindView(willShowView, mIndex);

            ObjectAnimator anim11 = ObjectAnimator.ofFloat(willHideView, "translationY", 0, -mHeight);
            ObjectAnimator anim12 = ObjectAnimator.ofFloat(willShowView, "translationY", mHeight, 0);
            ObjectAnimator anim21 = ObjectAnimator.ofFloat(willHideView, "alpha", 1, 0.8f, 0);
            ObjectAnimator anim22 = ObjectAnimator.ofFloat(willShowView, "alpha", 0, 1);

            if (mAnimSet != null) {
                // Any running set is ended, which snaps its views to their end values, before the
                // new set starts.
                mAnimSet.end();
            }
            mAnimSet = new AnimatorSet();
            mAnimSet.setDuration(mAdapter.getDuration());
            mAnimSet.playTogether(anim11, anim12, anim21, anim22);
            mAnimSet.start();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Captured before super, so setAdapter and next use the height from the parent's spec.
        mHeight = MeasureSpec.getSize(heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public GATrackable setGA(String elementId) {
        return null;
    }

    public GATrackable setGA(String elementId, int valueInt) {
        return null;
    }

    public GATrackable setGA(String elementId, EventParams extraParams) {
        return null;
    }

    public GATrackable setGAEnable(boolean ga) {
        return null;
    }

    @Override
    public String getElementId() {
        return "xblnews";
    }

    @Override
    public EventParams getGAExtraParams() {
        // Casts the adapter to HeadLineBlock.HeadLineAdapter and reads its currentItem for the
        // name and title params.
        ArticleMediaDetailVO mediaVO = ((HeadLineBlock.HeadLineAdapter) mAdapter).currentItem;
        return new EventParams().put("name", mediaVO.articleClassifyName).put("title", mediaVO.articleArticleTitle);
    }

    public GATrackable putGAExtraParam(String key, Object value) {
        return null;
    }

    /**
     * Supplies the item count, child layout, binding and timing. getDuration sets the length of
     * each slide in next.
     */
    public static abstract class Adapter {
        protected abstract int getItemCount();

        protected abstract int getLayoutId();

        protected abstract void onBindView(View view, int position);

        protected abstract long getDuration();

        protected abstract long getInterval();
    }
}

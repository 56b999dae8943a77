/*
 * Arranges visible children left to right in rows, starting a new row when the next child plus its
 * margins would pass the width inside the padding. onMeasure and onLayout walk the children with
 * the same wrap and maxLine rules, so the row breaks line up between the two passes. Children past
 * the last allowed row get a zero-size frame. lineSpacing and maxLine are read from XML attributes
 * and can be changed through setters that request a new layout. Every child must carry
 * MarginLayoutParams, which the layout-params overrides guarantee.
 */
package com.renlaria.jupiter.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 流式布局：子视图从左到右排列，一行放不下时换行。
 * lineSpacing 是行与行之间的间距，maxLine 限制最多显示的行数（0 表示不限制），超出的子视图不显示。
 * 子视图使用 MarginLayoutParams，外边距计入各自占用的宽高。
 */
public class FlowLayout extends ViewGroup {

    /**
     * Vertical gap in pixels between rows. It is never added above the first row or below the
     * last.
     */
    private int lineSpacing;

    /**
     * Highest number of rows to place. Zero or a negative value means no limit, because the checks
     * only apply when it is above 0.
     */
    private int maxLine;

    public FlowLayout(Context context) {
        this(context, null);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A missing lineSpacing or maxLine attribute falls back to 0, so by default rows touch and
        // their count is unlimited.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout, defStyleAttr, 0);
        lineSpacing = ta.getDimensionPixelSize(R.styleable.FlowLayout_lineSpacing, 0);
        maxLine = ta.getInt(R.styleable.FlowLayout_maxLine, 0);
        ta.recycle();
    }

    public int getLineSpacing() {
        return lineSpacing;
    }

    public void setLineSpacing(int lineSpacing) {
        this.lineSpacing = lineSpacing;
        // The spacing changes both the height and the child positions, so this needs a full
        // relayout and not just a redraw.
        relayoutToAlign();
    }

    public int getMaxLine() {
        return maxLine;
    }

    public void setMaxLine(int maxLine) {
        this.maxLine = maxLine;
        relayoutToAlign();
    }

    /**
     * 子视图增删或改动之后重新测量、排列，让各行重新对齐。
     */
    public void relayoutToAlign() {
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // With an UNSPECIFIED width the row width is unbounded, so every child goes on one row.
        int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : widthSize - getPaddingLeft() - getPaddingRight();

        int lineCount = 0;
        int lineWidth = 0;
        int lineHeight = 0;
        int usedWidth = 0;
        int usedHeight = 0;

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Children are measured against this view's own specs. measureChildWithMargins
            // subtracts the padding and the child's margins from them.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;

            // A new row starts for the first visible child, or when the child would overflow a row
            // that already holds something. A child wider than maxWidth still sits alone on its
            // own row. Example: maxWidth 300 and children 120, 120 and 120 wide give rows of 240
            // and 120.
            if (lineCount == 0 || (lineWidth > 0 && lineWidth + childWidth > maxWidth)) {
                // 新起一行
                if (maxLine > 0 && lineCount >= maxLine) {
                    // Once maxLine rows are full, the remaining children are neither measured nor
                    // counted in the size.
                    break;
                }
                if (lineCount > 0) {
                    // The previous row's height and one gap are added only when a later row opens,
                    // so the last row's height is added after the loop.
                    usedHeight += lineHeight + lineSpacing;
                }
                lineCount++;
                lineWidth = 0;
                lineHeight = 0;
            }
            lineWidth += childWidth;
            lineHeight = Math.max(lineHeight, childHeight);
            usedWidth = Math.max(usedWidth, lineWidth);
        }
        // Example: rows 40 and 50 high with lineSpacing 8 give 40 + 8 + 50 = 98 before padding.
        // With no visible children this adds 0.
        usedHeight += lineHeight;

        // EXACTLY takes the given width. Otherwise the width is the widest row plus padding,
        // capped below by the AT_MOST size.
        int width = widthMode == MeasureSpec.EXACTLY ? widthSize
                : usedWidth + getPaddingLeft() + getPaddingRight();
        if (widthMode == MeasureSpec.AT_MOST) {
            width = Math.min(width, widthSize);
        }
        int height = usedHeight + getPaddingTop() + getPaddingBottom();
        // resolveSize fits the content height to the height spec.
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Uses the same row-break rule as onMeasure, with the limit taken from the bounds this
        // view was given.
        int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int lineCount = 0;
        int lineWidth = 0;
        int lineHeight = 0;

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;

            if (lineCount == 0 || (lineWidth > 0 && lineWidth + childWidth > maxWidth)) {
                if (maxLine > 0 && lineCount >= maxLine) {
                    // 超出最大行数的子视图不显示
                    child.layout(0, 0, 0, 0);
                    // Every later child, GONE or not, also gets an empty frame at the top-left, so
                    // none keeps a position from an earlier layout.
                    for (int j = i + 1; j < getChildCount(); j++) {
                        getChildAt(j).layout(0, 0, 0, 0);
                    }
                    break;
                }
                if (lineCount > 0) {
                    // Top moves down by the finished row's tallest child plus the gap.
                    top += lineHeight + lineSpacing;
                }
                lineCount++;
                lineWidth = 0;
                lineHeight = 0;
            }
            // Children sit at the row's top plus their top margin. Shorter children are not
            // centred within a taller row.
            int childLeft = left + lineWidth + lp.leftMargin;
            int childTop = top + lp.topMargin;
            child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
            lineWidth += childWidth;
            lineHeight = Math.max(lineHeight, childHeight);
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Rejecting other params makes the framework convert them through generateLayoutParams, so
        // the casts to MarginLayoutParams in measure and layout hold.
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Used for children inflated from XML, so their layout_margin attributes are read.
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // Margins are kept when the source already has them. Plain params keep only width and
        // height.
        if (p instanceof MarginLayoutParams) {
            return new MarginLayoutParams((MarginLayoutParams) p);
        }
        return new MarginLayoutParams(p);
    }
}

/*
 * Draws a flat coloured rectangle under each visible RecyclerView child as a divider, as tall as
 * the divider drawable's intrinsic height. The same drawable is handed to the base
 * DividerItemDecoration through setDrawable, which sizes the item offsets. setDrawLastDivider
 * decides whether the final visible child also gets a line.
 */
package com.renlevik.mobile.kingkong.biz.view.divider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.renlevik.mobile.kingkong.R;
import com.renlevik.mobile.kingkong.biz.util.ResourceUtil;

public class MydividerDecoration extends DividerItemDecoration
{
    private Drawable dividerDrawable = null;

    private Paint dividerPaint;

    /**
     * When false, onDraw stops one child early, so no line is drawn under the last attached child.
     */
    private boolean drawLastDivider = false;

    public MydividerDecoration(Context context, int orientation)
    {
        super(context, orientation);
        dividerDrawable = ResourceUtil.getDrawable(R.drawable.divided_line);
        dividerPaint = new Paint();
        setDrawable(dividerDrawable);
        dividerPaint.setColor(ResourceUtil.getColor(R.color.divider_line));
    }

    public void setDrawLastDivider(boolean drawLastDivider)
    {
        this.drawLastDivider = drawLastDivider;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state)
    {
        final int childCount = parent.getChildCount();
        int count = childCount;
        // For example, with 5 attached children and drawLastDivider false, count becomes 4 and
        // children 0 to 3 get lines; with no children count becomes -1 and the loop never runs.
        if (!drawLastDivider)
        {
            count = childCount - 1;
        }
        for (int i = 0; i < count; i++)
        {
            final View child = parent.getChildAt(i);
            // The rectangle starts at the child's bottom edge and spans its width; dividerPaint's
            // colour fills it, not the drawable image.
            float top = child.getBottom();
            float bottom = top + dividerDrawable.getIntrinsicHeight();
            float left = child.getLeft();
            float right = child.getRight();
            c.drawRect(left, top, right, bottom, dividerPaint);
        }
    }
}

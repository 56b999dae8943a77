/*
 * Draws a horizontal line under each visible RecyclerView child in the divider_line colour, as
 * tall as the divider drawable's intrinsic height and as wide as the child. setAddLastLine decides
 * whether the last visible child also gets one.
 */
package com.renlevik.mobile.kingkong.biz.view.widget.divider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.renlevik.mobile.kingkong.R;
import com.renlevik.mobile.kingkong.biz.util.ResourceUtil;

//item之间的分隔线

public class MydividerDecoration extends DividerItemDecoration {

    private Drawable mDivider = null;

    private Paint dividerPaint;

    private boolean isAddLastLine = false;

    public MydividerDecoration(Context context, int orientation) {
        super(context, orientation);
        mDivider = ResourceUtil.getDrawable(R.drawable.divided_line);
        dividerPaint = new Paint();
        // Passed to the base class so its item offsets leave room for the line; onDraw does not
        // call super, so the base class never paints this drawable.
        setDrawable(mDivider);
        dividerPaint.setColor(ResourceUtil.getColor(R.color.divider_line));
    }

    public void setAddLastLine(boolean addLastLine) {
        isAddLastLine = addLastLine;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int count = parent.getChildCount();
        // With 5 children only 4 lines are drawn; with no children count becomes -1 and the loop
        // does nothing.
        if (!isAddLastLine) count--;
        for (int i = 0; i < count; i++) {
            View view = parent.getChildAt(i);
            float left = view.getBottom() ;
            float top = view.getBottom() + mDivider.getIntrinsicHeight();
            c.drawRect(view.getLeft(), left, view.getRight(), top, dividerPaint);
        }
    }

}

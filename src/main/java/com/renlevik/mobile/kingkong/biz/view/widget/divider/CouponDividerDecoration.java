/*
 * Draws a vertical strip for each visible RecyclerView child, just past its right edge and right
 * margin, spanning the list's padded height. The strip is painted with the divider drawable and
 * then covered by a rectangle in the coupon item colour over the same bounds. Both are drawn on
 * top of whatever the base DividerItemDecoration draws for the drawable passed to setDrawable.
 */
package com.renlevik.mobile.kingkong.biz.view.widget.divider;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.renlaria.jupiter.toolbox.ResourceUtil;
import com.renlevik.mobile.kingkong.R;

public class CouponDividerDecoration extends DividerItemDecoration {
    protected Paint paint = null;
    protected Drawable drawable = null;

    @SuppressLint("ResourceAsColor")
    public CouponDividerDecoration(Context context, int orientation) {
        super(context, orientation);

        // The same drawable is handed to the base class, which also uses it for item offsets and
        // its own divider pass.
        drawable = ResourceUtil.getDrawable(R.drawable.divided_line);
        paint = new Paint();
        setDrawable(drawable);
        paint.setColor(ResourceUtil.getColor(R.color.couponitem));
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        drawVertical(c, parent);
    }

    private void drawVertical(Canvas c, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getMeasuredHeight() - parent.getPaddingBottom();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int right = child.getRight();
            // Strip width comes from the drawable's intrinsic height: a child ending at x=300 with
            // rightMargin 10 and a 2 px drawable gets a strip from x=310 to x=312.
            final int left = right + params.rightMargin;
            final int lastLeft = left + drawable.getIntrinsicHeight();
            if (drawable != null) {
                drawable.setBounds(left, top, lastLeft, bottom);
                drawable.draw(c);
            }
            if (paint != null) {
                c.drawRect(left, top, lastLeft, bottom, paint);
            }
        }
    }

}

/*
 * A LinearLayout that, when horizontal, re-measures its children from last to first and sets its
 * width to the sum of their widths, capped at the width in the incoming spec. Height stays as the
 * normal LinearLayout measure set it, and vertical layouts are left unchanged.
 */
package com.renlevik.mobile.kingkong.biz.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 水平方向时，从右往左测量子元素，宽度取子元素宽度之和，但不超过可用宽度。
 */
public class RightGoFirstLinearlayout extends LinearLayout {

    public RightGoFirstLinearlayout(Context context) {
        super(context);
    }

    public RightGoFirstLinearlayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RightGoFirstLinearlayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
       if (getOrientation() == LinearLayout.HORIZONTAL) {
          // Every child gets this full width as its AT_MOST limit, not the space left after the
          // children already measured.
          int size =  View.MeasureSpec.getSize(widthMeasureSpec);
           int width = 0;
          for (int i = getChildCount()-1; i >= 0 ; i--){
            View child = getChildAt(i);
              // A height spec of 0 means UNSPECIFIED with size 0, so children measure at their
              // natural height.
              child.measure(MeasureSpec.makeMeasureSpec(size,
                    MeasureSpec.AT_MOST), 0);
                width +=  child.getMeasuredWidth();
          }
           // For example, an available width of 300 with child widths of 150, 100 and 120 sums to
           // 370, so the measured width becomes 300. If the children sum to 250, the width is 250.
           if (width <= size){
               setMeasuredDimension(width, getMeasuredHeight());
           } else {
               setMeasuredDimension(size, getMeasuredHeight());
           }
       }
    }


}

/*
 * Lets a RelativeLayout grow no taller than a pixel limit read from its maxHeight attribute.
 * Constructors given attributes read the limit through init, and onMeasure swaps the incoming
 * height spec for an AT_MOST spec of that limit; a limit of 0 leaves measuring unchanged.
 */
package com.renlaria.jupiter.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class MaxHeightRelativeLayout extends RelativeLayout {

    /**
     * 最大高度值,单位px
     */
    private int maxHeight = 0;

    /**
     * Built without attributes, so maxHeight stays 0 and no limit applies.
     */
    public MaxHeightRelativeLayout(Context context) {
        super(context);
        init(context, null);
    }

    public MaxHeightRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public MaxHeightRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightRelativeLayout);
            maxHeight = array.getDimensionPixelSize(R.styleable.MaxHeightRelativeLayout_maxHeight, 0);
            array.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With maxHeight 300, content needing 500px measures at 300px.
        super.onMeasure(widthMeasureSpec, maxHeight != 0 ? MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST) : heightMeasureSpec);
    }

}

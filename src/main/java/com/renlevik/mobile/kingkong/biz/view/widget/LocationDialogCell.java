/*
 * A vertical list cell built in code: a 16sp title above a 12sp subtitle, with 12dp padding on
 * every side. Callers set the public TextViews directly and attach the click listener to rootView,
 * which is the cell itself.
 */
package com.renlevik.mobile.kingkong.biz.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 定位选择弹窗中的一项：标题和副标题，rootView 接收点击。
 */
public class LocationDialogCell extends LinearLayout {

    public View rootView;
    public TextView titleTv;
    public TextView subTitleTv;

    public LocationDialogCell(Context context) {
        this(context, null);
    }

    public LocationDialogCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 12dp is converted to pixels with the screen density and truncated, for example 36 px at
        // density 3.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);
        rootView = this;

        titleTv = new TextView(context);
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        addView(titleTv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        subTitleTv = new TextView(context);
        subTitleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        subTitleTv.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams subParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // A third of the padding, for example 36 / 3 = 12 px at density 3, separates the subtitle
        // from the title.
        subParams.topMargin = padding / 3;
        addView(subTitleTv, subParams);
    }
}

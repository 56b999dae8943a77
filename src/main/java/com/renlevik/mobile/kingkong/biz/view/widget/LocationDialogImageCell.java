/*
 * A horizontal cell built in code: an icon on the left, then a vertical column holding a 16sp
 * title and a 12sp subtitle, with 12dp padding all round. Callers fill image, titleTv and
 * subTitleTv directly and put the click listener on rootView, which is the cell itself.
 */
package com.renlevik.mobile.kingkong.biz.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 定位选择弹窗中带图标的一项：左侧图标，右侧标题和副标题，rootView 接收点击。
 */
public class LocationDialogImageCell extends LinearLayout {

    public View rootView;
    public ImageView image;
    public TextView titleTv;
    public TextView subTitleTv;

    public LocationDialogImageCell(Context context) {
        this(context, null);
    }

    public LocationDialogImageCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 12dp in pixels, truncated to int. The same value is reused as the gap between the icon
        // and the text column.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);
        rootView = this;

        image = new ImageView(context);
        addView(image, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        LinearLayout textLayout = new LinearLayout(context);
        textLayout.setOrientation(VERTICAL);
        // Width 0 with weight 1 gives the text column all the width left after the icon and the
        // padding, so long titles wrap instead of pushing past the cell.
        LayoutParams textParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        textParams.leftMargin = padding;
        addView(textLayout, textParams);

        titleTv = new TextView(context);
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // The children are placed in textLayout, not in the cell, so the title and subtitle stack
        // vertically beside the icon.
        textLayout.addView(titleTv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        subTitleTv = new TextView(context);
        subTitleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        subTitleTv.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams subParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // A third of the padding, for example 12 px at density 3, separates the subtitle from the
        // title.
        subParams.topMargin = padding / 3;
        textLayout.addView(subTitleTv, subParams);
    }
}

/*
 * LinearLayoutManager subclass that only forwards its two constructors to the parent and adds no
 * behaviour of its own.
 */
package com.renlevik.mobile.kingkong.biz.view.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * 列表使用的线性布局管理器。
 */
public class BaseLinearLayoutManager extends LinearLayoutManager {

    public BaseLinearLayoutManager(Context context) {
        super(context);
    }

    public BaseLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}

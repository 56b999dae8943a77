package com.renlevik.mobile.kingkong.biz.view.adapter.listener;

import android.view.View;

/**
 * 列表条目点击回调，带条目的位置和数据。
 */
public interface OnItemClickListener<T> {
    void onItemClick(View view, int position, T t);
}

/*
 * Single-method callback that the list adapters call when an item's quantity is stepped up or
 * down.
 */
package com.renlevik.mobile.kingkong.biz.view.adapter.listener;

import android.view.View;

import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item.BaseItem;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.GaCommodityModel;

/**
 * 列表中加减商品数量的回调：count 为变化量（+1/-1），view 为触发的控件（可为 null）。
 */
public interface CartChangeListener {
    void onCartChange(BaseItem item, int count, View view, GaCommodityModel gaModel);
}

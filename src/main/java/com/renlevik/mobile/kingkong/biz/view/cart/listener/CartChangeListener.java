/*
 * Callback fired when the takeout cart's contents change.
 */
package com.renlevik.mobile.kingkong.biz.view.cart.listener;

import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.SkuVOModel;

/**
 * 外卖购物车内容变化的回调，newSkuModel 为本次变化的商品（清空等整体变化时为 null）。
 */
public interface CartChangeListener {
    void onCartChanged(SkuVOModel newSkuModel);
}

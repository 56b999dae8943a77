package com.renlevik.mobile.kingkong.biz.view.adapter.listener;

import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.CartVOModel;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.SpuVOModel;

/**
 * 外卖商品列表与购物车列表中条目操作的回调。
 * xy 为触发控件在屏幕上的位置（用于加购动画），可为 null。
 */
public interface OnItemActionListener {

    /**
     * 点击商品（加购或弹出规格选择）
     */
    void onSpuClick(SpuVOModel spuModel, int groupPosition, int[] xy);

    /**
     * 点击购物车中的条目
     */
    void onCartItemClick(CartVOModel cartVOModel, int groupPosition, int[] xy);

    /**
     * 商品数量变化，delta 为变化量
     */
    void onAmountChanged(SpuVOModel model, int delta, int[] xy);

    /**
     * 购物车条目数量变化，delta 为变化量
     */
    void onAmountChanged(CartVOModel model, int delta, int[] xy);
}

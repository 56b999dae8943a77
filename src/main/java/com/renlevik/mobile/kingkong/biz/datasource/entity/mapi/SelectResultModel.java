package com.renlevik.mobile.kingkong.biz.datasource.entity.mapi;

/**
 * <p>
 * {
 * "hasStore": 0,      //hasStore=0, 没有门店和货架信息，展示扫码提示     1 表示有门店和货架信息
 * "selectResult": 0   //selectResult=10, 商品体现在门店，显示堂食 ，  selectResult=20 商品体现在货架，显示自提
 * }
 */
public class SelectResultModel {
    /**
     * Values of selectResult: 10 shows dine-in for the shop and 20 shows self-pickup for the
     * shelf.
     */
    public static final int SELECT_TAB_SHOP = 10;
    public static final int SELECT_TAB_SHELF = 20;
    public int selectResult;
    public int hasStore;
}

/*
 * Result of a goods query: the scanResult code, the single item, shop info and the promotion tip.
 */
package com.renlevik.mobile.kingkong.biz.datasource.entity.mapi;

public class QueryGoodDetailModel {

    public int scanResult;

    public ListSingleItemVO singleItemVO;


    public ShopInfoModel ShopInfoVO;

    //商品促销信息
    public SkuCouponTipVO itemCouponTipVO;
}

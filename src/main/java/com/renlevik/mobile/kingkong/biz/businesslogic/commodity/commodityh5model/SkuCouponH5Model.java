/*
 * Per-SKU coupon input for the H5 side: the original price string, the unit count and the SKU id.
 */
package com.renlevik.mobile.kingkong.biz.businesslogic.commodity.commodityh5model;

/**
 * h5用于计算优惠券的sku数据model
 */
public class SkuCouponH5Model {

    public String skuOriginPrice;

    public int count;

    public int skuId;
}

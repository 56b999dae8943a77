/*
 * Per-SPU coupon input for the H5 side, filled from package wraps: the id, the original price
 * string and the unit count.
 */
package com.renlevik.mobile.kingkong.biz.businesslogic.commodity.commodityh5model;

public class SpuCouponH5Model {

    public int spuId;

    public String spuOriginPrice;

    public int count;
}

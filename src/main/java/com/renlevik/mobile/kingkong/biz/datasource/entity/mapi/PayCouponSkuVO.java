/*
 * A SKU id with its quantity in the payment.
 */
package com.renlevik.mobile.kingkong.biz.datasource.entity.mapi;

public class PayCouponSkuVO {
    public int skuId;
    public int skuCount;
}

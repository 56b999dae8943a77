/*
 * Coupon tip for a SKU; couponTipType is meant to match one of the two constants, and isEmpty is
 * true whenever singleItemVO is null, whatever the other fields hold.
 */
package com.renlevik.mobile.kingkong.biz.datasource.entity.mapi;

public class SkuCouponTipVO {

    /**
     * sku优惠券类型的唯一券
     */
    public static final int SKU_COUPON_TYPE_HAS = 10;
    /**
     * sku优惠券类型的没有优惠券
     */
    public static final int SKU_COUPON_TYPE_NO = 20;

    public int couponTipType;

    public String couponTip = null;

    public ListSingleItemVO singleItemVO;

    public int count;

    public boolean isEmpty() {
        return singleItemVO == null;
    }
}

/*
 * Coupon data holding its id, discount, usage limits and the products it applies to. The coupon
 * kind is read from the base record's couponType code.
 */
package com.renlevik.mobile.kingkong.biz.datasource.entity.mapi;

import java.util.ArrayList;

public class CouponItem {
    public int                                        couponId;
    public String                                     discountPrice;
    public HuiCouponBaseVO                            huiCouponBase;
    public ArrayList<Integer>                         skus;
    public ArrayList<PayCouponSkuGroupVO>             payCouponSkuGroups;
    public int                                        limitCount;
    public int                                        count;

    // 是否单品券
    public boolean isSingleCoupon() {
        // Both kind checks read huiCouponBase directly, so it must be set before either method is
        // called.
        return huiCouponBase.couponType == 10;
    }

    // 是否套餐券
    public boolean isPackageCoupon() {
        return huiCouponBase.couponType == 30;
    }

}

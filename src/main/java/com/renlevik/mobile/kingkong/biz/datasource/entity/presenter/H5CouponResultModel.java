/*
 * Carries a coupon result: a float discount price plus text fields for tips, coupons, tag and
 * error.
 */
package com.renlevik.mobile.kingkong.biz.datasource.entity.presenter;

public class H5CouponResultModel {
    public float discountPrice;
    public String tipsDiscountPrice;
    public String tips;
    public String coupons;
    public String orderCoupon;
    public String tag;//优惠券的标签
    public String errorMessage;

}

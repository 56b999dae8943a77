/*
 * Holds only a coupon id, as a public mutable int.
 */
package com.renlevik.mobile.kingkong.biz.datasource.entity.presenter;

/**
 * 优惠券
 */
public class CouponVo {

    public int couponId;

}

/*
 * Declares the two payloads a cart hands to the H5 page: coupon calculation data and submit data.
 */
package com.renlevik.mobile.kingkong.biz.businesslogic.cart;

import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.itemwrap.BaseItemWrap;

/**
 * 购物车数据提供者
 */

public interface CartDataProvider<T extends BaseItemWrap> {

    Object calculateCouponDataForH5();

    Object submitDataForH5();

}

/*
 * Groups SKU ids and counts under one goods tag for coupon payment.
 */
package com.renlevik.mobile.kingkong.biz.datasource.entity.mapi;

import java.util.ArrayList;

public class PayCouponSkuGroupVO {
    public String commoditySign;
    public ArrayList<PayCouponSkuVO> payCouponSkus;
}

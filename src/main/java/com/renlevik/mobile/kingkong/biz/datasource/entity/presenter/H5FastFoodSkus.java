/*
 * Pairs a commodity sign string with the CouponSku list chosen under one group.
 */
package com.renlevik.mobile.kingkong.biz.datasource.entity.presenter;

import java.util.ArrayList;

public class H5FastFoodSkus {
    /**代表此商品的唯一标识*/
    public String commoditySign;
    /*商品组下对应的可选商品列表*/
    public ArrayList<CouponSku> payCouponSkus;
}

package com.renlevik.mobile.kingkong.biz.datasource.entity.mapi;

/**
 * 外卖下单需要的条件，比如配送费（是、否）， 起送费
 */
public class TakeOutConditionVOModel {

    /**
     * 起送费
     */
    public String deliveryFee;

    /**
     * 餐盒费
     */
    public String packagePrice;

    /**
     * 配送费
     */
    public String deliveryPrice;
}

/*
 * Holds a single computed result, the maximum deducted quantity, kept as a string that stays null
 * until it is assigned.
 */
package com.renlevik.mobile.kingkong.biz.datasource.entity.mapi;

public class HuiMinusCountComputeVO {
    //============================计算结果===================================
    public String minusCount = null;   //惠的最大抵扣数量
    //============================计算结果===================================
}

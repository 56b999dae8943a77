/*
 * Holds a single computed result, the maximum deduction amount, kept as a string that stays null
 * until it is assigned.
 */
package com.renlevik.mobile.kingkong.biz.datasource.entity.mapi;

public class HuiMinusComputeVO {
    //============================计算结果===================================
    public String minusAmount = null; //惠的最大抵扣金额
    //============================计算结果===================================
}

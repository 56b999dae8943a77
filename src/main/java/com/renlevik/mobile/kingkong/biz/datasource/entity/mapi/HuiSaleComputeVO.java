package com.renlevik.mobile.kingkong.biz.datasource.entity.mapi;

/**
 * Holds one computed result; saleAmount is a string and stays null until filled.
 */
public class HuiSaleComputeVO {
    //============================计算结果===================================
    public String saleAmount = null; //最小行价格
    //============================计算结果===================================
}

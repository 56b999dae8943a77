/*
 * Pairs a threshold amount, kept as text, with a category tag.
 */
package com.renlevik.mobile.kingkong.biz.datasource.entity.mapi;

public class HuiClassSaleComputeVO {
    public String saleAmount = null;// 满金额
    public String classSign = null;// 分类标签
}

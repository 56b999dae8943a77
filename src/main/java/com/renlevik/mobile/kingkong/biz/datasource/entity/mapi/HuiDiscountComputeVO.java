/*
 * Holds a discount ratio as text, which stays null until set.
 */
package com.renlevik.mobile.kingkong.biz.datasource.entity.mapi;

public class HuiDiscountComputeVO {
    public String ratio = null;// 折扣
}

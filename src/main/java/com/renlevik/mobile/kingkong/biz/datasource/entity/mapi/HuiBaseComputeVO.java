/*
 * Describes how a coupon is computed: a computeType code plus separate slots for sale, class sale,
 * discount, threshold-minus and count-minus rules.
 */
package com.renlevik.mobile.kingkong.biz.datasource.entity.mapi;

public class HuiBaseComputeVO {
    public int computeType;//计算类型
    public HuiSaleComputeVO huiSaleCompute = null;
    public HuiClassSaleComputeVO huiClassSaleCompute = null;
    public HuiDiscountComputeVO huiDiscountCompute = null;//折扣
    public HuiMinusComputeVO huiMinusCompute = null;//满减
    public HuiMinusCountComputeVO huiMinusCountCompute = null;//满减件
}

/*
 * One point rule: reaching fullAmount in yuan earns pointScore points.
 */
package com.renlevik.mobile.kingkong.biz.datasource.entity.mapi;

public class OrderScore {
    //============================出参===================================
    public int pointScore = 0;  //循环节点下面的积分的值
    public double fullAmount = 0d;  //循环节点下面的满足金额，元
    //============================出参===================================
}

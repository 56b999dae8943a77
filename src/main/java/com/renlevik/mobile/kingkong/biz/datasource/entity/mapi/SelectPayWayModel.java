/*
 * Holds the balance, as a string, for the payment-method choice.
 */
package com.renlevik.mobile.kingkong.biz.datasource.entity.mapi;

/**
 * 支付方式结构
 */
public class SelectPayWayModel {
    public String balance;//余额
}

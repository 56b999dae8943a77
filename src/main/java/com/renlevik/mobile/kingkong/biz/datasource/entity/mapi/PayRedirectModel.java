package com.renlevik.mobile.kingkong.biz.datasource.entity.mapi;

/**
 * 支付宝/银联/微信等 合单/合单重新支付/单笔订单支付
 * <p>
 * "paychannel":"2",
 * "prepayOrderNo":"1516444904064"
 */

public class PayRedirectModel {
    public String url;
    public String jumpParams;
    /**
     * Held as an int, while the sample shows the quoted value "2".
     */
    public int paychannel;
    public String prepayOrderNo;
    /**
     * 0:全部成功 -1:非预期异常 -10:没有自己的账单 -20: 预付合单金额=0 1003:有相同的openid和prepayorderno 值为1:则表示是相同订单支付,不需要调jumpParams
     */
    public int resultCode;

    /**
     * 0: 用弹窗显示order_ip,并调用jump2sign
     * 1: 用弹窗显示order_ip,但不调用jump2sign
     */
    public int isJump2Sign;
}

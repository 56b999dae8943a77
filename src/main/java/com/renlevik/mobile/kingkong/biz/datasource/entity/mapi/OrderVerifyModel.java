/*
 * Verification result for an order: the verify code, the store's totals for today, page text and
 * layout style. The dialog texts are held as CharSequence, so styled text can be assigned to them.
 */
package com.renlevik.mobile.kingkong.biz.datasource.entity.mapi;

/**
 * 订单核销返回参数
 */

public class OrderVerifyModel {
    public String verifyCode = null; //订单核销码
    public int totalOrderCount = 0; //此门店今日累计订单数
    public String totalVerifyAmount = null; //此门店今日累计营业额
    public String verifyTitle = null; //核销页里者标题
    public String verifyDesc = null; //核销页里的描述
    public int verifyStyle = 0; //核销页里的样式，0表示左对齐，1表示居中
    public int storeId = 0; //门店ID
    public CharSequence dialogTitle = null; //弹窗标题文案
    public CharSequence dialogDesc = null; //弹窗描述文案
}

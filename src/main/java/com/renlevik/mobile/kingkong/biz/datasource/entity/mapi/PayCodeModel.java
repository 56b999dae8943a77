package com.renlevik.mobile.kingkong.biz.datasource.entity.mapi;

import java.util.List;

/**
 * <p>
 * "authCode": "<auth_code>",
 * "channels": [
 * <p>
 * <p>
 * ],
 * "createTime": 1530023987455,
 * "inValidTime": 1530024047455
 */
public class PayCodeModel {
    public String authCode; // 付款码
    public List<ChannelModel> channels; // 支付渠道信息JSON
    /**
     * Both times are epoch milliseconds; the sample gives a lifetime of 60,000 ms, or 60 s.
     */
    public long createTime; // 二维码生成时间
    public long inValidTime; // 二维码失效时间
}

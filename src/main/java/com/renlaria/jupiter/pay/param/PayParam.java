/*
 * Holds the seven WeChat pay fields the server returns, checks that none of them is empty, and
 * copies them into the WeChat SDK's PayReq.
 */
package com.renlaria.jupiter.pay.param;

import android.text.TextUtils;

import com.tencent.mm.opensdk.modelpay.PayReq;

/**
 * WeChat pay parameters as the server hands them out (appid, partnerid, prepayid, package,
 * noncestr, timestamp, sign).
 */
public class PayParam {

    public String appId;
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String sign;

    public PayParam(String appId, String partnerId, String prepayId, String packageValue, String nonceStr,
                    String timeStamp, String sign) {
        this.appId = appId;
        this.partnerId = partnerId;
        this.prepayId = prepayId;
        this.packageValue = packageValue;
        this.nonceStr = nonceStr;
        this.timeStamp = timeStamp;
        this.sign = sign;
    }

    /**
     * Every field is needed for a WeChat pay request; one empty field makes the whole set invalid.
     */
    public boolean isValid() {
        // TextUtils.isEmpty treats null and "" alike, so a missing field and a blank one both
        // fail; the && chain stops at the first empty field.
        return !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(partnerId) && !TextUtils.isEmpty(prepayId)
                && !TextUtils.isEmpty(packageValue) && !TextUtils.isEmpty(nonceStr)
                && !TextUtils.isEmpty(timeStamp) && !TextUtils.isEmpty(sign);
    }

    public PayReq toPayReq() {
        // Copies field for field without a check of its own, so callers that need a valid request
        // test isValid first. packageValue and timeStamp keep the SDK's field names.
        PayReq req = new PayReq();
        req.appId = appId;
        req.partnerId = partnerId;
        req.prepayId = prepayId;
        req.packageValue = packageValue;
        req.nonceStr = nonceStr;
        req.timeStamp = timeStamp;
        req.sign = sign;
        return req;
    }
}

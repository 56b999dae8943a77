/*
 * Verification status, texts and store id, with a nested ThirdPartyShareModel for sharing the
 * resulting code.
 */
package com.renlevik.mobile.kingkong.biz.datasource.entity.mapi;

/**
 * 兑换成功后生成的兑换码分享
 */
public class VerifyResultModel {

    public int verifyStatus;
    public String verifyTip;
    public String verifyDesc;
    public String shareTitle;
    public String shareDesc;
    public int storeId;
    public ThirdPartyShareModel shareRedeemCode;
}

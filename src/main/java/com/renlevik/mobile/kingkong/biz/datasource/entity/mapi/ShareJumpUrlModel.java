/*
 * Plain data holder for a share-permission result: an int type meant to match one of the TYPE_
 * constants, plus a jumpUrl string.
 */
package com.renlevik.mobile.kingkong.biz.datasource.entity.mapi;

public class ShareJumpUrlModel {

    /**
     * 不可用
     */
    public static final int TYPE_DISABLE = 0;

    /**
     * 可用
     */
    public static final int TYPE_CAN_SHARE = 10;

    /**
     * 店铺未营业
     */
    public static final int TYPE_NO_OPENED = 20;

    /**
     * 实名认证不通过
     */
    public static final int TYPE_NO_REAL_NAME = 30;

    /**
     * 支付宝小程序分享授权：0-不可用；10-开放；20-店铺未营业；30-实名认证不通过
     */
    public int type;

    /**
     * H5地址
     */
    public String jumpUrl;
}

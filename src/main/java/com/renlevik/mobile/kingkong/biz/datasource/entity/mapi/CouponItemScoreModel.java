/*
 * Holds title and subtitle text, a gaResourceId and a URL for one entry.
 */
package com.renlevik.mobile.kingkong.biz.datasource.entity.mapi;

public class CouponItemScoreModel {
    public CharSequence title;

    public int gaResourceId;

    public CharSequence subTitle;

    public String url;
}

/*
 * Collects the identifiers, list position and marketing-slot context that describe one commodity.
 */
package com.renlevik.mobile.kingkong.biz.datasource.entity.mapi;

public class GaCommodityModel {
    //商品所在来源
    public int source = 3;

    public String spuId;
    public int skuId;
    public int position;
    public String title;
    public String activityId;
    public String module;           // 营销位名
    public String elementId;        // 营销位模块元素Id
    public String eventId;  // 活动id
    public String eventSource; // 活动渠道
    public String merchId;
    public String pageSource;

    // 是否来自首页金刚区顶部广告栏商品详情
    public boolean fromHomeMenuTopBannerCommodityDetail = false;
}

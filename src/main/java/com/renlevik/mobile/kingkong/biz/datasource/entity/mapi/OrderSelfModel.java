/*
 * Counts a user's orders still waiting on a shelf at one shop, along with pickup status and a jump
 * URL.
 */
package com.renlevik.mobile.kingkong.biz.datasource.entity.mapi;

/**
 * 用户未出堂订单数量
 * <p>
 * 返回示例:{"shopId":123123,"shopName":"张三","shelfOrderCount":3,"userEndPhoneNum":"1234","selfPickUpStatus":1,"jumpUrl":""}
 */

public class OrderSelfModel {
    public int shopId;
    public String shopName;
    public int shelfOrderCount;
    public String userEndPhoneNum;
    public int selfPickUpStatus;
    public String jumpUrl;
}

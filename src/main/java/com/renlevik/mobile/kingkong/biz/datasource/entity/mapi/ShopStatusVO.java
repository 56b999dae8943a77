/*
 * Shop status code and description; the constants give codes 10, 20 and 30 for shopStatusCode.
 */
package com.renlevik.mobile.kingkong.biz.datasource.entity.mapi;

public class ShopStatusVO {
    public static final int STATUS_ONLINE = 10;
    public static final int STATUS_OFFLINE = 20;
    public static final int STATUE_CLOSE = 30;
    
    public int shopStatusCode;
    public String shopStatusDesc;
}

/*
 * Carries a business line's status code and text, with named codes for online, paused and closed.
 */
package com.renlevik.mobile.kingkong.biz.datasource.entity.mapi;

public class BizShopStatusVo {
    public static final int STATUE_CLOSE = 30; // 关店

    public static final int STATUS_ONLINE = 10; // 正常
    public static final int STATUS_OFFLINE = 20; // 暂停

    public int shopStatusCode = 0;// 业务线状态码
    public String shopStatusDesc = null;// 业务线状态描述

    /**
     * Only code 10 counts as online; paused (20), closed (30) and the default 0 all give false.
     */
    public boolean isOnline() {
        return shopStatusCode == STATUS_ONLINE;
    }
}

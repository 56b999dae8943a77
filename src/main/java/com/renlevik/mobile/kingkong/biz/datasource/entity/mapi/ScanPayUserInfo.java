package com.renlevik.mobile.kingkong.biz.datasource.entity.mapi;

/**
 * <p>
 * "credits": 0,
 * "memberType": 0,
 * "minimumCredits": 0,
 * "userId": 10000
 */
public class ScanPayUserInfo {
    /**
     * Each int field matches the sample key of the same name.
     */
    public int credits; // 用户积分信息
    public int memberType; // 用户会信息
    public int minimumCredits; // 用户最低可用积分信息
    public int userId; // 用户userId信息
}

package com.renlevik.mobile.kingkong.biz.datasource.entity.mapi;

/**
 * 个人中心用户信息模型
 */
public class UserVo {
    /**
     * Strings default to empty, not null; a sex of 0 matches neither 10 nor 20.
     */
    public String userHeadImg = "";//用户头像
    public String nickName = "";//用户昵称
    public String birthday = "";//用户生日
    public int sex = 0;//用户性别->10 男，20 女
    public String userPhone = "";//用户电话号码
}

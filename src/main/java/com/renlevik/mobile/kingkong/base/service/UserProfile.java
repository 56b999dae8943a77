/*
 * Holds the signed-in user's token, membership flag, points, ticket count, balance, a UserVo and a
 * message count, on top of BaseAccountModel. The annotated checks isValid and isMember are
 * computed from stored fields. They are excluded from fastjson in both directions, so only the
 * plain fields go into and come back from the stored json.
 */
package com.renlevik.mobile.kingkong.base.service;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.renlevik.mobile.kingkong.base.service.account.BaseAccountModel;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.UserVo;

/**
 * 登录用户信息，以json形式存放在sp中
 */
public class UserProfile extends BaseAccountModel {
    private String token;
    /**
     * 会员标识，1为会员
     */
    private int isMember;
    private int point;
    private int ticketCount;
    private String balance;
    private UserVo userVo;
    public int userMsgCount;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * 有token才是有效的登录信息
     */
    @JSONField(serialize = false, deserialize = false)
    public boolean isValid() {
        return !TextUtils.isEmpty(token);
    }

    public int getIsMember() {
        return isMember;
    }

    public void setIsMember(int isMember) {
        this.isMember = isMember;
    }

    @JSONField(serialize = false, deserialize = false)
    public boolean isMember() {
        return isMember == 1;
    }

    public int getPoint() {
        return point;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    public int getTicketCount() {
        return ticketCount;
    }

    public void setTicketCount(int ticketCount) {
        this.ticketCount = ticketCount;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public UserVo getUserVo() {
        return userVo;
    }

    public void setUserVo(UserVo userVo) {
        this.userVo = userVo;
    }
}

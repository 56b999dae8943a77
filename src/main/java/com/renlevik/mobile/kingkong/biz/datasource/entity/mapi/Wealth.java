/*
 * Account balances held as strings: balance, points, ticket tag and ticket count.
 */
package com.renlevik.mobile.kingkong.biz.datasource.entity.mapi;

public class Wealth {

    public String balance;//余额
    public String point;//积分
    public String ticketTag;//富友券标识
    public String ticketCount;//有价券张数
}

/*
 * Holds the user's membership flag as an int.
 */
package com.renlevik.mobile.kingkong.biz.datasource.entity.mapi;

public class Member {
    public int isMember;
}

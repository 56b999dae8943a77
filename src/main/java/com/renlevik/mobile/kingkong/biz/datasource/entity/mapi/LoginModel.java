/*
 * Holds the token returned by a login call.
 */
package com.renlevik.mobile.kingkong.biz.datasource.entity.mapi;

public class LoginModel {
    public String token;
    }

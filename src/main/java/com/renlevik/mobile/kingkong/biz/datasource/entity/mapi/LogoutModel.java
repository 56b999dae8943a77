/*
 * Carries the status code and message that a logout call returns.
 */
package com.renlevik.mobile.kingkong.biz.datasource.entity.mapi;

/**
 * {"statusCode":0,"message":"登出成功"}
 */

public class LogoutModel {
    public int statusCode;
    public String message;
}

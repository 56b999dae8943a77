/*
 * Wraps one configuration string, which stays null until a value is assigned.
 */
package com.renlevik.mobile.kingkong.biz.datasource.entity.mapi;

public class AppConfig {
    public String config = null;
}

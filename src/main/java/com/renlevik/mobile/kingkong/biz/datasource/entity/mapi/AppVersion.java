/*
 * Holds a single config string, null until it is assigned.
 */
package com.renlevik.mobile.kingkong.biz.datasource.entity.mapi;

public class AppVersion {

    public String config = null;
   
}

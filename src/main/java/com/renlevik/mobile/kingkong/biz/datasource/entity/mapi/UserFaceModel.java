/*
 * Holds one avatar URL string, null until assigned.
 */
package com.renlevik.mobile.kingkong.biz.datasource.entity.mapi;

/**
 * 头像
 */
public class UserFaceModel {

    public String faceUrl = null;
}

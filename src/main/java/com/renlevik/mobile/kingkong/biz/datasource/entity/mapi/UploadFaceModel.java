/*
 * Upload result with a protected code and message, defaulting to zero and null.
 */
package com.renlevik.mobile.kingkong.biz.datasource.entity.mapi;

/**
 * 上传头像
 */
public class UploadFaceModel {

    protected int code = 0;
    protected String errMsg = null;
}

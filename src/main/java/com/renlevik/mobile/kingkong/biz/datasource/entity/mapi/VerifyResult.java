/*
 * Verification outcome: code is meant to match one of the four constants, and imgBase64 carries a
 * picture code when one is returned.
 */
package com.renlevik.mobile.kingkong.biz.datasource.entity.mapi;

public class VerifyResult {

    public static final int FAIL = 0;
    public static final int SUCCESS = 1;
    public static final int NEED_IMG_CODE = -11;
    public static final int IMG_CODE_ERROR = -12;

    /**
     * 验证码返回的错误码
     */
    public int code;

    /**
     * 错误时候返回的图片验证码
     */
    public String imgBase64;
}

/*
 * Holds one error for Response.ErrorListener. JupiterRequest either builds it locally from the
 * negative constants through build, or fills it from a server error body whose JSON keys match the
 * public field names.
 */
package com.renlaria.jupiter.mapi.entity;

public class ErrorMsg {

    public static final int ERROR_CODE_DEFAULT = -1000;

    public static final int ERROR_CODE_DECRYPT = -100;

    public static final int ERROR_CODE_DATA_ERROR = -101;

    public static final int ERROR_CODE_NETWORK = -200;

    public static final int ERROR_CODE_TIMEOUT = -201;

    public static final int ERROR_CODE_NO_CONNECTION = -202;

    public static final int ERROR_CODE_NO_INPUT = -203;

    public int flag;

    public int statusCode;

    public int icon;

    public String title;

    public String content;

    public String data;

    public static ErrorMsg build(int statusCode, String content) {
        ErrorMsg error = new ErrorMsg();
        error.statusCode = statusCode;
        error.content = content;
        return error;
    }

    /**
     * True only for -200; the timeout, no-connection and other codes give false.
     */
    public static boolean isNetworkError(ErrorMsg error) {
        return error.statusCode == ERROR_CODE_NETWORK;
    }
}

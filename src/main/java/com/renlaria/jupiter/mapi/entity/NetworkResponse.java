/*
 * Immutable result of one HTTP exchange: the status, the body bytes, the headers and the 304 flag.
 * Network builds it, and HttpHeaderUtil reads it to build cache entries.
 */
package com.renlaria.jupiter.mapi.entity;

import java.util.Collections;
import java.util.Map;

/**
 * 网络响应: 状态码, 原始响应体和响应头
 */
public class NetworkResponse {

    /** HTTP 状态码 */
    public final int statusCode;

    /** 原始响应体 */
    public final byte[] data;

    /** 响应头, 不为null */
    public final Map<String, String> headers;

    /** 服务器返回 304, 数据未改变 */
    public final boolean notModified;

    public NetworkResponse(int statusCode, byte[] data, Map<String, String> headers, boolean notModified) {
        this.statusCode = statusCode;
        this.data = data;
        // Null headers become an empty map, so readers never need to check for null.
        this.headers = headers == null ? Collections.<String, String>emptyMap() : headers;
        this.notModified = notModified;
    }

    public NetworkResponse(byte[] data) {
        this(200, data, null, false);
    }
}

package com.renlaria.jupiter.mapi.c;

import com.renlaria.jupiter.mapi.entity.Request;

import org.apache.http.HttpResponse;

import java.io.IOException;
import java.util.Map;

/**
 * 底层HTTP发送者: 发出一个请求, 返回状态行(StatusLine), 响应头和完整读入内存的响应体.
 */
public interface ConnectionHandler {

    /**
     * @param additionalHeaders 除request.getHeaders()外一并发送的请求头
     */
    HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders) throws IOException;
}

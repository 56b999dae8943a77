/*
 * Failure to turn a response body into a result; Request.deliverError reports it as a data error.
 */
package com.renlaria.jupiter.mapi.error;

import com.renlaria.jupiter.mapi.entity.NetworkResponse;

/**
 * 响应数据无法解析
 */
public class ParseError extends NetworkError {

    public ParseError(NetworkResponse response) {
        super(response);
    }

    public ParseError(Throwable cause) {
        super(cause);
    }
}

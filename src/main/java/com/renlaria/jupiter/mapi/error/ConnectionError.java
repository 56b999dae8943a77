/*
 * Failure with no usable answer; Network wraps a timeout or connection exception in it.
 */
package com.renlaria.jupiter.mapi.error;

/**
 * 无法连接服务器或连接超时
 */
public class ConnectionError extends NetworkError {

    public ConnectionError() {
    }

    public ConnectionError(Throwable cause) {
        super(cause);
    }
}

/*
 * Holds the outcome of one download as a status code plus, for a failed read or write, the
 * IOException behind it.
 */
package com.renlaria.jupiter.butterfly;

import java.io.IOException;

/**
 * 下载结果: 200 成功, -200 MD5校验失败, -100 IO异常(exception 为其原因)
 */
public class DownloadResponse {

    private int statusCode;

    private IOException exception;

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public IOException getException() {
        return exception;
    }

    public void setException(IOException exception) {
        this.exception = exception;
    }

    /**
     * Any code other than 200 reads as failure, including the default 0 of an instance whose
     * status was never set.
     */
    public boolean isSuccess() {
        return statusCode == 200;
    }
}

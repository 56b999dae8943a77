/*
 * Generic holder for the MAPI reply envelope, with plain getters and setters. A reply fills either
 * data, for a single object, or dataList, for an array. Whichever one is not set stays null.
 */
package com.renlaria.jupiter.mapi.entity;

import java.util.List;

/**
 * MAPI 响应信封: {statusCode, message, data}. data 为对象时放在 data, 为数组时放在 dataList.
 */
public class JupiterResponse<R> {

    private int statusCode;

    private String message;

    private R data;

    private List<R> dataList;

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public R getData() {
        return data;
    }

    public void setData(R data) {
        this.data = data;
    }

    public List<R> getDataList() {
        return dataList;
    }

    public void setDataList(List<R> dataList) {
        this.dataList = dataList;
    }
}

/*
 * Receives each dispatched request's parsed response or error for delivery; NetworkDispatcher
 * posts through the two-argument postResponse and through postError.
 */
package com.renlaria.jupiter.mapi;

import com.renlaria.jupiter.mapi.error.NetworkError;
import com.renlaria.jupiter.mapi.entity.Request;
import com.renlaria.jupiter.mapi.entity.Response;

/**
 * 后台分发请求独享接口
 *
 */
public interface ResponseDelivery {

    public void postResponse(Request<?> request, Response<?> response);

        public void postResponse(Request<?> request, Response<?> response, Runnable runnable);

    public void postError(Request<?> request, NetworkError error);
}

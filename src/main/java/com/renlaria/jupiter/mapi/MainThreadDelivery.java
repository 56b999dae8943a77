/*
 * Hands results from network threads to a Handler, by default the main looper's, where each
 * request gets its response or error and is then finished. Both post methods wrap the result in a
 * DeliveryRunnable; postError first turns the error into an error Response, so both paths share
 * one run method.
 */
package com.renlaria.jupiter.mapi;

import android.os.Handler;
import android.os.Looper;

import com.renlaria.jupiter.mapi.entity.Request;
import com.renlaria.jupiter.mapi.entity.Response;
import com.renlaria.jupiter.mapi.error.NetworkError;

/**
 * 在主线程分发响应和错误
 */
public class MainThreadDelivery implements ResponseDelivery {

    private final Handler handler;

    public MainThreadDelivery() {
        this(new Handler(Looper.getMainLooper()));
    }

    public MainThreadDelivery(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void postResponse(Request<?> request, Response<?> response) {
        postResponse(request, response, null);
    }

    @Override
    public void postResponse(Request<?> request, Response<?> response, Runnable runnable) {
        // Only the response path marks the request delivered; postError does not.
        request.markDelivered();
        request.addMarker("post-response");
        handler.post(new DeliveryRunnable(request, response, runnable));
    }

    @Override
    public void postError(Request<?> request, NetworkError error) {
        request.addMarker("post-error");
        Response<?> response = Response.error(error);
        handler.post(new DeliveryRunnable(request, response, null));
    }

    private static class DeliveryRunnable implements Runnable {
        private final Request request;
        private final Response response;
        private final Runnable runnable;

        DeliveryRunnable(Request<?> request, Response<?> response, Runnable runnable) {
            this.request = request;
            this.response = response;
            this.runnable = runnable;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void run() {
            // A request cancelled while its answer was on the way is finished without delivery.
            if (request.isCanceled()) {
                request.finish("canceled-at-delivery");
                return;
            }

            if (response.isSuccess()) {
                request.deliverResponse(response.result);
            } else {
                request.deliverError(response.error);
            }

            // An intermediate response leaves the request open so a later, final response can
            // still be delivered to it; only a final one finishes it.
            if (response.intermediate) {
                request.addMarker("intermediate-response");
            } else {
                request.finish("done");
            }

            // The extra runnable runs after delivery, also for intermediate responses, but not for
            // a request cancelled before delivery.
            if (runnable != null) {
                runnable.run();
            }
        }
    }
}

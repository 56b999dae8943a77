/*
 * Times a delegate ConnectionHandler and reports each answered request to onResponse, which
 * subclasses override, then returns the delegate's response.
 */
package com.renlaria.jupiter.mapi.c;

import android.os.SystemClock;

import com.renlaria.jupiter.mapi.entity.Request;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.util.Map;

/**
 * 包装另一个ConnectionHandler, 每个得到响应的请求完成后回调onResponse(耗时, 请求, 响应体, 状态行).
 */
public class ConnectionWrapper implements ConnectionHandler {

    protected ConnectionHandler handler;

    public ConnectionWrapper(ConnectionHandler handler) {
        this.handler = handler;
    }

    @Override
    public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders) throws IOException {
        long start = SystemClock.elapsedRealtime();
        // Only the delegate call is timed; if it throws, the exception passes through and
        // onResponse is not called.
        HttpResponse response = handler.performRequest(request, additionalHeaders);
        long elapsed = SystemClock.elapsedRealtime() - start;
        byte[] body = null;
        HttpEntity entity = response.getEntity();
        if (entity != null) {
            // Reading the body here means onResponse gets the whole body; it is null when the
            // response has no entity.
            body = EntityUtils.toByteArray(entity);
            if (!entity.isRepeatable()) {
                // The body was consumed here; hand the same bytes on.
                response.setEntity(new ByteArrayEntity(body));
            }
        }
        onResponse(elapsed, request, body, response.getStatusLine());
        return response;
    }

    /**
     * 请求得到响应后调用, 默认不做处理
     */
    public void onResponse(long elapsedMs, Request<?> request, byte[] body, org.apache.http.StatusLine statusLine) {
    }
}

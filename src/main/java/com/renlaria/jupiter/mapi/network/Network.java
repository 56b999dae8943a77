/*
 * Runs one request through the ConnectionHandler in a loop, one pass per attempt, and turns the
 * answer into a NetworkResponse or a NetworkError. Headers are copied into a case-insensitive map,
 * and a 304 returns early with no body. A non-2xx status is routed through the IOException
 * handler, so it leaves with the answer attached. A socket timeout asks the request's retry policy
 * and loops again if that call returns; every other failure ends the call.
 */
package com.renlaria.jupiter.mapi.network;

import com.renlaria.jupiter.mapi.c.ConnectionHandler;
import com.renlaria.jupiter.mapi.entity.NetworkResponse;
import com.renlaria.jupiter.mapi.entity.Request;
import com.renlaria.jupiter.mapi.error.AuthError;
import com.renlaria.jupiter.mapi.error.ConnectionError;
import com.renlaria.jupiter.mapi.error.NetworkError;
import com.renlaria.jupiter.toolbox.c.Logger;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Map;
import java.util.TreeMap;

/**
 * 通过ConnectionHandler执行请求, 把结果转为NetworkResponse或NetworkError
 * <p/>
 * 2xx: NetworkResponse; 304: notModified; 401/403: AuthError; 其他状态: 带响应的NetworkError;
 * 超时按请求的重试策略重试; 无法连接: ConnectionError.
 */
public class Network {

    private static final String TAG = "Network";

    private final ConnectionHandler connection;

    public Network(ConnectionHandler connection) {
        this.connection = connection;
    }

    public NetworkResponse performRequest(Request<?> request, Map<String, String> extraHeaders) throws NetworkError {
        while (true) {
            HttpResponse httpResponse = null;
            byte[] responseContents = null;
            // Case-insensitive, so "content-type" and "Content-Type" find the same header in later
            // lookups.
            Map<String, String> responseHeaders = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            try {
                httpResponse = connection.performRequest(request, extraHeaders);
                int statusCode = httpResponse.getStatusLine().getStatusCode();
                for (Header header : httpResponse.getAllHeaders()) {
                    responseHeaders.put(header.getName(), header.getValue());
                }
                if (statusCode == 304) {
                    // No body is read for a 304: data stays null and notModified is true.
                    return new NetworkResponse(statusCode, null, responseHeaders, true);
                }
                HttpEntity entity = httpResponse.getEntity();
                // A missing entity becomes an empty array rather than null.
                responseContents = entity != null ? EntityUtils.toByteArray(entity) : new byte[0];
                if (statusCode < 200 || statusCode > 299) {
                    // Thrown so that it reaches the IOException handler below with httpResponse
                    // already set; the resulting error then carries the status, body and headers.
                    throw new IOException("Unexpected response code " + statusCode + " for " + request.getUrl());
                }
                return new NetworkResponse(statusCode, responseContents, responseHeaders, false);
            } catch (SocketTimeoutException e) {
                request.addMarker("socket-timeout");
                attemptRetryOnException(request, new ConnectionError(e));
            } catch (IOException e) {
                // If no answer has arrived yet, the send or the connect itself failed.
                if (httpResponse == null) {
                    Logger.error(TAG, "No connection for " + request.getUrl() + ": " + e);
                    throw new ConnectionError(e);
                }
                // A failure while reading the body of a 2xx answer also lands here, leaving
                // responseContents null and keeping the status as the server sent it.
                int statusCode = httpResponse.getStatusLine().getStatusCode();
                Logger.error(TAG, "Unexpected response code " + statusCode + " for " + request.getUrl());
                NetworkResponse networkResponse = new NetworkResponse(statusCode, responseContents, responseHeaders, false);
                if (statusCode == 401 || statusCode == 403) {
                    throw new AuthError(networkResponse);
                }
                throw new NetworkError(networkResponse);
            }
        }
    }

    /**
     * 重试策略允许时返回以重试, 否则抛出错误
     */
    private static void attemptRetryOnException(Request<?> request, NetworkError exception) throws NetworkError {
        // Read before onFailure so that the marker shows the timeout of the attempt that failed.
        // If onFailure throws, that error leaves performRequest; otherwise the loop sends the
        // request again.
        int oldTimeout = request.getTimeoutMs();
        request.getRetryPolicy().onFailure(exception);
        request.addMarker("retry [timeout=" + oldTimeout + "]");
    }
}

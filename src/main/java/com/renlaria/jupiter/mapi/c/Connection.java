/*
 * Sends one request over HttpURLConnection and turns the answer into an Apache HttpResponse whose
 * body is fully read into memory before the connection is closed. performRequest rewrites the URL
 * when a handler is set, merges headers, opens the connection with the request's timeout and
 * writes any POST body. It then copies the status, body and headers into the response. HostRouter
 * is one UrlHandler: it passes only URLs for its own host to the Interceptor.
 */
package com.renlaria.jupiter.mapi.c;

import android.net.Uri;
import android.text.TextUtils;

import com.renlaria.jupiter.mapi.entity.Request;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.StatusLine;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 基于HttpURLConnection的发送者
 * <p/>
 * handler 非空时, 请求地址先交给它改写 (例如 HostRouter 把某个域名的请求经 interceptor 换到更快的IP).
 */
public class Connection implements ConnectionHandler {

    /** 请求地址的改写者, 为null时按原地址发送 */
    protected UrlHandler handler;

    /** 提供替换后的地址 */
    protected Interceptor interceptor;

    @Override
    public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders) throws IOException {
        String url = request.getUrl();
        if (handler != null) {
            url = handler.handle(url, interceptor);
        }
        // Extra headers are put after the request's own, so on a duplicate name the
        // additionalHeaders value is sent.
        HashMap<String, String> map = new HashMap<>();
        map.putAll(request.getHeaders());
        if (additionalHeaders != null) {
            map.putAll(additionalHeaders);
        }

        HttpURLConnection connection = openConnection(new URL(url), request);
        try {
            // Setup comes before the request properties and method, and the body is written last,
            // because once the output stream is opened the headers can no longer be changed.
            prepareConnection(connection);
            // Request headers go last, so a header the request carries (e.g. Host) wins.
            for (Map.Entry<String, String> header : map.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            setConnectionParametersForRequest(connection, request);

            // getResponseCode sends the request if it is not already sent and blocks until the
            // status line is read or the read timeout fires.
            int responseCode = connection.getResponseCode();
            if (responseCode == -1) {
                throw new IOException("Could not retrieve response code from HttpUrlConnection.");
            }
            // The protocol version is always recorded as HTTP/1.1, not read from the server.
            StatusLine responseStatus = new BasicStatusLine(new ProtocolVersion("HTTP", 1, 1),
                    responseCode, connection.getResponseMessage());
            BasicHttpResponse response = new BasicHttpResponse(responseStatus);
            if (hasResponseBody(request.getMethod(), responseCode)) {
                response.setEntity(entityFromConnection(connection));
            }
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                // HttpURLConnection reports the status line under a null key, which is skipped;
                // for a repeated header only its first value is kept.
                if (header.getKey() != null && header.getValue() != null && !header.getValue().isEmpty()) {
                    response.addHeader(new BasicHeader(header.getKey(), header.getValue().get(0)));
                }
            }
            return response;
        } finally {
            // The body is already read into memory.
            connection.disconnect();
        }
    }

    protected HttpURLConnection openConnection(URL url, Request<?> request) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // The same timeout bounds both connecting and each read.
        int timeoutMs = request.getTimeoutMs();
        connection.setConnectTimeout(timeoutMs);
        connection.setReadTimeout(timeoutMs);
        return connection;
    }

    /**
     * 发送前配置连接, 子类可追加设置
     */
    protected void prepareConnection(HttpURLConnection urlConnection) {
        urlConnection.setUseCaches(false);
        urlConnection.setDoInput(true);
        // Redirects that HttpURLConnection can follow are handled inside it rather than returned
        // as 3xx responses.
        urlConnection.setInstanceFollowRedirects(true);
    }

    private static void setConnectionParametersForRequest(HttpURLConnection connection, Request<?> request) throws IOException {
        // Any method other than POST is sent as GET; a POST whose getBody is null is sent with no
        // body and no Content-Type.
        if (request.getMethod() == Request.POST) {
            connection.setRequestMethod("POST");
            byte[] body = request.getBody();
            if (body != null) {
                connection.setDoOutput(true);
                connection.addRequestProperty("Content-Type", request.getBodyContentType());
                DataOutputStream out = new DataOutputStream(connection.getOutputStream());
                out.write(body);
                out.close();
            }
        } else {
            connection.setRequestMethod("GET");
        }
    }

    private static boolean hasResponseBody(int requestMethod, int responseCode) {
        // Informational 1xx, 204 and 304 answers carry no body, so the response gets no entity; a
        // 200 or 404 gets one.
        return !(100 <= responseCode && responseCode < 200)
                && responseCode != HttpURLConnection.HTTP_NO_CONTENT
                && responseCode != HttpURLConnection.HTTP_NOT_MODIFIED;
    }

    /**
     * 读入完整响应体; 错误状态时读错误流
     */
    private static HttpEntity entityFromConnection(HttpURLConnection connection) throws IOException {
        InputStream inputStream;
        try {
            // getInputStream throws for error statuses, so the error stream is read instead; with
            // no error stream, a status of 400 or more yields an empty body and anything else
            // rethrows the original exception.
            inputStream = connection.getInputStream();
        } catch (IOException ioe) {
            inputStream = connection.getErrorStream();
            if (inputStream == null) {
                if (connection.getResponseCode() >= 400) {
                    return new ByteArrayEntity(new byte[0]);
                }
                throw ioe;
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[4096];
            int count;
            while ((count = inputStream.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
        } finally {
            inputStream.close();
        }
        ByteArrayEntity entity = new ByteArrayEntity(bytes.toByteArray());
        entity.setContentType(connection.getContentType());
        entity.setContentEncoding(connection.getContentEncoding());
        return entity;
    }

    /**
     * 改写请求地址
     */
    public interface UrlHandler {
        String handle(String url, Interceptor interceptor);
    }

    /**
     * 把发往host的请求交给interceptor换地址, 其他请求不变
     */
    public static class HostRouter implements UrlHandler {

        private final String host;

        public HostRouter(String host) {
            this.host = host;
        }

        public String getHost() {
            return host;
        }

        @Override
        public String handle(String url, Interceptor interceptor) {
            // Without an interceptor, a host or a URL, nothing is rewritten.
            if (interceptor == null || TextUtils.isEmpty(host) || TextUtils.isEmpty(url)) {
                return url;
            }
            // The host compare ignores case, and a URL with no parsable host gives null, which
            // never matches.
            return host.equalsIgnoreCase(Uri.parse(url).getHost()) ? interceptor.replaceHost(url) : url;
        }
    }

    /**
     * 提供请求的新地址
     */
    public interface Interceptor {
        String replaceHost(String url);
    }
}

/*
 * Base of every request: it holds the method, URL, error listener, tag and flags, and leaves
 * parsing and delivery of T to subclasses. Network hands the request to the connection and
 * consults its retry policy on timeouts. After an answer, the subclass's parseNetworkResponse
 * turns the bytes into a Response, and then deliverResponse or deliverError reports the outcome.
 * The owning RequestQueue is set through setRequestQueue and is told by finish when the request is
 * done. cancel only sets a flag, which other code has to check through isCanceled.
 */
package com.renlaria.jupiter.mapi.entity;

import android.net.Uri;
import android.text.TextUtils;

import com.renlaria.jupiter.mapi.JupiterVolley;
import com.renlaria.jupiter.mapi.RequestQueue;
import com.renlaria.jupiter.mapi.d.DefaultRetryPolicy;
import com.renlaria.jupiter.mapi.d.RetryPolicy;
import com.renlaria.jupiter.mapi.error.NetworkError;
import com.renlaria.jupiter.mapi.error.ParseError;
import com.renlaria.jupiter.toolbox.c.Logger;

import java.util.Collections;
import java.util.Map;

/**
 * 网络请求基类
 * <p/>
 * method: 0 GET, 1 POST. 子类负责把网络响应解析为T (parseNetworkResponse) 并分发 (deliverResponse).
 */
public abstract class Request<T> {

    private static final String TAG = "Request";

    public static final int GET = 0;

    public static final int POST = 1;

    private final int mMethod;

    private String mUrl;

    private final int mDefaultTrafficStatsTag;

    private final Response.ErrorListener mErrorListener;

    private Object mTag;

    private RequestQueue mRequestQueue;

    private boolean mShouldCache = true;

    /**
     * Declared volatile, so a cancel made on one thread is seen by isCanceled on another.
     */
    private volatile boolean mCanceled = false;

    private boolean mResponseDelivered = false;

    private RetryPolicy mRetryPolicy;

    public Request(int method, String url, Response.ErrorListener listener) {
        mMethod = method;
        mUrl = url;
        mErrorListener = listener;
        // Computed once from the URL given here; a later setUrl does not change it.
        mDefaultTrafficStatsTag = findDefaultTrafficStatsTag(url);
    }

    public int getMethod() {
        return mMethod;
    }

    public String getUrl() {
        return mUrl;
    }

    /**
     * 拦截器(如MockConfig)在请求发出前可改写地址
     */
    public void setUrl(String url) {
        mUrl = url;
    }

    public Request<?> setTag(Object tag) {
        mTag = tag;
        return this;
    }

    public Object getTag() {
        return mTag;
    }

    public Response.ErrorListener getErrorListener() {
        return mErrorListener;
    }

    public int getTrafficStatsTag() {
        return mDefaultTrafficStatsTag;
    }

    /**
     * Uses the hashCode of the host, so every URL on the same host gets the same tag; an empty
     * URL, or one without a host, gives 0.
     */
    private static int findDefaultTrafficStatsTag(String url) {
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            if (uri != null) {
                String host = uri.getHost();
                if (host != null) {
                    return host.hashCode();
                }
            }
        }
        return 0;
    }

    public void setRequestQueue(RequestQueue requestQueue) {
        mRequestQueue = requestQueue;
    }

    /**
     * 记录请求执行到的阶段, 仅调试时输出
     */
    public void addMarker(String tag) {
        if (JupiterVolley.debugEnabled) {
            Logger.debug(TAG, tag + " " + mUrl);
        }
    }

    /**
     * 请求结束, 从队列中移除
     */
    public void finish(final String tag) {
        // Without a queue, as before setRequestQueue has been called, only the marker is logged.
        if (mRequestQueue != null) {
            mRequestQueue.finish(this);
        }
        addMarker(tag);
    }

    public void cancel() {
        mCanceled = true;
    }

    public boolean isCanceled() {
        return mCanceled;
    }

    public Map<String, String> getHeaders() {
        return Collections.emptyMap();
    }

    public String getBodyContentType() {
        return "application/x-www-form-urlencoded; charset=UTF-8";
    }

    public byte[] getBody() {
        return null;
    }

    public final Request<?> setShouldCache(boolean shouldCache) {
        mShouldCache = shouldCache;
        return this;
    }

    public final boolean shouldCache() {
        return mShouldCache;
    }

    public String getCacheKey() {
        // Built from the method number, a colon and the URL, so a GET key starts with "0:" and a
        // POST key with "1:"; the two never share a cache entry.
        return mMethod + ":" + mUrl;
    }

    protected RetryPolicy createRetryPolicy() {
        return new DefaultRetryPolicy();
    }

    public RetryPolicy getRetryPolicy() {
        // Created lazily on first use and then kept, so the same policy object serves every
        // attempt of this request.
        if (mRetryPolicy == null) {
            mRetryPolicy = createRetryPolicy();
        }
        return mRetryPolicy;
    }

    /**
     * 本次请求的超时, 毫秒 (由重试策略给出, 每次重试后增长)
     */
    public final int getTimeoutMs() {
        return getRetryPolicy().getDelay();
    }

    public void markDelivered() {
        mResponseDelivered = true;
    }

    public boolean hasHadResponseDelivered() {
        return mResponseDelivered;
    }

    public abstract Response<T> parseNetworkResponse(NetworkResponse response);

    /**
     * 子类可替换网络错误, 默认原样返回
     */
    public NetworkError parseNetworkError(NetworkError networkError) {
        return networkError;
    }

    public abstract void deliverResponse(T response);

    /**
     * 默认把错误转为ErrorMsg交给ErrorListener
     */
    public void deliverError(NetworkError error) {
        if (mErrorListener == null) {
            return;
        }
        // Only a ParseError maps to the data error. AuthError, ConnectionError and any other
        // NetworkError all map to the network error.
        if (error instanceof ParseError) {
            mErrorListener.onErrorResponse(ErrorMsg.build(ErrorMsg.ERROR_CODE_DATA_ERROR, "数据错误"));
        } else {
            mErrorListener.onErrorResponse(ErrorMsg.build(ErrorMsg.ERROR_CODE_NETWORK, "网络错误"));
        }
    }

    @Override
    public String toString() {
        // Prefixed with "[X] " when canceled and "[ ] " otherwise.
        return (mCanceled ? "[X] " : "[ ] ") + mUrl + " " + mTag;
    }
}

/*
 * Static entry point to the SDK's networking that builds one request queue per process and holds
 * the optional init callback and request interceptor. init must run before getQueue, which also
 * refuses to hand out the queue while appName is empty, so callers set appName first. The queue
 * caches responses on disk and sends requests through a connection chain that reports to the
 * failover monitor.
 */
package com.renlaria.jupiter.mapi;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.renlaria.jupiter.mapi.JupiterIpFailoverManager.FailoverMonitor;
import com.renlaria.jupiter.mapi.cache.DiskBasedCache;
import com.renlaria.jupiter.mapi.c.a.FailoverConnection;
import com.renlaria.jupiter.mapi.c.a.ListenerConnection;
import com.renlaria.jupiter.mapi.entity.JupiterRequest;

import java.io.File;

/**
 * sdk网络入口
 */

public class JupiterVolley {
    public static boolean debugEnabled = false;
    public static boolean traceEnabled = false;
    public static String appName = "";
    private static RequestQueue queue;
    private static InitCallback initCallback;
    private static RequestInterceptor requestInterceptor;

    /**
     * Synchronized so concurrent first calls create a single queue; the application context is
     * used so the queue does not hold an activity.
     */
    public static synchronized void init(Context context) {
        if (queue == null) {
            queue = createQueue(context.getApplicationContext());
        }
    }

    private static RequestQueue createQueue(Context context) {
        // Responses are cached in a volley folder under the app's cache directory.
        File cacheDir = new File(context.getCacheDir(), "volley");

        if (android.os.Build.VERSION.SDK_INT < 9)
            throw new UnsupportedOperationException("SDK version must equal to or greater than 9.");

        FailoverConnection baseConnection = new FailoverConnection();
        // The failover connection is wrapped by a listener connection that feeds the failover
        // monitor.
        ListenerConnection connection = new ListenerConnection(baseConnection,
                FailoverMonitor.getInstance());

        RequestQueue queue = new RequestQueue(new DiskBasedCache(cacheDir), connection);
        // Started here, so requests can be dispatched as soon as init returns.
        queue.start();

        return queue;
    }

    public static RequestQueue getQueue() {
        if (queue == null) {
            throw new IllegalStateException("JupiterVolley must be inited before used.");
        }
        if (TextUtils.isEmpty(appName)) {
            throw new IllegalArgumentException("App name must not be empty.");
        }
        return queue;
    }

    public static InitCallback getInitCallback() {
        return initCallback;
    }

    /**
     * 设置MAPI初始化回调，可选
     */
    public static void setInitCallback(InitCallback initCallback) {
        JupiterVolley.initCallback = initCallback;
    }

    public static RequestInterceptor getRequestInterceptor() {
        return requestInterceptor;
    }

    /**
     * 设置MAPI 访问前拦截器，可选
     */
    public static void setRequestInterceptor(RequestInterceptor requestInterceptor) {
        JupiterVolley.requestInterceptor = requestInterceptor;
    }

    /**
     * 请求接口前的拦截器。
     */
    public interface RequestInterceptor {
        void intercept(JupiterRequest request);
    }

    public interface InitCallback {
        void onInitialized();
    }

}

/*
 * Keeps a fixed number of NetworkDispatcher threads that all take from one shared blocking queue,
 * so each added request is taken by one of them. add rewrites, tracks and enqueues a request; when
 * the request is done it reports back through finish, which drops it from the tracking set. All
 * dispatchers share the same network, cache and delivery objects.
 */
package com.renlaria.jupiter.mapi;

import com.renlaria.jupiter.mapi.c.ConnectionHandler;
import com.renlaria.jupiter.mapi.cache.ResponseCache;
import com.renlaria.jupiter.mapi.entity.JupiterRequest;
import com.renlaria.jupiter.mapi.entity.Request;
import com.renlaria.jupiter.mapi.network.Network;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 请求队列: 若干NetworkDispatcher线程从同一阻塞队列取请求执行, 结果在主线程分发.
 * <p/>
 * JupiterRequest 加入队列前先经过 JupiterVolley 的请求拦截器 (如 MockConfig 改写地址).
 */
public class RequestQueue {

    private static final int DEFAULT_NETWORK_THREAD_POOL_SIZE = 4;

    /** 已加入且未结束的请求 */
    private final Set<Request<?>> currentRequests = new HashSet<>();

    /** 登记到队列的请求发起者 (弱引用) */
    private final Set<Object> owners = Collections.newSetFromMap(new WeakHashMap<Object, Boolean>());

    /**
     * Unbounded, so add never blocks; requests wait here until a dispatcher takes them.
     */
    private final BlockingQueue<Request<?>> networkQueue = new LinkedBlockingQueue<>();

    private final ResponseCache cache;

    private final ConnectionHandler connection;

    private final Network network;

    private final ResponseDelivery delivery;

    private final NetworkDispatcher[] dispatchers;

    public RequestQueue(ResponseCache cache, ConnectionHandler connection, int threadPoolSize, ResponseDelivery delivery) {
        this.cache = cache;
        this.connection = connection;
        this.network = new Network(connection);
        // Only sized here; the threads are created in start, so no request runs before start is
        // called.
        this.dispatchers = new NetworkDispatcher[threadPoolSize];
        this.delivery = delivery;
    }

    public RequestQueue(ResponseCache cache, ConnectionHandler connection) {
        this(cache, connection, DEFAULT_NETWORK_THREAD_POOL_SIZE, new MainThreadDelivery());
    }

    /**
     * 启动分发线程 (先停止已在运行的)
     */
    public void start() {
        // Stopping first means a second start replaces the old threads instead of adding more
        // readers to the same queue.
        stop();
        for (int i = 0; i < dispatchers.length; i++) {
            NetworkDispatcher dispatcher = new NetworkDispatcher(networkQueue, network, cache, delivery);
            dispatchers[i] = dispatcher;
            dispatcher.start();
        }
    }

    public void stop() {
        for (NetworkDispatcher dispatcher : dispatchers) {
            if (dispatcher != null) {
                dispatcher.quit();
            }
        }
    }

    public ConnectionHandler getConnection() {
        return connection;
    }

    /**
     * 登记一个请求发起者 (如数据源)
     */
    public void register(Object owner) {
        if (owner != null) {
            // The set is backed by a WeakHashMap, which is not thread-safe, so access is locked; a
            // registered owner can still be garbage collected.
            synchronized (owners) {
                owners.add(owner);
            }
        }
    }

    public <T> Request<T> add(Request<T> request) {
        // The interceptor runs before the request is queued, so a dispatcher only sees the
        // rewritten request.
        if (request instanceof JupiterRequest && JupiterVolley.getRequestInterceptor() != null) {
            JupiterVolley.getRequestInterceptor().intercept((JupiterRequest) request);
        }
        request.setRequestQueue(this);
        // Locked because add and finish can run on different threads.
        synchronized (currentRequests) {
            currentRequests.add(request);
        }
        request.addMarker("add-to-queue");
        networkQueue.add(request);
        return request;
    }

    public <T> Request<T> addRequest(Request<T> request) {
        return add(request);
    }

    /**
     * 请求结束时由Request.finish调用
     */
    public void finish(Request<?> request) {
        synchronized (currentRequests) {
            currentRequests.remove(request);
        }
    }
}

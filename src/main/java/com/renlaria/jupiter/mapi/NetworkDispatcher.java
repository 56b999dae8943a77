/*
 * Worker thread that takes requests from a blocking queue, performs them over the network and
 * hands results to the response delivery. For each request it skips cancelled ones, strips the
 * query from the URL for reporting, attaches trace headers with fresh ids, then parses, optionally
 * caches and delivers the response. Each completed or network-failed request also sends a monitor
 * record tagged with the same trace ids. The loop runs at background priority until quit
 * interrupts it while it waits.
 */
package com.renlaria.jupiter.mapi;

import android.annotation.TargetApi;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Process;
import android.os.SystemClock;
import android.text.TextUtils;

import com.renlaria.jupiter.mapi.cache.ResponseCache;
import com.renlaria.jupiter.mapi.error.NetworkError;
import com.renlaria.jupiter.mapi.network.Network;
import com.renlaria.jupiter.mapi.e.RequestIdGenerator;
import com.renlaria.jupiter.mapi.entity.NetworkResponse;
import com.renlaria.jupiter.mapi.entity.Request;
import com.renlaria.jupiter.mapi.entity.Response;
import com.renlaria.jupiter.statistics.GAHelper;
import com.renlaria.jupiter.statistics.model.MonitorConfig;
import com.renlaria.jupiter.toolbox.c.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;

/**
 * 网络请求调度器
 * <p/>
 * 完成任务流程:
 * 1.增加请求标签
 * 2.判断请求对象状态,从请求消息队列中获取请求后，会判断请求是否被取消
 * 3.统计流量
 * 4.组装请求参数
 * 5.执行请求，并获取网络响应
 * 6.解析处理网络响应，并将处理结果分发
 */


public class NetworkDispatcher extends Thread {

    private final BlockingQueue<Request<?>> queue;

    private final Network network;

    private final ResponseCache cache;

    private final ResponseDelivery delivery;

    /**
     * 退出标识，quit() 将其设为true并中断线程，线程在等待队列时被中断后退出
     */
    private volatile boolean quitRequested = false;

    public NetworkDispatcher(BlockingQueue<Request<?>> queue, Network network, ResponseCache cache, ResponseDelivery delivery) {
        this.queue = queue;
        this.network = network;
        this.cache = cache;
        this.delivery = delivery;
    }

    /**
     * The flag is set before the interrupt so the run loop, on catching the interruption, sees it
     * and returns; an interrupt without the flag just resumes waiting.
     */
    public void quit() {
        quitRequested = true;
        interrupt();
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void applyTrafficTag(Request<?> request) {
        // Traffic tagging needs API 14, so older devices skip it.
        if (Build.VERSION.SDK_INT >= 14) {
            TrafficStats.setThreadStatsTag(request.getTrafficStatsTag());
        }
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        while (true) {
            // Taken before waiting on the queue, so the network time given to errors includes the
            // wait for the request.
            long startTimeMs = SystemClock.elapsedRealtime();  //开始时间
            Request<?> request;
            try {
                request = queue.take();
            } catch (InterruptedException e) {
                if (quitRequested) {  //通过阻塞标识是否线程退出
                    return;
                }
                continue;
            }

            NetworkError error;
            int reqBytesLen = 0;
            int respBytesLen = 0;
            long opStartTime = System.currentTimeMillis();
            String url = request.getUrl();
            // 请求链参数定义
            String rootId = RequestIdGenerator.generateRequestId();
            String childId = RequestIdGenerator.generateRequestId();
            try {

                request.addMarker("network-queue-take");  //查看请求的执行状态

                // 如果请求被终止，则直接放入取消请求消息
                if (request.isCanceled()) {
                    // Cancelled requests are finished without a network call or any delivery.
                    request.finish("network-discard-cancelled");
                    continue;
                }

                applyTrafficTag(request);


                // 去除url 之后的请求参数
                if (!TextUtils.isEmpty(url) && url.indexOf('?') > 0) {
                    // Only the part before the query is reported, so /list?page=2 becomes /list; a
                    // '?' at index 0 leaves the URL as is.
                    url = url.substring(0, url.indexOf('?'));
                }

                // 获取请求body 长度
                if (request.getBody() != null) {
                    reqBytesLen = request.getBody().length;
                }

                // CAT 调用链追踪头
                Map<String, String> traceMap = new HashMap<>();
                // One id fills both the root and parent trace headers and a second fills the child
                // header; both also tag the monitor record.
                traceMap.put("Cat-Root-Id", rootId);
                traceMap.put("Cat-Parent-Id", rootId);
                traceMap.put("Cat-Child-Id", childId);

                // 执行网络请求
                NetworkResponse networkResponse = network.performRequest(request, traceMap);
                request.addMarker("network-http-complete");
                // 获得响应大小
                if (networkResponse.data != null) {
                    respBytesLen = networkResponse.data.length;
                }
                // 如果服务器数据无改变，并且之前已返回响应数据，则直接终止请求
                if (networkResponse.notModified && request.hasHadResponseDelivered()) {
                    // A not-modified answer for a request that already had a response delivered
                    // ends it without parsing or delivering again.
                    request.finish("not-modified");
                    continue;
                }
                // 分析网络请求响应，并返回响应结果
                Response<?> response = request.parseNetworkResponse(networkResponse);
                request.addMarker("network-parse-complete");

                // 如果缓存条目不为空，写入缓存内
                if (request.shouldCache() && response.cacheEntry != null) {
                    // Written only when the request allows caching and parsing produced an entry,
                    // keyed by the request's cache key.
                    cache.put(request.getCacheKey(), response.cacheEntry);
                    request.addMarker("network-cache-written");
                }

                // 标记请求已分发
                request.markDelivered();
                // The request has just been marked delivered so a later not-modified answer for it
                // is recognised; the monitor record built here is sent before the response is
                // posted.
                MonitorConfig config = new MonitorConfig();
                config.monitorUrl = url;
                config.startTime = System.currentTimeMillis() - opStartTime;
                config.intervalMs = respBytesLen;
                config.timeoutMs = reqBytesLen;
                config.retryCount = networkResponse.statusCode;
                config.totalBytes = opStartTime;
                config.params.put("cat_message_id", rootId);
                config.params.put("cat_message_childId", childId);
                GAHelper.reportMonitor(config);

                // 分发响应，结束请求
                delivery.postResponse(request, response);
            } catch (NetworkError networkError) {

                // 提取CAT链请求异常时需要上报的数据
                MonitorConfig config = new MonitorConfig();
                // A failed network call is still reported, with the error's status code, before
                // its network time is set and it is delivered through deliverError.
                config.monitorUrl = url;
                config.startTime = System.currentTimeMillis() - opStartTime;
                config.intervalMs = respBytesLen;
                config.timeoutMs = reqBytesLen;
                config.retryCount = networkError.getStatusCode();
                config.totalBytes = opStartTime;
                config.params.put("cat_message_id", rootId);
                config.params.put("cat_message_childId", childId);
                GAHelper.reportMonitor(config);

                // 计算网络连接时间
                networkError.setNetworkTimeMs(SystemClock.elapsedRealtime() - startTimeMs);

                // 分发请求错误
                deliverError(request, networkError);
            } catch (Exception e) {
                // Any other exception is wrapped in a NetworkError and posted directly, without
                // parseNetworkError and without a monitor record.
                Logger.error("NetworkDispatcher", e.toString());

                // 创建请求错误
                error = new NetworkError(e);
                error.setNetworkTimeMs(SystemClock.elapsedRealtime() - startTimeMs);

                // 分发请求错误
                delivery.postError(request, error);
            }
        }
    }

    /**
     * Lets the request replace or adjust the error before it is posted to the delivery.
     */
    private void deliverError(Request<?> request, NetworkError error) {
        error = request.parseNetworkError(error);
        delivery.postError(request, error);
    }
}

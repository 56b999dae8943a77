/*
 * Runs each download request through an IntentService and hands the actual transfer to a pooled
 * DownloadTask. downloadFile parks the caller's callback in a static map keyed by URL and sends
 * the descriptor inside the start intent. onHandleIntent takes the callback back out, refuses a
 * URL already in downloadMap, and starts the task on the shared executor. The task calls
 * finishDownload when it ends, which frees the URL for another download.
 */
package com.renlaria.jupiter.butterfly;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 多线程下载
 */
public class Butterfly extends IntentService {

    private static final String TAG = "Butterfly";
    public static final String DESCIPTOR_KEY = "jupiter_download_descriptor";

    private ExecutorService executorService;
    /**
     * URLs of downloads now running. Every read and write locks on this map, because
     * onHandleIntent runs on the service thread and finishDownload runs on a pool thread.
     */
    private static final HashMap<String, DownloadFileDescriptor> downloadMap = new HashMap<>();
    private static HashMap<String, DownloadCallback> callbackHashMap = new HashMap<>();

    public Butterfly() {
        super("Butterfly");

    }

    public static void downloadFile(Context context, DownloadFileDescriptor descriptor, DownloadCallback downloadCallback) {
        Intent intent = new Intent(context, Butterfly.class);
        intent.putExtra(DESCIPTOR_KEY, descriptor);
        callbackHashMap.put(descriptor.getUrl(), downloadCallback);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        DownloadFileDescriptor descriptor = intent.getParcelableExtra(DESCIPTOR_KEY);
        if (descriptor == null || descriptor.getUrl() == null) {
            return;
        }
        init();

        // The callback is removed before the duplicate check. A second request for a URL that is
        // still downloading therefore returns below, and its callback is never called.
        DownloadCallback callback = callbackHashMap.remove(descriptor.getUrl());
        synchronized (downloadMap) {
            if (downloadMap.get(descriptor.getUrl()) != null) {
                return;
            }
            downloadMap.put(descriptor.getUrl(), descriptor);
        }
        DownloadTask downloadTask = new DownloadTask(this, descriptor, callback);
        downloadTask.executeOnExecutor(executorService);

    }

    /**
     * 初始化进行下载的线程
     */
    private void init() {
        if (executorService == null) {
            // Created lazily on the first intent. A cached pool reuses idle threads and adds new
            // ones, so several downloads can run at once, each at Thread.MAX_PRIORITY (10).
            executorService = Executors.newCachedThreadPool(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r);
                    t.setPriority(10);
                    return t;
                }
            });
        }
    }

    void finishDownload(DownloadFileDescriptor descriptor) {

        synchronized (downloadMap) {
            downloadMap.remove(descriptor.getUrl());
        }
    }

}

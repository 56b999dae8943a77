/*
 * Probes several hosts in parallel by opening a TCP connection to each, and returns the first host
 * whose connect succeeds, or null. select submits one SocketTask per host to a shared thread pool
 * through a CompletionService and reads results in the order they finish, so the fastest
 * successful host wins. selectAsync runs the same call on a new thread and hands the outcome to an
 * IpCallback.
 */
package com.renlaria.jupiter.toolbox.a;

import android.text.TextUtils;

import com.renlaria.jupiter.toolbox.c.Logger;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class IpSelector {

    /**
     * Three core threads, idle timeout of 3 seconds; because the queue is unbounded, tasks beyond
     * the 3 running ones wait in the queue.
     */
    private ThreadPoolExecutor executor = new ThreadPoolExecutor(3, 10, 3, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());


    public IpSelector(){
        // Lets even core threads expire after 3 idle seconds, so a selector that is not probing
        // holds no threads.
        executor.allowCoreThreadTimeOut(true);
    }

    /**
     * Runs select on a new thread and calls back on that thread, not the caller's. Does nothing
     * when callback is null.
     */
    public void selectAsync(final IpSelectRequest request, final IpCallback callback){
        if(callback != null){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String ip = select(request);
                    callback.onResult(ip);
                }
            }).start();
        }
    }

    public String select(IpSelectRequest request){
        String result = null;
        // An invalid request skips all probing and returns null.
        if(request.isValid()){
            CompletionService<String> completionService = new ExecutorCompletionService<String>(executor);
            for(int i = 0; i < request.getHosts().length; i++){
                completionService.submit(new SocketTask(request.getHosts()[i], request.getPort(), request.getTimeout()));
            }

            try {
                // the first host that connects wins
                for(int i = 0; i < request.getHosts().length; i++){
                    // take blocks until the next task finishes; after hosts.length takes every
                    // submitted task has been seen.
                    Future<String> future = completionService.take();
                    String candidate = future.get();

                    // A failed connect yields null, so the loop moves on to the next task to
                    // finish; e.g. if the first host fails quickly and the second succeeds, the
                    // second is returned.
                    if(!TextUtils.isEmpty(candidate)){
                        result = candidate;
                        break;
                    }
                }
            } catch (Exception e) {
                // An interrupt or a task exception ends the search here, and null is returned
                // unless a host was already chosen.
                Logger.error("IPSelector", "Select ip error", e);
            }
        }

        return result;
    }


    public interface IpCallback{
        void onResult(String ip);
    }


    /**
     * Connects once to host:port and returns the host string on success or null on any failure.
     */
    private static class SocketTask implements Callable {

        private String host;
        private int port;
        private int timeoutMs;

        @Override
        public Object call() {
            return tryConnect();
        }

        public SocketTask(String host, int port, int timeoutMs){
            this.host = host;
            this.port = port;
            this.timeoutMs = timeoutMs;
        }

        public String tryConnect(){
            // Starts as the host and is set to null only if connect throws, so success returns the
            // input string unchanged.
            String result = host;
            Socket socket = new Socket();

            try{
                socket.connect(new InetSocketAddress(host, port), timeoutMs);
            } catch (Exception e){
                Logger.error("SocketRunnable", "Socket connect failed. IP: " + host, e);
                result = null;
            } finally{
                // The socket is closed whether or not the connect succeeded.
                try {
                    socket.close();
                } catch (Exception e) {
                    Logger.error("SocketRunnable","InterruptedException occur when closing socket,ip:" + socket.getInetAddress().getHostAddress(), e);
                }
            }

            return result;
        }
    }
}

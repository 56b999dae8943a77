/*
 * Runs JavaScript calls one at a time in an offscreen WebView and reports each result through a
 * JsCallback. init loads a wrapper function and the caller's script; evaluate stores the newest
 * request as pendingTask, and dispatchNext starts it only when no currentTask is in flight. A
 * result comes back as a jscal navigation caught by the WebViewClient, which clears currentTask
 * and dispatches the next task; a 5-second timeout message instead rebuilds the WebView and
 * retries, moves on, or reports failure.
 */
package com.renlaria.jupiter.toolbox.b;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renlaria.jupiter.statistics.ElementEventType;
import com.renlaria.jupiter.statistics.GAHelper;
import com.renlaria.jupiter.toolbox.c.Logger;

import java.io.UnsupportedEncodingException;

public class JsEngine {

    private static final String TAG = JsEngine.class.getSimpleName();

    private Context context;
    private JsCallback callback;
    private WebView webView;
    private JsScript parser;
    private String initScript;

    /**
     * The message code that marks a timeout; runTask removes earlier ones so only one is armed at
     * a time.
     */
    private final int TIMEOUT_MSG = 0x1024;
    /**
     * Gives each task a rising id, starting at 1.
     */
    private int taskCounter = 0;

    private Handler handler;

    /**
     * Newest request not yet started; a later evaluate overwrites it.
     */
    private JsTask pendingTask;
    /**
     * Task sent to the WebView and awaiting a result or timeout; null when idle.
     */
    private JsTask currentTask;


    /**
     * 初始化
     * @param context
     * @param script
     * @param functionName
     */
    public void init(Context context, final JsCallback callback, String script, String functionName) {
        this.context = context;
        this.callback = callback;
        parser = new JsScript(functionName);
        initScript = script;
        webView = createWebView();
        webView.loadUrl("javascript:" + script);

        // Handler() binds to the calling thread's Looper, so init must run on a thread that has
        // one.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == TIMEOUT_MSG) {
                    // 任务超时未返回结果,重新加载
                    JsTask jsTask = (JsTask) msg.obj;

                    GAHelper.trackEvent("jsengine_timeout", ElementEventType.CLICK);

                    // A newer request is waiting, so the timed-out task is abandoned with no
                    // callback and the new one runs in a fresh WebView.
                    if (pendingTask != null) {
                        //外部调用evaluate方法已经有新的任务时，效率考虑，无需重试
                        currentTask = null;
                        reloadWebView();
                        dispatchNext();
                    } else {
                        // retryCount 0 and 1 both retry, so a task runs at most three times before
                        // onFailure.
                        if (jsTask.retryCount < 2) {
                            reloadWebView();
                            jsTask.retryCount++;
                            runTask(jsTask);
                        } else {
                            //重试2次依然失败时，返回失败信息
                            if (callback != null) {
                                currentTask = null;
                                reloadWebView();
                                callback.onFailure();
                            }
                        }
                    }
                }
            }
        };
    }


    public void evaluate(String script) {
        // Tasks, the Handler and the WebView are shared with main-thread callbacks, so callers
        // must be on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("This method must be called on UI-Thread.");
        }
        JsTask jsTask = new JsTask();
        jsTask.id = ++taskCounter;
        jsTask.script = script;
        // Any earlier task still waiting is replaced and never runs.
        this.pendingTask = jsTask;
        dispatchNext();
    }

    private void dispatchNext() {
        // 如果有新任务，且之前的任务处理完成，则执行新任务
        if (pendingTask != null && currentTask == null) {
            // 旧任务替换成新任务
            this.currentTask = pendingTask;
            this.pendingTask = null;
            runTask(this.currentTask);
        }
    }

    protected void runTask(JsTask jsTask) {
        this.currentTask = jsTask;
        // The task script becomes calFunc's argument as raw JavaScript, so it must be a valid
        // expression such as a JSON literal; the tag is always 0.
        String finalCmd = parser.buildCall(jsTask.script, String.valueOf(0));
        if (webView == null) {
            reloadWebView();
        }

        webView.loadUrl(finalCmd);

        // 处理超时任务
        handler.removeMessages(TIMEOUT_MSG);
        Message message = Message.obtain(handler, TIMEOUT_MSG, jsTask);
        handler.sendMessageDelayed(message, 5000);
    }

    public void release() {
        pendingTask = null;
        currentTask = null;
        // Removing the timeout keeps a late message from rebuilding the WebView after release.
        handler.removeMessages(TIMEOUT_MSG);
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }


    /**
     * A fresh WebView gets the template script from createWebView and then the script passed to
     * init.
     */
    protected void reloadWebView() {
        // The old WebView is destroyed so a slow call cannot deliver a stale result.
        if (webView != null) {
            webView.destroy();
        }
        webView = createWebView();
        webView.loadUrl("javascript:" + initScript);
    }

    private WebView createWebView() {
        WebView wv = new WebView(context);
        WebSettings webSettings = wv.getSettings();
        webSettings.setJavaScriptEnabled(true);

        // 模板js加载
        wv.loadUrl(parser.getScript());
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Ordinary navigations proceed; only the wrapper's jscal redirect carries a
                // result.
                if (!url.startsWith("jscal")) {
                    return false;
                }

                try {
                    JsResult2 jsResult2 = parser.parseResult(url);

                    GAHelper.trackEvent("jsengine_done", ElementEventType.CLICK);
                    //正确回调
                    if (callback != null) {
                        callback.onSuccess(jsResult2.result);
                    }


                    // currentTask and the timeout are cleared before dispatchNext so the waiting
                    // task can start at once.
                    currentTask = null;
                    handler.removeMessages(TIMEOUT_MSG);
                    dispatchNext();

                } catch (UnsupportedEncodingException ex) {
                    Logger.error(TAG, "url=" + url, ex);
                    throw new RuntimeException("url=" + url, ex);
                }
                return true;
            }
        });

        return wv;
    }

}

/*
 * What a WebView owner supplies: handler storage, task posting, script evaluation, context and the
 * inject decision.
 */
package com.renlaria.jupiter.jsbridge.handler;

import android.content.Context;

import org.json.JSONObject;

public interface JsBridgeHost {
    public void addHandler(JsHandler handler);

    public void post(Runnable task);

    public void dispatchHandler(String url, JsHandler handler);

    public boolean shouldInjectBridge(String url);

    public void notifyPageStarted();

    public Context getContext();

    public void loadUrl(String url);

    public void evaluateJs(String script);

    public void dispatchEvent(String event, JSONObject args);
}

package com.renlaria.jupiter.jsbridge.webkit;

import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;

import com.renlaria.jupiter.jsbridge.handler.JsBridgeHost;
import com.renlaria.jupiter.jsbridge.handler.JsDispatcher;
import com.renlaria.jupiter.jsbridge.handler.JsHandler;

public class BridgeChromeClient extends WebChromeClient {

    protected JsBridgeHost host;

    public BridgeChromeClient(JsBridgeHost host) {
        this.host = host;
    }

    @Override
    public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota,
                                        long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
        // Example: an estimated size of 5 MB is granted a 10 MB quota.
        quotaUpdater.updateQuota(estimatedDatabaseSize * 2);
    }

    @Override
    public void onReachedMaxAppCacheSize(long requiredStorage, long quota, WebStorage.QuotaUpdater quotaUpdater) {
        quotaUpdater.updateQuota(requiredStorage * 2);
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        result.confirm();
        return true;
    }

    /**
     * Confirm dialogs are never shown and always answer cancel, so the page's confirm() returns
     * false.
     */
    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        result.cancel();
        return true;
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
    }

    /**
     * Handled only when createHandler returns a handler; cancelling makes the page's prompt()
     * return null. execute runs via flushQueue before the host stores the handler.
     */
    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        if (message.startsWith("js://_")) {
            JsHandler handler = JsDispatcher.createHandler(host, message);
            if (handler != null) {
                handler.flushQueue();
                host.addHandler(handler);
                result.cancel();
                return true;
            }
        }
        return super.onJsPrompt(view, url, message, defaultValue, result);
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage message) {
        // Logs the line number and text at info level, then falls through to default handling.
        Log.i("Titans console", message.lineNumber() + " >>> " + message.message());
        return super.onConsoleMessage(message);
    }

}

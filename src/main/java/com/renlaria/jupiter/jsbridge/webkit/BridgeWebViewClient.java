package com.renlaria.jupiter.jsbridge.webkit;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renlaria.jupiter.jsbridge.BridgeConfig;
import com.renlaria.jupiter.jsbridge.handler.JsBridgeHost;
import com.renlaria.jupiter.jsbridge.handler.JsDispatcher;
import com.renlaria.jupiter.jsbridge.handler.JsHandler;

import java.util.HashMap;
import java.util.Map;

public class BridgeWebViewClient extends WebViewClient {

    /**
     * Fires the appId plus "JSBridgeReady" event and sets document.dpReadyState to complete; built
     * once at class load, so a later change to appId does not reach it.
     */
    private static final String sdkReadyScript =
            "javascript:(function(){var event = document.createEvent(\"HTMLEvents\");event.initEvent(\"" + BridgeConfig.appId + "JSBridgeReady\",true,false);document.dispatchEvent(event);document.dpReadyState='complete';})();";

    /**
     * Fires the same event with osName set, and its %s slot receives more event properties, placed
     * before initEvent.
     */
    private static final String osInfoScript =
            "javascript:(function(){var event = document.createEvent(\"HTMLEvents\");event.osName = \"android\";%sevent.initEvent(\"" + BridgeConfig.appId
                    + "JSBridgeReady\",true,false);document.dispatchEvent(event);document.dpReadyState='complete';})();";

    protected JsBridgeHost host;

    public BridgeWebViewClient(JsBridgeHost host) {
        this.host = host;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        host.notifyPageStarted();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Each device entry becomes one assignment, for example event.appName = "<package name>";,
        // in HashMap order; pages that need no injection get only the plain ready event.
        if (host.shouldInjectBridge(url)) {
            StringBuffer buffer = new StringBuffer();
            Map<String, String> deviceInfo = buildDeviceInfo();
            for (String key : deviceInfo.keySet()) {
                buffer.append(String.format("event.%s = \"%s\";", key, deviceInfo.get(key)));
            }
            host.evaluateJs(String.format(osInfoScript, buffer));
        } else {
            host.evaluateJs(sdkReadyScript);
        }
    }

    /**
     * appVersion is left out if the package lookup fails; subclasses may override this to add
     * keys, each of which becomes an event property.
     */
    protected Map<String, String> buildDeviceInfo() {
        Map<String, String> deviceInfo = new HashMap<String, String>();
        deviceInfo.put("osVersion", android.os.Build.VERSION.RELEASE);
        String packageName = host.getContext().getPackageName();
        deviceInfo.put("appName", packageName);
        try {
            deviceInfo.put("appVersion", host.getContext().getPackageManager().getPackageInfo(packageName, 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return deviceInfo;
    }

    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        super.onReceivedError(webView, errorCode, description, failingUrl);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        if (url == null) {
            return false;
        } else if ("about:blank".equals(url)) {
            return true;
        }
        if (url.startsWith("js://_")) {
            JsHandler handler = JsDispatcher.createHandler(host, url);
            if (handler != null) {
                handler.flushQueue();
                host.addHandler(handler);
                return true;
            }
        }
        if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("file:///")) {
            return super.shouldOverrideUrlLoading(webView, url);
        } else {
            return true;
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Neither proceeds nor cancels; the failing load is left pending.
    }
}

package com.renlevik.mobile.kingkong.account;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.renlaria.jupiter.hybridbase.JupiterWebActivity;
import com.renlevik.mobile.kingkong.Screens;
import com.renlevik.mobile.kingkong.StandIn;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/**
 * A stand-in H5 page in the app's web container calling a native handler the way a page does
 * (a js://_?method=...&args=...&callbackId=N navigation), and the replies it gets
 * (window.XBLAPP_callback("N", {...}) scripts run in the WebView).
 */
final class WebBridge {

    final JupiterWebActivity activity;
    final WebView webView;
    private final List<String> scripts = new ArrayList<>();
    private String lastSeen;

    private WebBridge(JupiterWebActivity activity) {
        this.activity = activity;
        this.webView = activity.fragment.webView;
    }

    static WebBridge open(String path) throws Exception {
        String page = StandIn.server().baseUrl() + path;
        WebBridge bridge = new WebBridge((JupiterWebActivity) Screens.open("xbl://web?url=" + Uri.encode(page)));
        bridge.drain();
        return bridge;
    }

    /** The page calls method with the JSON args as callback id. */
    void call(String method, String args, int callbackId) {
        String link = "js://_?method=" + method + "&args=" + Uri.encode(args) + "&callbackId=" + callbackId;
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link);
        drain();
    }

    /** Lets the main looper run until the last reply to callbackId has come, or time is up. */
    JSONObject awaitReply(int callbackId, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        JSONObject reply = reply(callbackId);
        while (reply == null && System.currentTimeMillis() < end) {
            Screens.pass(100);
            drain();
            reply = reply(callbackId);
        }
        return reply;
    }

    private void drain() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        ShadowWebView web = shadowOf(webView);
        record(web);
        while (!looper.isIdle()) {
            looper.runOneTask();
            record(web);
        }
    }

    private void record(ShadowWebView web) {
        String s = web.getLastEvaluatedJavascript();
        if (s != null && s != lastSeen) {
            scripts.add(s);
            lastSeen = s;
        }
    }

    /** The last reply to callbackId, or null. */
    JSONObject reply(int callbackId) throws Exception {
        String head = "window.XBLAPP_callback(\"" + callbackId + "\",";
        JSONObject last = null;
        for (String s : scripts) {
            int at = s.indexOf(head);
            if (at >= 0) {
                last = new JSONObject(s.substring(at + head.length(), s.lastIndexOf(");")));
            }
        }
        return last;
    }
}

/*
 * Gives every shadowed WebView its own Rhino scope, built on first use and kept, so script
 * variables survive from one loadUrl to the next evaluateJavascript. Both entry points feed run. A
 * plain URL only records pageUrl, which a script reads back through Host as location.href. Setting
 * location.href posts follow to the main looper, so navigation takes place only when that looper
 * is idled, after the current script has returned. follow offers the URL to the WebViewClient and
 * loads it itself only when no client takes it, which then records it as the new pageUrl.
 */
package com.renlevik.mobile.kingkong;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.NativeJSON;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.util.Collections;
import java.util.Map;

/**
 * Robolectric's WebView runs no script; this shadow gives each WebView a JavaScript engine
 * (Mozilla Rhino) the way a browser page has one: "javascript:" URLs passed to loadUrl and the
 * scripts passed to evaluateJavascript run in the view's own global scope, and a script that sets
 * window.location.href navigates, which asks the view's WebViewClient (shouldOverrideUrlLoading)
 * on the main looper as WebView does. Everything else is Robolectric's ShadowWebView.
 */
@Implements(WebView.class)
public class ShadowScriptWebView extends ShadowWebView {

    /**
     * The real WebView, passed to shouldOverrideUrlLoading and used to load a followed URL back
     * through this shadow.
     */
    @RealObject
    private WebView view;
    /**
     * Created on the first script and never reset, even when a new page URL is loaded.
     */
    private ScriptableObject scope;
    /**
     * What location.href reads; only non-script loads change it, so a javascript: URL leaves it as
     * it was.
     */
    private String pageUrl = "about:blank";

    /** Robolectric's loadUrl(String) comes here too. */
    @Implementation
    @Override
    protected void loadUrl(String url, Map<String, String> headers) {
        // super runs first, so Robolectric still records every loaded URL, javascript: ones
        // included.
        super.loadUrl(url, headers);
        if (url != null && url.startsWith("javascript:")) {
            // The result of a URL's script is discarded; only evaluateJavascript hands one back.
            run(percentDecode(url.substring("javascript:".length())));
        } else if (url != null) {
            pageUrl = url;
        }
    }

    @Implementation
    @Override
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        super.evaluateJavascript(script, callback);
        // The script runs synchronously on the calling thread; only the callback is deferred, so a
        // caller sees the result after idling the main looper.
        final String result = run(script);
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(() -> callback.onReceiveValue(result));
        }
    }

    /** Host side of the script's window.location. */
    public class Host {
        public String href() {
            return pageUrl;
        }

        public void navigate(String url) {
            // Posted rather than run at once, so the setter returns and the current script
            // finishes before the client is asked.
            new Handler(Looper.getMainLooper()).post(() -> follow(url));
        }
    }

    private void follow(String url) {
        WebViewClient client = getWebViewClient();
        if (client == null || !client.shouldOverrideUrlLoading(view, request(url))) {
            // view.loadUrl re-enters this shadow's loadUrl, which is what updates pageUrl to the
            // followed URL.
            view.loadUrl(url);
        }
    }

    /**
     * Describes the navigation as a main-frame GET with no gesture, redirect or headers; only the
     * URL varies.
     */
    private static WebResourceRequest request(String url) {
        Uri uri = Uri.parse(url);
        return new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return uri;
            }

            @Override
            public boolean isForMainFrame() {
                return true;
            }

            @Override
            public boolean isRedirect() {
                return false;
            }

            @Override
            public boolean hasGesture() {
                return false;
            }

            @Override
            public String getMethod() {
                return "GET";
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }

    /** Runs the script in this view's global scope; the result as evaluateJavascript gives it (JSON). */
    private String run(String script) {
        return (String) ContextFactory.getGlobal().call(cx -> {
            cx.setLanguageVersion(Context.VERSION_ES6);
            // Level -1 makes Rhino interpret the script instead of generating bytecode.
            cx.setOptimizationLevel(-1);
            try {
                if (scope == null) {
                    scope = cx.initStandardObjects();
                    ScriptableObject.putProperty(scope, "__host", Context.javaToJS(new Host(), scope));
                    // The prelude makes window the global object, so window.x and a bare x are the
                    // same variable. It silences console and routes location.href reads and writes
                    // to Host; document.location is that same object.
                    cx.evaluateString(scope, "var window = this; var console = {log: function () {}, error: function () {}};"
                            + "var location = {get href() { return String(__host.href()); }, set href(u) { __host.navigate(String(u)); }};"
                            + "var document = {location: location};", "host", 1, null);
                }
                Object value = cx.evaluateString(scope, script, "page", 1, null);
                // A statement with no value, such as an assignment to undefined, gives "null" as
                // the WebView callback would.
                if (value == null || value instanceof Undefined) {
                    return "null";
                }
                Object json = NativeJSON.stringify(cx, scope, value, null, null);
                // Example: "1+1" gives "2" and "'a'" gives "\"a\"". stringify yields no string for
                // a function, which also becomes "null".
                return json instanceof String ? (String) json : "null";
            } catch (RuntimeException e) {
                // a page's script error stays in the page, as in a browser
                System.err.println("[WebView script] " + e.getMessage());
                // Any script error reaches the caller only as "null"; the message appears on
                // stderr alone.
                return "null";
            }
        });
    }

    /** Percent-escapes in a javascript: URL are decoded before it runs, as browsers do. */
    private static String percentDecode(String s) {
        if (s.indexOf('%') < 0) {
            return s;
        }
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] in = s.getBytes(java.nio.charset.StandardCharsets.UTF_8);
        for (int i = 0; i < in.length; i++) {
            // Decoding works on UTF-8 bytes, so "a%20b" becomes "a b" and a multi-byte escape like
            // %C3%A9 becomes one character. A '%' not followed by two hex digits, as in "50%", is
            // copied unchanged.
            if (in[i] == '%' && i + 2 < in.length && Character.digit(in[i + 1], 16) >= 0 && Character.digit(in[i + 2], 16) >= 0) {
                out.write(Character.digit(in[i + 1], 16) * 16 + Character.digit(in[i + 2], 16));
                i += 2;
            } else {
                out.write(in[i]);
            }
        }
        return new String(out.toByteArray(), java.nio.charset.StandardCharsets.UTF_8);
    }
}

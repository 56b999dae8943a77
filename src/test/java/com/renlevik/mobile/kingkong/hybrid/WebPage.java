package com.renlevik.mobile.kingkong.hybrid;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.renlaria.jupiter.hybridbase.JupiterWebActivity;
import com.renlaria.jupiter.hybridbase.ui.JupiterWebBaseFragment;
import com.renlevik.mobile.kingkong.Screens;
import com.renlevik.mobile.kingkong.StandIn;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/**
 * A stand-in H5 page opened in the app's web container through xbl://web?url=..., which talks to
 * the native side the way a page does: bridge calls go in as js://_?method=...&args=...&callbackId=N
 * navigations (or prompt() messages), and the replies are read from the callback scripts the
 * WebView is asked to run (window.XBLAPP_callback("N", {...})).
 */
public final class WebPage {

    final JupiterWebActivity activity;
    final JupiterWebBaseFragment fragment;
    final WebView webView;
    final String pageUrl;
    /** Every script the WebView was asked to run, in order. */
    final List<String> scripts = new ArrayList<>();
    /**
     * The script recorded most recently. record compares against it so that the shadow's last
     * script, which stays in place across idle tasks, is not appended again after every task.
     */
    private String lastSeen;

    /**
     * Reads the fragment and its WebView at once, so the activity must already have created its
     * fragment by the time Screens.open returns.
     */
    private WebPage(JupiterWebActivity activity, String pageUrl) {
        this.activity = activity;
        this.fragment = activity.fragment;
        this.webView = fragment.webView;
        this.pageUrl = pageUrl;
    }

    public static WebPage open(String path) throws Exception {
        String page = StandIn.server().baseUrl() + path;
        // The page URL is encoded as the url parameter. The cast fails with ClassCastException if
        // the link opens any other screen.
        JupiterWebActivity activity = (JupiterWebActivity) Screens.open("xbl://web?url=" + Uri.encode(page));
        WebPage p = new WebPage(activity, page);
        // Runs the tasks the container queued while starting, so scripts it runs on load are
        // already in scripts.
        p.drain();
        return p;
    }

    /** What the WebView tells its clients while the page loads: start, its title, finish. */
    void load(String title) {
        // Called in the order a loading WebView calls them, with progress reaching 100 before
        // onPageFinished. The drain then runs whatever the clients posted.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, pageUrl, null);
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, title);
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, pageUrl);
        drain();
    }

    static String link(String method, String args, int callbackId) {
        return "js://_?method=" + method + (args == null ? "" : "&args=" + Uri.encode(args)) + "&callbackId=" + callbackId;
    }

    /** Sends a bridge call as the page's navigation; returns whether the WebView kept it from loading. */
    public boolean navigate(String method, String args, int callbackId) {
        // The result is the client's own answer, taken before the drain runs the tasks the call
        // posted.
        boolean consumed = shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link(method, args, callbackId));
        drain();
        return consumed;
    }

    /** Sends a bridge call through prompt(); returns whether the chrome client took it. */
    boolean prompt(String method, String args, int callbackId) {
        // The result's receiver does nothing, so whatever the chrome client confirms or cancels
        // goes nowhere. The default value passed is empty.
        JsPromptResult result = new JsPromptResult(r -> { });
        boolean taken = shadowOf(webView).getWebChromeClient().onJsPrompt(webView, pageUrl, link(method, args, callbackId), "", result);
        drain();
        return taken;
    }

    /** Runs the main looper task by task, keeping every script handed to the WebView. */
    void drain() {
        // The shadow reports only the last evaluated script, so it is read after every single
        // task. If two scripts ran between reads, only the second would be kept.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        ShadowWebView web = shadowOf(webView);
        record(web);
        while (!looper.isIdle()) {
            looper.runOneTask();
            record(web);
        }
    }

    /** Lets time pass on the main looper (animations, delayed tasks), keeping the scripts run. */
    void pass(long millis) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Time is measured on SystemClock, which the looper's idleFor moves forward. For millis 25
        // the steps are 10, 10 and 5 ms, each followed by a drain of what became due.
        long end = android.os.SystemClock.uptimeMillis() + millis;
        for (long now = android.os.SystemClock.uptimeMillis(); now < end; now = android.os.SystemClock.uptimeMillis()) {
            looper.idleFor(java.time.Duration.ofMillis(Math.min(10, end - now)));
            record(shadowOf(webView));
            drain();
        }
    }

    private void record(ShadowWebView web) {
        String s = web.getLastEvaluatedJavascript();
        if (s != null && s != lastSeen) {
            scripts.add(s);
            lastSeen = s;
        }
    }

    /** The text field under root whose hint is hint, or null. */
    static android.view.View findHint(android.view.View root, String hint) {
        // The search is depth-first in child order, and the root is checked before its children,
        // so the first matching EditText in that order wins.
        if (root instanceof android.widget.EditText && hint.contentEquals(((android.widget.EditText) root).getHint())) {
            return root;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.view.View found = findHint(group.getChildAt(i), hint);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the view showing text in the dialog shown last, then lets the replies go out. */
    void clickInLatestDialog(String text) {
        // Uses the dialog shown most recently. Screens.findText looks for the text under its decor
        // view, and the drain lets the replies the click triggers reach scripts.
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        Screens.findText(dialog.getWindow().getDecorView(), text).performClick();
        drain();
    }

    /** The replies sent to callback id, in order, as the JSON objects the page receives. */
    List<JSONObject> replies(int callbackId) throws Exception {
        // The closing quote after the id keeps callback 3 from matching callback 30. For the
        // script window.XBLAPP_callback("3",{"ok":1}); the body is the text between the comma and
        // the last ");", here {"ok":1}, which JSONObject then parses. One script yields at most
        // one reply.
        String head = "window.XBLAPP_callback(\"" + callbackId + "\",";
        List<JSONObject> out = new ArrayList<>();
        for (String s : scripts) {
            int at = s.indexOf(head);
            if (at >= 0) {
                String body = s.substring(at + head.length(), s.lastIndexOf(");"));
                out.add(new JSONObject(body));
            }
        }
        return out;
    }

    /** The last reply to callback id, or null. */
    public JSONObject reply(int callbackId) throws Exception {
        List<JSONObject> all = replies(callbackId);
        // Replies are kept in recorded order, so the last element is the newest.
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    /** Lets time pass until a reply to callbackId (one that comes from a background thread) is there, or time is up. */
    public JSONObject awaitReply(int callbackId, long millis) throws Exception {
        // The deadline is wall-clock time, not looper time. Each round lets 100 ms pass through
        // Screens.pass and drains, until a reply is recorded or the deadline is reached. The final
        // reply call returns null on timeout.
        long end = System.currentTimeMillis() + millis;
        while (reply(callbackId) == null && System.currentTimeMillis() < end) {
            Screens.pass(100);
            drain();
        }
        return reply(callbackId);
    }
}

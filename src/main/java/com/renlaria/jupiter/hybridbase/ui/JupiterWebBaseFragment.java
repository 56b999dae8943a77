/*
 * Builds the whole page view tree in code, then sets up the WebView, registers itself with
 * JsDispatcher and loads the url argument. onCreate reads the arguments before onCreateView,
 * because the title bar is shown or hidden from them. During loading, HybridWebViewClient and
 * HybridChromeClient call the public hook methods to switch the state layer between loading, error
 * and loaded, and to post MSG_LOAD_TIMEOUT on mainHandler. Bridge handlers join through
 * addHandler, and subscribe to events through dispatchHandler. Both lists are emptied on every
 * notifyPageStarted and in onDestroyView, which also takes the WebView apart; after that, webView
 * is null and the WebView methods return early.
 */
package com.renlaria.jupiter.hybridbase.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebBackForwardList;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renlaria.jupiter.hybridbase.JupiterConfig;
import com.renlaria.jupiter.hybridbase.R2;
import com.renlaria.jupiter.hybridbase.bridge.HybridView;
import com.renlaria.jupiter.hybridbase.bridge.handler.ActivityCallbacks;
import com.renlaria.jupiter.hybridbase.webclient.HybridChromeClient;
import com.renlaria.jupiter.hybridbase.webclient.HybridWebViewClient;
import com.renlaria.jupiter.hybridbase.widget.swipeloadlayout.LoadMoreListener;
import com.renlaria.jupiter.hybridbase.widget.swipeloadlayout.SwipeLoadLayout;
import com.renlaria.jupiter.hybridbase.widget.swipeloadlayout.SwipeLoadListener;
import com.renlaria.jupiter.hybridbase.widget.titlebar.BaseTitleBar;
import com.renlaria.jupiter.hybridbase.widget.titlebar.TextTitleBar;
import com.renlaria.jupiter.jsbridge.handler.BaseJsHandler;
import com.renlaria.jupiter.jsbridge.handler.JsDispatcher;
import com.renlaria.jupiter.jsbridge.handler.JsHandler;
import com.renlaria.jupiter.share.ShareManager;
import com.renlaria.jupiter.share.icon.ShareInfo;
import com.renlaria.jupiter.statistics.GAHelper;
import com.renlaria.jupiter.statistics.model.MonitorConfig;
import com.renlaria.jupiter.toolbox.AppConfig2;
import com.renlaria.jupiter.toolbox.c.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The web page fragment: a title bar over a pull-to-refresh container holding the WebView, a
 * progress bar, and a state layer for the loading and error views. It is the JS bridge host of its
 * page: bridge handlers are kept per page, get activity and permission results, and are released
 * when the next page starts or the fragment goes away.
 *
 * Arguments: "url" (the page, passed through JupiterConfig's URL rewriter), "title" (a fixed
 * title that overrides the page's), "hidenavigationbar" (true hides the title bar).
 *
 * The members getFixedTitle, showTitle, getProgressBar, isProgressShown, canShowDialog,
 * isPreviousPage, onWentBack, onPageStarting, showLoadingView, showErrorView, onPageLoaded,
 * reportPageLoad, mainHandler and urlView are used by HybridWebViewClient and HybridChromeClient.
 */
public class JupiterWebBaseFragment extends Fragment implements HybridView {

    private static final String TAG = "JupiterWebBaseFragment";

    /** Message on {@link #mainHandler} that stands for a page load still running; it carries the start time. */
    public static final int MSG_LOAD_TIMEOUT = 101;

    /**
     * Back key / back button behavior of the page.
     */
    public interface BackHandler {
        /**
         * The title bar's back button calls this through getBackHandler(); the fragment's own
         * instance goes back in the WebView history or finishes the activity.
         */
        void onBack();
    }

    /**
     * The thin progress bar under the title bar.
     */
    public static class WebProgressBar extends ProgressBar {

        public WebProgressBar(Context context) {
            // The horizontal style turns the ProgressBar into a determinate bar instead of a
            // spinner. A maximum of 100 matches the 0 to 100 progress a WebView reports.
            super(context, null, android.R.attr.progressBarStyleHorizontal);
            setMax(100);
        }

        /**
         * Hides the bar once the page reports 100.
         */
        @Override
        public synchronized void setProgress(int progress) {
            super.setProgress(progress);
            // Once hidden at 100, the bar stays hidden for later values until setShown(true) shows
            // it again.
            if (progress >= 100) {
                setVisibility(GONE);
            }
        }

        /**
         * Shows (true) or hides (false) the bar.
         */
        public void setShown(boolean visible) {
            setVisibility(visible ? VISIBLE : GONE);
        }

        /**
         * true sets the bar back to 0, as after a failed load.
         */
        public void reset(boolean reset) {
            if (reset) {
                // reset(false) does nothing; reset(true) sets the value to 0 through super and
                // leaves visibility unchanged.
                super.setProgress(0);
            }
        }
    }

    protected LinearLayout rootView;
    protected FrameLayout titleBarContainer;
    protected BaseTitleBar titleBar;
    public SwipeLoadLayout refreshLayout;
    /**
     * Null before onCreateView and after onDestroyView; every method that touches it checks for
     * null first.
     */
    public WebView webView;
    protected FrameLayout stateContainer;
    protected View loadingView;
    protected FrameLayout errorView;
    protected WebProgressBar progressBar;
    /** Shows the current URL (debug builds only). */
    public TextView urlView;

    protected HybridWebViewClient webViewClient;
    protected HybridChromeClient chromeClient;

    protected String url;
    protected String fixedTitle;
    protected boolean hideNavigationBar;
    /**
     * Read by the web clients through isProgressShown(); nothing in this class changes it from
     * true.
     */
    protected boolean showProgress = true;
    /**
     * Set by onPageStarting and onWentBack. It is used for timeout reports and for sharing, and
     * share falls back to the url argument while it is still null.
     */
    protected String currentUrl;

    /**
     * Cleared on every notifyPageStarted, so a listener set by one page does not capture
     * pull-downs on the next page.
     */
    private LoadMoreListener pullDownListener;
    /**
     * Handlers created for the current page, in the order they were added. They receive activity
     * and permission results, and are released and dropped on page start and on view destruction.
     */
    private final List<JsHandler> handlers = new ArrayList<>();
    /**
     * One handler per event name; a second subscribe to the same name replaces the first one.
     */
    private final Map<String, JsHandler> subscriptions = new HashMap<>();

    /**
     * Main-thread handler for bridge replies. Message MSG_LOAD_TIMEOUT is the load timing message set by
     * HybridWebViewClient; when it fires the load took longer than the timeout and is reported so.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The Long check skips messages of this code that carry no start time. A message sent
            // at start 1000 ms that fires at 16000 ms reports code -1 with a cost of 15000.
            if (msg.what == MSG_LOAD_TIMEOUT && msg.obj instanceof Long) {
                long start = (Long) msg.obj;
                reportPageLoad(currentUrl, -1, System.currentTimeMillis() - start, start);
            }
        }
    };

    private final BackHandler backHandler = new BackHandler() {
        @Override
        public void onBack() {
            goBack();
        }
    };

    // ---------------------------------------------------------------- lifecycle

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs before onCreateView, so hideNavigationBar and fixedTitle are set by the time
        // the title bar is built.
        initArguments();
    }

    /**
     * Reads url, title and hidenavigationbar from the arguments.
     */
    protected void initArguments() {
        Bundle args = getArguments();
        if (args == null) {
            return;
        }
        url = args.getString("url");
        fixedTitle = args.getString("title");
        // String.valueOf accepts both a Boolean true and a String "true" in any case; a missing
        // key becomes "null", which reads as false.
        hideNavigationBar = "true".equalsIgnoreCase(String.valueOf(args.get("hidenavigationbar")));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getContext();
        rootView = new LinearLayout(context);
        rootView.setId(R2.Id.lay_web_parent);
        rootView.setOrientation(LinearLayout.VERTICAL);
        rootView.setBackgroundColor(Color.WHITE);

        titleBarContainer = new FrameLayout(context);
        titleBarContainer.setId(R2.Id.lay_title_bar);
        rootView.addView(titleBarContainer, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        titleBar = new TextTitleBar(context);
        titleBar.setId(R2.Id.web_title_bar);
        titleBarContainer.addView(titleBar, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, dp(48)));
        // Installed before the visibility check, so a hidden bar still has its back button when a
        // later URL shows it again.
        setBackButton(titleBar);
        if (hideNavigationBar) {
            // The hidden bar stays in its container; onPageStarting can show it again from a URL
            // query parameter.
            titleBar.setVisible(false);
        }

        FrameLayout content = new FrameLayout(context);
        // Height 0 with weight 1 lets the content area fill all the height below the title bar.
        rootView.addView(content, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        refreshLayout = new SwipeLoadLayout(context);
        refreshLayout.setId(R2.Id.swipe_container);
        // Only pull-down refresh is used; its pulls go to onPullDown.
        refreshLayout.setLoadMoreEnabled(false);
        webView = new WebView(context);
        webView.setId(R2.Id.swipe_target);
        refreshLayout.setTargetView(webView);
        refreshLayout.setOnRefreshListener(new SwipeLoadListener() {
            @Override
            public void onLoad() {
                onPullDown();
            }
        });
        content.addView(refreshLayout, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        progressBar = new WebProgressBar(context);
        progressBar.setId(R2.Id.pb_progress);
        // The progress drawable comes from the resource id that the style's getProgressBg returns.
        progressBar.setProgressDrawable(context.getResources().getDrawable(getTitleBar().getProgressBg()));
        progressBar.setVisibility(View.GONE);
        content.addView(progressBar, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, dp(2), Gravity.TOP));

        stateContainer = new FrameLayout(context);
        stateContainer.setId(R2.Id.layout_web_state);
        // A FrameLayout draws later children on top, so this state layer covers the WebView and
        // the progress bar, and urlView, added last, covers everything.
        content.addView(stateContainer, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Subclasses override these methods to supply their own views. They must assign
        // loadingView and errorView, because the state methods read only those fields.
        addLoadingView(stateContainer);
        addErrorView(stateContainer);

        urlView = new TextView(context);
        urlView.setId(R2.Id.url);
        urlView.setTextSize(10);
        urlView.setTextColor(Color.WHITE);
        urlView.setBackgroundColor(0x80000000);
        urlView.setVisibility(AppConfig2.isDebugMode() ? View.VISIBLE : View.GONE);
        content.addView(urlView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The web clients must be installed before the first load, and the host registered before
        // any page can make bridge calls.
        initWebView();
        JsDispatcher.registerHost(this);
        // An empty or missing url leaves the WebView blank until loadUrl is called.
        if (!TextUtils.isEmpty(url)) {
            loadUrl(url);
        }
    }

    protected void initWebView() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        String userAgent = settings.getUserAgentString();
        // The app's token is appended after the platform's default agent string, separated by a
        // space; when the default is empty, the token alone is used.
        settings.setUserAgentString(TextUtils.isEmpty(userAgent)
                ? JupiterConfig.getUserAgent() : userAgent + " " + JupiterConfig.getUserAgent());
        // Both clients keep this fragment and drive the page state through its hook methods.
        webViewClient = new HybridWebViewClient(this);
        chromeClient = new HybridChromeClient(this);
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(chromeClient);
    }

    /**
     * Default loading view: a spinner in the middle of the page. Subclasses put their own into
     * container and assign loadingView.
     */
    protected void addLoadingView(FrameLayout container) {
        loadingView = new ProgressBar(getContext());
        loadingView.setVisibility(View.GONE);
        container.addView(loadingView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /**
     * Default error view: a full-page notice; a click loads the page again. Subclasses put their
     * own into container and assign errorView.
     */
    protected void addErrorView(FrameLayout container) {
        errorView = new FrameLayout(getContext());
        errorView.setBackgroundColor(Color.WHITE);
        TextView tip = new TextView(getContext());
        tip.setText("网络不给力，点击重新加载");
        tip.setTextColor(Color.parseColor("#999999"));
        errorView.addView(tip, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        errorView.setVisibility(View.GONE);
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The error view is swapped for the loading view and the progress is reset to 0
                // before the current URL is requested again.
                prepareReload();
                webView.reload();
            }
        });
        container.addView(errorView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fragment that is resumed while hidden keeps its WebView paused.
        if (!isHidden()) {
            onPageShow();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing happens whether or not the fragment is hidden.
        onPageHide();
    }

    /**
     * The page became visible (fragment resumed or its tab shown).
     */
    public void onPageShow() {
        if (webView != null) {
            // WebView.onResume undoes the pause made in onPageHide.
            webView.onResume();
        }
    }

    /**
     * The page is no longer visible (fragment paused or its tab hidden).
     */
    public void onPageHide() {
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    public void onDestroyView() {
        // Unregistering comes first so that no new bridge call reaches a host being torn down. The
        // handlers, pending messages and client timers follow, and the WebView is destroyed last.
        JsDispatcher.unregisterHost(this);
        releaseHandlers();
        // A null token removes every posted task and any pending MSG_LOAD_TIMEOUT, so no timeout
        // report arrives after the view is gone.
        mainHandler.removeCallbacksAndMessages(null);
        if (webViewClient != null) {
            webViewClient.cancelTimeout();
        }
        if (chromeClient != null) {
            chromeClient.release();
        }
        if (webView != null) {
            webView.stopLoading();
            // The WebView is taken out of its parent before destroy() is called.
            if (webView.getParent() instanceof ViewGroup) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.destroy();
            // Set to null so that later loadUrl or evaluateJs calls return early instead of using
            // a destroyed WebView.
            webView = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The loop runs over a copy, so a handler may add handlers during the callback without
        // breaking it. Each ActivityCallbacks handler sees every result and filters by its own
        // request code.
        for (JsHandler handler : new ArrayList<>(handlers)) {
            if (handler instanceof ActivityCallbacks) {
                ((ActivityCallbacks) handler).handleActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results are spread over a copy of the list in the same way as activity
        // results.
        for (JsHandler handler : new ArrayList<>(handlers)) {
            if (handler instanceof ActivityCallbacks) {
                ((ActivityCallbacks) handler).handlePermissionResult(requestCode, permissions, grantResults);
            }
        }
    }

    private void releaseHandlers() {
        for (JsHandler handler : handlers) {
            if (handler instanceof ActivityCallbacks) {
                ((ActivityCallbacks) handler).release();
            }
        }
        handlers.clear();
        // Subscriptions go as well, so events sent after this point reach no handler until the new
        // page subscribes again.
        subscriptions.clear();
    }

    // ---------------------------------------------------------------- JsBridgeHost

    @Override
    public void addHandler(JsHandler handler) {
        handlers.add(handler);
    }

    @Override
    public void post(Runnable task) {
        // The task runs on the main looper after the messages already queued there.
        mainHandler.post(task);
    }

    /**
     * Subscribes handler to the event named key (subscribe); a null handler ends the subscription
     * (unsubscribe).
     */
    @Override
    public void dispatchHandler(String key, JsHandler handler) {
        // A null handler removes the key, whichever handler held it.
        if (handler == null) {
            subscriptions.remove(key);
        } else {
            subscriptions.put(key, handler);
        }
    }

    @Override
    public boolean shouldInjectBridge(String url) {
        // The bridge is injected only into pages whose URL JupiterConfig allows.
        return JupiterConfig.isUrlAllowed(url);
    }

    /**
     * A new page starts: the handlers of the previous page are released.
     */
    @Override
    public void notifyPageStarted() {
        // A result that arrives after the page changes reaches no handler, because the handlers of
        // the old page are gone.
        releaseHandlers();
        pullDownListener = null;
    }

    @Override
    public void loadUrl(String url) {
        if (webView == null || url == null) {
            return;
        }
        JupiterConfig.UrlRewriter rewriter = JupiterConfig.getUrlRewriter();
        // javascript: URLs run a script in the current page, so they go to the WebView without
        // being rewritten.
        if (rewriter != null && !url.startsWith("javascript:")) {
            url = rewriter.rewrite(url);
        }
        // Cookies are synced before every load, so the request carries the current cookies.
        WebCookieManager.getInstance().syncAll();
        webView.loadUrl(url);
    }

    @Override
    public void evaluateJs(String script) {
        if (webView == null) {
            return;
        }
        // evaluateJavascript exists from API 19; on older devices the same string is handed to
        // WebView.loadUrl unchanged.
        if (Build.VERSION.SDK_INT >= 19) {
            webView.evaluateJavascript(script, null);
        } else {
            webView.loadUrl(script);
        }
    }

    /**
     * Hands an event (foreground, background, or one published by a page) to the page's handler
     * subscribed to it, as a non-terminal 301 callback with {"action": event, "data": args}.
     */
    @Override
    public void dispatchEvent(String event, JSONObject args) {
        // An event with no subscriber, or whose subscriber is not a BaseJsHandler, is dropped.
        JsHandler handler = subscriptions.get(event);
        if (handler instanceof BaseJsHandler) {
            JSONObject payload = new JSONObject();
            try {
                payload.put("action", event);
                // The "data" key is left out when args is null. Event "foreground" with args
                // {"x":1} sends {"action":"foreground","data":{"x":1}}.
                if (args != null) {
                    payload.put("data", args);
                }
            } catch (JSONException e) {
                Logger.error(TAG, e);
            }
            ((BaseJsHandler) handler).reportHandle(301, null, false, payload);
        }
    }

    // ---------------------------------------------------------------- HybridView

    @Override
    public TitleBarStyle getTitleBar() {
        return JupiterConfig.getFragmentFactory();
    }

    @Override
    public TitleBar getToolBar() {
        return titleBar;
    }

    /**
     * Ends a pull-down refresh (stopPullDown).
     */
    @Override
    public void reset() {
        if (refreshLayout != null) {
            // Also called by showErrorView and onPageLoaded, so both of them end a pull-down
            // refresh.
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Replaces the title bar; the new one takes over the title and the buttons of the old one.
     */
    @Override
    public void setMenuConfig(BaseTitleBar menuConfig) {
        // Passing the bar already in place, or null, changes nothing.
        if (menuConfig == null || menuConfig == titleBar) {
            return;
        }
        BaseTitleBar old = titleBar;
        if (old != null) {
            // The buttons, the title and the visibility are copied before the old bar is removed,
            // so a hidden bar stays hidden after the swap.
            menuConfig.takeButtonsFrom(old);
            menuConfig.setWebTitle(old.getWebTitle());
            menuConfig.setVisibility(old.getVisibility());
            titleBarContainer.removeView(old);
        }
        // The new bar takes the old bar's id, so lookups by that id still find the title bar.
        menuConfig.setId(R2.Id.web_title_bar);
        titleBar = menuConfig;
        titleBarContainer.addView(menuConfig, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, dp(48)));
    }

    @Override
    public void finish() {
        Activity activity = getActivity();
        if (activity != null) {
            // Finishing the activity closes the whole container, not just this fragment.
            activity.finish();
        }
    }

    // ---------------------------------------------------------------- page actions

    /**
     * Shares the current page (title and URL) to WeChat contacts or moments.
     */
    public void share() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        ShareInfo info = new ShareInfo();
        info.iconType = 0;
        info.reqId = titleBar != null ? titleBar.getWebTitle() : null;
        info.shareUrl = "";
        // Before any page has started, the url argument stands in for currentUrl.
        info.refReqId = currentUrl != null ? currentUrl : url;
        info.sortIndex = 3;
        ShareManager.getInstance(activity).share(info, null);
    }

    /**
     * Goes back in the page history, or closes the container on the first page.
     */
    public void goBack() {
        // With no earlier history entry, the back action closes the container.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    /**
     * Called for the page's shutdownLoading: the page is ready to be seen, so the loading view
     * goes away.
     */
    public void reload() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Turns pull-down (refresh) on or off.
     */
    public void setSwipeEnabled(boolean enabled) {
        if (refreshLayout != null) {
            // WebFragmentHandler calls this with false.
            refreshLayout.setRefreshEnabled(enabled);
        }
    }

    /**
     * The page takes over pull-down: instead of reloading, a pull tells the listener, and the page
     * ends the refresh itself (stopPullDown).
     */
    public void setOnLoadMoreListener(LoadMoreListener listener) {
        // null restores the default, in which a pull reloads the page.
        this.pullDownListener = listener;
    }

    public BackHandler getBackHandler() {
        return backHandler;
    }

    /**
     * Puts the page back to its loading state before a reload.
     */
    public void prepareReload() {
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
        if (progressBar != null) {
            progressBar.reset(true);
        }
    }

    protected void onPullDown() {
        // With a listener, the refresh indicator stays until the page calls reset(). Without one,
        // the reload ends in onPageLoaded, which calls reset().
        if (pullDownListener != null) {
            pullDownListener.onLoadMore();
        } else if (webView != null) {
            webView.reload();
        }
    }

    private void setBackButton(BaseTitleBar bar) {
        String icon = "android.resource://" + getContext().getPackageName() + "/" + getTitleBar().getBackIcon();
        bar.setLeftButton(null, icon, false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going through getBackHandler lets a subclass that overrides it change what the
                // back button does.
                getBackHandler().onBack();
            }
        });
    }

    private int dp(float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 48 dp at density 2.0 gives 96.5,
        // which becomes 96.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    // ---------------------------------------------------------------- web client hooks

    /**
     * The fixed title from the arguments, or null when the page's own title is used.
     */
    public String getFixedTitle() {
        return fixedTitle;
    }

    /**
     * Shows title in the title bar.
     */
    public void showTitle(String title) {
        if (titleBar != null) {
            titleBar.setWebTitle(title);
        }
    }

    public WebProgressBar getProgressBar() {
        return progressBar;
    }

    /**
     * Whether the progress bar shows while a page loads.
     */
    public boolean isProgressShown() {
        return showProgress;
    }

    /**
     * Whether a dialog can be shown now (attached to a live activity).
     */
    public boolean canShowDialog() {
        Activity activity = getActivity();
        // False once the fragment is detached or its activity is finishing.
        return isAdded() && activity != null && !activity.isFinishing();
    }

    /**
     * True when url is the page just before the current one in the history, so the navigation
     * goes back instead of adding the page again.
     */
    public boolean isPreviousPage(String url) {
        if (webView == null || url == null) {
            return false;
        }
        // A snapshot copy of the history. With history [A, B, C] and current index 2, B matches;
        // at index 0 the result is always false.
        WebBackForwardList list = webView.copyBackForwardList();
        if (list == null) {
            return false;
        }
        int index = list.getCurrentIndex();
        return index > 0 && list.getItemAtIndex(index - 1) != null
                && url.equals(list.getItemAtIndex(index - 1).getUrl());
    }

    /**
     * The WebView went back to url instead of loading it again.
     */
    public void onWentBack(String url) {
        // onPageStarting is not run here, so the title bar keeps its visibility when going back.
        currentUrl = url;
        if (urlView != null) {
            urlView.setText(url);
        }
    }

    /**
     * A page starts loading; a "hidenavigationbar" query parameter in its URL shows or hides the
     * title bar.
     */
    public void onPageStarting(String url) {
        // currentUrl is updated before the null check, so a null url is stored too.
        currentUrl = url;
        if (url == null || titleBar == null) {
            return;
        }
        Uri uri = Uri.parse(url);
        // An opaque URI such as "mailto:x" has no query, and getQueryParameter would throw on it.
        // A URL with "?hidenavigationbar=true" hides the bar, any other value shows it, and an
        // absent parameter leaves it as it is.
        if (uri.isHierarchical()) {
            String hide = uri.getQueryParameter("hidenavigationbar");
            if (hide != null) {
                titleBar.setVisible(!"true".equalsIgnoreCase(hide));
            }
        }
    }

    /**
     * The first page starts loading: the loading view shows.
     */
    public void showLoadingView() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
    }

    /**
     * The load failed or timed out: the error view shows.
     */
    public void showErrorView() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        if (errorView != null) {
            errorView.setVisibility(View.VISIBLE);
        }
        if (progressBar != null) {
            // The progress bar is hidden, and reset() ends any pull-down spinner, so the error
            // view is not left with a running indicator.
            progressBar.setShown(false);
        }
        reset();
    }

    /**
     * The page loaded: loading and error views go away and a pull-down refresh ends.
     */
    public void onPageLoaded() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
        // The progress bar is not touched here; it hides itself when the page reports 100.
        reset();
    }

    /**
     * Reports a page load: URL, status (200, the WebView error code, or -1 for a timeout), time
     * taken and start time, as a native monitor event.
     */
    public void reportPageLoad(String url, int code, long costTime, long startTime) {
        try {
            MonitorConfig config = new MonitorConfig();
            config.monitorUrl = url;
            config.retryCount = code;
            config.startTime = costTime;
            config.totalBytes = startTime;
            config.enabled = true;
            GAHelper.reportMonitor(config);
        } catch (Exception e) {
            // Report failures are only logged and never reach the web clients that call this
            // method.
            Logger.error(TAG, e);
        }
    }
}

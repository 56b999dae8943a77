/*
 * Holds process-wide static configuration for the hybrid web layer and sets it up when initialize
 * is called. initialize fills in the device fields and builds the user agent. Through setUserAgent
 * it registers every bridge action with JsDispatcher and installs the host filter that
 * isUrlAllowed consults; before that, isUrlAllowed returns false. It also counts started
 * activities so pages receive foreground and background events. The remaining getters and setters
 * hold the fragment class, title-bar style factory, URL rewriter, app tag and timeout, and some of
 * these fall back to defaults when unset.
 */
package com.renlaria.jupiter.hybridbase;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.renlaria.jupiter.hybridbase.bridge.handler.AlertDialogHandler;
import com.renlaria.jupiter.hybridbase.bridge.handler.AppInfoHandler;
import com.renlaria.jupiter.hybridbase.bridge.handler.ClearWebCacheHandler;
import com.renlaria.jupiter.hybridbase.bridge.handler.CloseAction;
import com.renlaria.jupiter.hybridbase.bridge.handler.ConfirmDialogHandler;
import com.renlaria.jupiter.hybridbase.bridge.handler.GetStorageAction;
import com.renlaria.jupiter.hybridbase.bridge.handler.ImageUploadHandler;
import com.renlaria.jupiter.hybridbase.bridge.handler.LocationHandler;
import com.renlaria.jupiter.hybridbase.bridge.handler.LogEventAction;
import com.renlaria.jupiter.hybridbase.bridge.handler.LogHandler;
import com.renlaria.jupiter.hybridbase.bridge.handler.LogNetworkAction;
import com.renlaria.jupiter.hybridbase.bridge.handler.LogPageAction;
import com.renlaria.jupiter.hybridbase.bridge.handler.NativeActionHandler;
import com.renlaria.jupiter.hybridbase.bridge.handler.NavBarVisibilityHandler;
import com.renlaria.jupiter.hybridbase.bridge.handler.NavButtonAddHandler;
import com.renlaria.jupiter.hybridbase.bridge.handler.NavButtonInsertHandler;
import com.renlaria.jupiter.hybridbase.bridge.handler.NavButtonRemoveHandler;
import com.renlaria.jupiter.hybridbase.bridge.handler.NavButtonReplaceHandler;
import com.renlaria.jupiter.hybridbase.bridge.handler.NavigateHandler;
import com.renlaria.jupiter.hybridbase.bridge.handler.NetworkTypeHandler;
import com.renlaria.jupiter.hybridbase.bridge.handler.OpenExternalUrlAction;
import com.renlaria.jupiter.hybridbase.bridge.handler.OpenPageAction;
import com.renlaria.jupiter.hybridbase.bridge.handler.OpenPageHandler;
import com.renlaria.jupiter.hybridbase.bridge.handler.PullRefreshHandler;
import com.renlaria.jupiter.hybridbase.bridge.handler.ReloadHandler;
import com.renlaria.jupiter.hybridbase.bridge.handler.ReloadHandler2;
import com.renlaria.jupiter.hybridbase.bridge.handler.RemoveStorageAction;
import com.renlaria.jupiter.hybridbase.bridge.handler.ResetHandler;
import com.renlaria.jupiter.hybridbase.bridge.handler.SaveImageHandler;
import com.renlaria.jupiter.hybridbase.bridge.handler.ScanCodeHandler;
import com.renlaria.jupiter.hybridbase.bridge.handler.SelectionDialogHandler;
import com.renlaria.jupiter.hybridbase.bridge.handler.SendBroadcastAction;
import com.renlaria.jupiter.hybridbase.bridge.handler.ShareHandler;
import com.renlaria.jupiter.hybridbase.bridge.handler.ShowDialogAction;
import com.renlaria.jupiter.hybridbase.bridge.handler.StorageHandler;
import com.renlaria.jupiter.hybridbase.bridge.handler.SwipeEnableHandler;
import com.renlaria.jupiter.hybridbase.bridge.handler.TitleHandler;
import com.renlaria.jupiter.hybridbase.bridge.handler.ToastHandler;
import com.renlaria.jupiter.hybridbase.bridge.handler.WebFragmentHandler;
import com.renlaria.jupiter.hybridbase.ui.JupiterWebBaseFragment;
import com.renlaria.jupiter.hybridbase.ui.TitleBarStyle;
import com.renlaria.jupiter.jsbridge.BridgeConfig;
import com.renlaria.jupiter.jsbridge.handler.JsDispatcher;
import com.renlaria.jupiter.toolbox.AppInfo;

import java.util.HashSet;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Webview Config
 */

public class JupiterConfig {


    /**
     * Stays empty until initialize builds the agent string through setUserAgent.
     */
    private static String userAgent = "";
    private static String platform = "android";
    private static String appName = "";
    private static String appVersion = "";
    private static String osName = "android";
    private static String osVersion = "";
    private static TitleBarStyle fragmentFactory;
    private static Class<? extends JupiterWebBaseFragment> fragmentClass;
    private static UrlFilter urlFilter;
    private static UrlRewriter urlRewriter;
    private static String appTag;
    /**
     * Hosts the URL filter accepts; a leading dot on an entry means subdomains only, and both
     * sides are lowercased with the same locale before comparing (see hostMatches).
     */
    private static HashSet<String> allowedHosts = new HashSet<>();
    /**
     * Returned by getTimeout until setTimeout replaces it.
     */
    private static int timeout = 20000;

    /**
     * Stored by setUrlRewriter and handed back by getUrlRewriter; nothing in this class calls it.
     */
    public interface UrlRewriter {
        String rewrite(String url);
    }

    public static String getUserAgent() {
        return userAgent;
    }

    /**
     * Builds a new object on each call from the static fields, so values set by initialize show up
     * only in calls made after it; if put throws, the trace is printed and the partly filled
     * object is still returned.
     */
    public static JSONObject getDeviceInfo() {
        JSONObject object = new JSONObject();
        try {
            object.put("platform", platform);
            object.put("appName", appName);
            object.put("appVersion", appVersion);
            object.put("osName", osName);
            object.put("osVersion", osVersion);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }


    /**
     * Storing the agent also registers the bridge handlers and replaces the URL filter, so both
     * exist only once initialize has run.
     */
    private static void setUserAgent(String value) {
        userAgent = value;
        registerBridgeHandlers();

        urlFilter = new UrlFilter() {

            @Override
            public boolean rewrite(String url) {
                if (TextUtils.isEmpty(url)) return false;
                // Bridge-internal and javascript: URLs are refused before any host parsing.
                if (url.startsWith("js://_") || url.startsWith("javascript:")) return false;
                String host = Uri.parse(url).getHost();
                // URLs without a host, such as relative paths, cannot match any allowed entry and
                // are refused.
                if (TextUtils.isEmpty(host)) return false;
                String tpHost = host.toLowerCase(Locale.getDefault());
                for (String allowed : allowedHosts) {
                    if (hostMatches(tpHost, allowed)) {
                        return true;
                    }
                }
                return false;
            }

        };
    }

    /**
     * For allowed ".a.test", host "x.a.test" matches but "a.test" does not; for allowed "a.test",
     * both "a.test" and "x.a.test" match, while "xa.test" does not, because the suffix check
     * includes the dot.
     */
    private static boolean hostMatches(String host, String allowed) {
        if (TextUtils.isEmpty(allowed)) return false;
        String domain = allowed.toLowerCase(Locale.getDefault());
        if (domain.startsWith(".")) return host.endsWith(domain);
        return host.equals(domain) || host.endsWith("." + domain);
    }

    /**
     * Each call registers the handlers again and adds another lifecycle callback, so every
     * foreground or background event is broadcast once per call made.
     */
    public static void initialize(final Application application, String appName) {
        JupiterConfig.appName = appName;
        osVersion = Build.VERSION.RELEASE;
        appVersion = AppInfo.getVersionName(application);
        // With appName "Demo", Android "9", package "com.a.b" and version "1.2", this yields
        // "sdk/1 android android/9 Demo/com.a.b/1.2".
        setUserAgent("sdk/1 " + platform + " android/" + osVersion + " " + appName + "/" + application
                .getPackageName() + "/" + AppInfo.getVersionName(application));


        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            // Number of activities currently started; it goes up in onActivityStarted and down in
            // onActivityStopped.
            private int activityCount = 0;

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
                activityCount++;
                // Only the step from 0 to 1 counts as coming to the foreground: A starts (1,
                // event), B starts (2), A stops (1), B stops (0, background event).
                if (activityCount == 1) {
                    // foreground
                    JsDispatcher.broadcastEvent("foreground", (JSONObject) null);
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                activityCount--;
                // Reaching 0 means no activity of the app is started any more, which triggers the
                // single background event.
                if (activityCount == 0) {
                    // background
                    JsDispatcher.broadcastEvent("background", (JSONObject) null);
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });

    }

    public interface UrlFilter {
        boolean rewrite(String url);
    }

    /**
     * Returns false while initialize has not yet installed the filter.
     */
    public static boolean isUrlAllowed(String url) {
        return urlFilter != null && urlFilter.rewrite(url);
    }

    public static String getSdkVersion() {
        // Reports the bridge configuration's appId as the version value.
        return BridgeConfig.appId;
    }

    public static void setFragmentFactory(TitleBarStyle factory) {
        fragmentFactory = factory;
    }


    /**
     * Creates a default style on first use when none was set, and later calls return that same
     * instance.
     */
    public static TitleBarStyle getFragmentFactory() {
        if (fragmentFactory == null) {
            fragmentFactory = new TitleBarStyle();
        }
        return fragmentFactory;
    }

    public static Class<? extends JupiterWebBaseFragment> getFragmentClass() {
        // Falls back to the base fragment class when no subclass was set.
        return fragmentClass == null ? JupiterWebBaseFragment.class : fragmentClass;
    }

    public static void setFragmentClass(Class<? extends JupiterWebBaseFragment> fragmentClass) {
        JupiterConfig.fragmentClass = fragmentClass;
    }


    public static UrlRewriter getUrlRewriter() {
        return urlRewriter;
    }

    public static void setUrlRewriter(UrlRewriter urlRewriter) {
        JupiterConfig.urlRewriter = urlRewriter;
    }


    public static String getAppTag() {
        return appTag;
    }

    public static String getAppName() {
        return appName;
    }

    public static void setAppTag(String appTag) {
        JupiterConfig.appTag = appTag;
    }

    public static int getTimeout() {
        return timeout;
    }

    public static void setTimeout(int timeout) {
        JupiterConfig.timeout = timeout;
    }

    //prepare transfer url to java method
    private static void registerBridgeHandlers() {
        // Maps each action name sent from the page to the handler class JsDispatcher uses for it;
        // the names stay as the page side sends them and need not match the class names.
        JsDispatcher.registerHandler("shutdownLoading", ReloadHandler.class);

        JsDispatcher.registerHandler("disablePullDown", WebFragmentHandler.class);
        JsDispatcher.registerHandler("openBrowser", OpenExternalUrlAction.class);
        JsDispatcher.registerHandler("toast", ToastHandler.class);
        JsDispatcher.registerHandler("setBouncesEnabled", SwipeEnableHandler.class);
        JsDispatcher.registerHandler("setPullDown", PullRefreshHandler.class);
        JsDispatcher.registerHandler("stopPullDown", ResetHandler.class);
        JsDispatcher.registerHandler("getNetworkType", NetworkTypeHandler.class);
        JsDispatcher.registerHandler("getUA", AppInfoHandler.class);

        JsDispatcher.registerHandler("subscribe", NativeActionHandler.class);
        JsDispatcher.registerHandler("unsubscribe", NavigateHandler.class);
        JsDispatcher.registerHandler("publish", SendBroadcastAction.class);


        JsDispatcher.registerHandler("store", StorageHandler.class);
        JsDispatcher.registerHandler("removeStore", RemoveStorageAction.class);
        JsDispatcher.registerHandler("retrieve", GetStorageAction.class);

        JsDispatcher.registerHandler("openScheme", OpenPageAction.class);
        JsDispatcher.registerHandler("jumpToScheme", OpenPageHandler.class);
        JsDispatcher.registerHandler("closeWindow", ReloadHandler2.class);
        JsDispatcher.registerHandler("setNavigationBarHidden", NavBarVisibilityHandler.class);
        JsDispatcher.registerHandler("setTitle", TitleHandler.class);


        JsDispatcher.registerHandler("confirm", ConfirmDialogHandler.class);
        JsDispatcher.registerHandler("alert", AlertDialogHandler.class);
        JsDispatcher.registerHandler("prompt", ShowDialogAction.class);
        JsDispatcher.registerHandler("actionsheet", SelectionDialogHandler.class);
        JsDispatcher.registerHandler("ready", CloseAction.class);
        JsDispatcher.registerHandler("setLLButton", NavButtonAddHandler.class);
        JsDispatcher.registerHandler("setLRButton", NavButtonReplaceHandler.class);
        JsDispatcher.registerHandler("setRLButton", NavButtonInsertHandler.class);
        JsDispatcher.registerHandler("setRRButton", NavButtonRemoveHandler.class);

        JsDispatcher.registerHandler("clearCache", ClearWebCacheHandler.class);

        JsDispatcher.registerHandler("logMonitor", LogNetworkAction.class);
        JsDispatcher.registerHandler("logError", LogHandler.class);
        JsDispatcher.registerHandler("logPV", LogPageAction.class);
        JsDispatcher.registerHandler("logMV", LogEventAction.class);

        JsDispatcher.registerHandler("chooseUploadImage", ImageUploadHandler.class);
        JsDispatcher.registerHandler("share", ShareHandler.class);
        JsDispatcher.registerHandler("download", SaveImageHandler.class);
        JsDispatcher.registerHandler("scanQRCode", ScanCodeHandler.class);
        JsDispatcher.registerHandler("getLocation", LocationHandler.class);
    }


}

/*
 * Keeps one shared instance that must receive init before any syncing. init sets up the legacy
 * CookieSyncManager, turns on cookie acceptance and stores the provider, and setDomains names the
 * domains. syncAll then asks the provider for each domain's cookies and writes each pair into the
 * WebView cookie store, at most one pass per 100 ms.
 */
package com.renlaria.jupiter.hybridbase.ui;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.renlaria.jupiter.toolbox.CollectionUtil;
import com.renlaria.jupiter.toolbox.Pair;
import com.renlaria.jupiter.toolbox.c.Logger;

import java.util.List;

/**
 * Writes the cookies supplied by a CookieProvider into the WebView CookieManager for the configured domains.
 */
public class WebCookieManager {
    private final String TAG = WebCookieManager.class.getName();
    private static WebCookieManager instance;
    private Context context;
    private String[] domains;
    private CookieProvider cookieProvider;

    private WebCookieManager() {
    }

    /**
     * Created lazily on the first call and then reused.
     */
    public static WebCookieManager getInstance() {
        if (instance == null) {
            instance = new WebCookieManager();
        }
        return instance;
    }

    public void init(final Context appContext, CookieProvider cookieProvider) {
        try {
            // The first non-null context wins; later calls skip setup but still replace the
            // provider, even with null. Setup must come before syncing, because
            // CookieSyncManager.getInstance throws IllegalStateException until createInstance has
            // run.
            if (this.context == null && appContext != null) {
                this.context = appContext;
                CookieSyncManager.createInstance(appContext);
                CookieManager.setAcceptFileSchemeCookies(true);
                CookieManager.getInstance().setAcceptCookie(true);
            }
        } catch (Exception e) {
            Logger.error(TAG, e.getLocalizedMessage());
        }

        this.cookieProvider = cookieProvider;
    }

    private void syncCookies(String domain, List<Pair<String, String>> cookies) {
        if (CollectionUtil.isEmpty(cookies)) {
            return;
        }

        CookieManager.getInstance().setAcceptCookie(true);
        if (!CollectionUtil.isEmpty(cookies)) {
            for (Pair<String, String> entry : cookies) {
                // Each pair becomes one cookie string: first "a", second "1" and domain "d" give
                // "a=1;domain=d;path=/", so the cookie applies to every path on that domain.
                CookieManager.getInstance().setCookie(domain, entry.getFirst() + "=" + entry.getSecond() + ";domain=" + domain + ";path=/");
            }
            // A single sync after the whole batch flushes the new cookies to storage.
            CookieSyncManager.getInstance().sync();
        }
    }

    private long lastSyncTime = 0;

    // Runs at most once every 100 ms.
    public void syncAll() {
        // Example: a pass at 1000 ms blocks a call at 1050 ms, while a call at 1100 ms runs
        // because 100 is not below 100.
        if (System.currentTimeMillis() - lastSyncTime < 100) {
            return;
        }
        // The time is stamped before domains and provider are checked, so a call that finds
        // nothing to do still starts a new 100 ms window.
        lastSyncTime = System.currentTimeMillis();
        if (domains != null && cookieProvider != null) {
            for (String domain : domains) {
                if (!TextUtils.isEmpty(domain)) {
                    syncCookies(domain, cookieProvider.getCookies(domain));
                }
            }
        }
    }

    /**
     * The array is kept as given, not copied; syncAll skips null or empty entries.
     */
    public void setDomains(String[] domains) {
        this.domains = domains;
    }

    /**
     * Returns the name/value pairs for one domain; an empty list sets no cookies.
     */
    public interface CookieProvider {
        List<Pair<String, String>> getCookies(String domain);
    }
}

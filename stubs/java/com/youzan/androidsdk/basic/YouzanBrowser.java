/*
 * Stand-in for the Youzan SDK's YouzanBrowser (com.youzan.androidsdk.basic), which cannot be had
 * as a library. Written from the app's callers only: a plain WebView that loads the shop pages,
 * carries the synced session as a cookie for the pages it loads, and raises the share event for
 * the current page when sharePage is called.
 */
package com.youzan.androidsdk.basic;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.youzan.androidsdk.YouzanSDK;
import com.youzan.androidsdk.YouzanToken;
import com.youzan.androidsdk.event.AbsAuthEvent;
import com.youzan.androidsdk.event.AbsShareEvent;
import com.youzan.androidsdk.model.goods.GoodsShareModel;

import java.util.ArrayList;
import java.util.List;

public class YouzanBrowser extends WebView {
    private final List<AbsAuthEvent> authEvents = new ArrayList<>();
    private final List<AbsShareEvent> shareEvents = new ArrayList<>();
    private YouzanToken token;

    public YouzanBrowser(Context context) {
        super(context);
        setup();
    }

    public YouzanBrowser(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public YouzanBrowser(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup();
    }

    private void setup() {
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        setWebViewClient(new WebViewClient());
        token = YouzanSDK.getToken();
    }

    @Override
    public void loadUrl(String url) {
        applyToken(url);
        super.loadUrl(url);
    }

    public void sync(YouzanToken token) {
        this.token = token;
        applyToken(getUrl());
    }

    private void applyToken(String url) {
        if (token == null || TextUtils.isEmpty(url) || TextUtils.isEmpty(token.getCookieKey())) {
            return;
        }
        String host = Uri.parse(url).getHost();
        if (TextUtils.isEmpty(host)) {
            return;
        }
        try {
            CookieManager.getInstance().setCookie(host, token.getCookieKey() + "=" + token.getCookieValue());
        } catch (RuntimeException e) {
            // No cookie store available (e.g. no WebView provider); the page loads without it.
        }
    }

    public void subscribe(AbsAuthEvent event) {
        if (event != null) {
            authEvents.add(event);
        }
    }

    public void subscribe(AbsShareEvent event) {
        if (event != null) {
            shareEvents.add(event);
        }
    }

    /**
     * Raises the share event with the current page's link and title.
     */
    public void sharePage() {
        // Here desc and imgUrl are always empty, and link and title come straight from the
        // WebView's current URL and title, whereas the Youzan SDK takes the share data from the
        // shop page itself.
        GoodsShareModel model = new GoodsShareModel(getUrl(), getTitle(), "", "");
        for (AbsShareEvent event : new ArrayList<>(shareEvents)) {
            event.call(getContext(), model);
        }
    }

    /**
     * Raises the sign-in request a shop page would make (for tests; no page raises it here).
     */
    public void raiseAuth(boolean needLogin) {
        for (AbsAuthEvent event : new ArrayList<>(authEvents)) {
            event.call(getContext(), needLogin);
        }
    }

    public boolean pageCanGoBack() {
        return canGoBack();
    }

    /**
     * Steps back in the page history; false when there is none.
     */
    public boolean pageGoBack() {
        if (canGoBack()) {
            goBack();
            return true;
        }
        return false;
    }
}

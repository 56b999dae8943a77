/*
 * Connects WebViewClient callbacks to JupiterWebBaseFragment's page lifecycle: cookies are synced
 * before each resource request, onPageStarted sets up progress, loading view, title and address
 * text and arms two load timeouts, and onPageFinished or onReceivedError clears them and reports
 * the load. The fields errorCode, pageStartTime, goBackPending and firstLoad carry state between
 * these callbacks, so onPageStarted must run for a load before its finish or error for costTime
 * and the error gate to mean anything. shouldOverrideUrlLoading marks back navigations and hands
 * tel and app-scheme links to other activities, while super always decides whether WebView loads
 * the URL.
 */
package com.renlaria.jupiter.hybridbase.webclient;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.renlaria.jupiter.hybridbase.JupiterConfig;
import com.renlaria.jupiter.hybridbase.monitor.MonitorHub;
import com.renlaria.jupiter.hybridbase.ui.JupiterWebBaseFragment;
import com.renlaria.jupiter.hybridbase.ui.WebCookieManager;
import com.renlaria.jupiter.jsbridge.webkit.BridgeWebViewClient;
import com.renlaria.jupiter.statistics.ElementEventType;
import com.renlaria.jupiter.statistics.EventParams;
import com.renlaria.jupiter.statistics.GAHelper;

public class HybridWebViewClient extends BridgeWebViewClient {

    protected JupiterWebBaseFragment fragment;

    /**
     * Set in shouldOverrideUrlLoading when fragment.isPreviousPage(url) is true. The next onPageStarted
     * consumes it and goes back instead of setting up a new page.
     */
    protected boolean goBackPending;

    /** first page load **/
    private boolean firstLoad = true;

    /** url listener **/
    private UrlListener urlListener;

    /**
     * A non-zero value from onReceivedError stops onPageFinished from calling fragment.onPageLoaded().
     */
    private int errorCode;

    /**
     * Created with no explicit looper, so it binds to the looper of the thread that constructs
     * this client and runs the timeout runnable there.
     */
    private Handler timeoutHandler = new Handler();
    /**
     * Milliseconds since the epoch when the latest non-back page start was handled; finish and
     * error subtract it, e.g. start at 1000 and finish at 3500 gives a costTime of 2500.
     */
    private long pageStartTime;

    public HybridWebViewClient(JupiterWebBaseFragment fragment) {
        super(fragment);
        this.fragment = fragment;
    }


    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        WebCookieManager.getInstance().syncAll();
        // Only this String overload reports URLs to urlListener; the WebResourceRequest overload
        // below just syncs cookies.
        if (urlListener != null) {
            urlListener.onUrlChanged(url);
        }
        return super.shouldInterceptRequest(view, url);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        WebCookieManager.getInstance().syncAll();
        return super.shouldInterceptRequest(view, request);
    }

    @Override
    public void onPageStarted(final WebView view, final String url, Bitmap favicon) {
        // Reset first so that an error from the previous page cannot suppress fragment.onPageLoaded() for
        // this one.
        errorCode = 0;
        // Back branch: no timeouts are armed and the fragment is told about the URL; the flag is
        // cleared so the following start takes the normal path.
        if (goBackPending) {
            view.goBack();
            fragment.onWentBack(url);
            goBackPending = false;
        } else {
            super.onPageStarted(view, url, favicon);
            fragment.getProgressBar().setShown(fragment.isProgressShown());
            // The loading view is shown only for the first page this client starts, since
            // firstLoad never becomes true again.
            if (firstLoad) {
                fragment.showLoadingView();
                firstLoad = false;
            }
            if (!TextUtils.isEmpty(fragment.getFixedTitle())
                    && isValidTitle(fragment.getFixedTitle())) {
                fragment.showTitle(fragment.getFixedTitle());
            }
            fragment.urlView.setText(url);
            fragment.onPageStarting(url);
            pageStartTime = System.currentTimeMillis();
            // Pending MSG_LOAD_TIMEOUT messages are removed first, so each load keeps one timing message; that
            // message carries this load's pageStartTime.
            fragment.mainHandler.removeMessages(JupiterWebBaseFragment.MSG_LOAD_TIMEOUT);
            Message msg = fragment.mainHandler.obtainMessage(JupiterWebBaseFragment.MSG_LOAD_TIMEOUT, pageStartTime);
            fragment.mainHandler.sendMessageDelayed(msg, JupiterConfig.getTimeout());
            // Two timeouts share the delay from JupiterConfig.getTimeout(): message MSG_LOAD_TIMEOUT on
            // fragment.mainHandler and this runnable. Both are cleared on finish or error.
            timeoutHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    fragment.showErrorView();
                    MonitorHub.reportEvent("web_load_timeout", "", url);
                }
            }, JupiterConfig.getTimeout());
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        long costTime = System.currentTimeMillis() - pageStartTime;
        // Clearing the runnable keeps the error view from appearing after a page that did finish;
        // null removes everything queued on timeoutHandler.
        timeoutHandler.removeCallbacksAndMessages(null);
        if (TextUtils.isEmpty(fragment.getFixedTitle())){
            if (!TextUtils.isEmpty(view.getTitle()) && isValidTitle(view.getTitle())){
                fragment.showTitle(view.getTitle());
            }
        } else {
            fragment.showTitle(fragment.getFixedTitle());
        }
        if (errorCode == 0) {
            fragment.onPageLoaded();
        }
        // The report is sent only while message MSG_LOAD_TIMEOUT is still pending, so at most once per load and
        // never after the timeout fires.
        if (fragment.mainHandler.hasMessages(JupiterWebBaseFragment.MSG_LOAD_TIMEOUT)) {
            fragment.mainHandler.removeMessages(JupiterWebBaseFragment.MSG_LOAD_TIMEOUT);
            fragment.reportPageLoad(url, 200, costTime, pageStartTime);
        }
        super.onPageFinished(view, url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        this.errorCode = errorCode;
        timeoutHandler.removeCallbacksAndMessages(null);
        fragment.showErrorView();
        fragment.getProgressBar().setShown(false);
        fragment.getProgressBar().reset(true);
        long costTime = System.currentTimeMillis() - pageStartTime;
        if (fragment.mainHandler.hasMessages(JupiterWebBaseFragment.MSG_LOAD_TIMEOUT)) {
            fragment.mainHandler.removeMessages(JupiterWebBaseFragment.MSG_LOAD_TIMEOUT);
            // Same once-only guard as onPageFinished, but the WebView error code is reported in
            // place of the status 200 used on success.
            fragment.reportPageLoad(failingUrl, errorCode, costTime, pageStartTime);
        }
        MonitorHub.reportEvent("web_load_error", "", failingUrl);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if(!TextUtils.isEmpty(url) && url.startsWith("js://_")){
            GAHelper.trackEvent("jshandler_h5_to_native", EventParams.create().put("url",url), ElementEventType.VIEW);
        }

        // startsWith("http") matches both http and https; the back check only flags the load,
        // which still goes on to super.
        if (url.startsWith("http")) {
            if (fragment.isPreviousPage(url)) {// 回退
                goBackPending = true;
            }
        } else if (url.startsWith("tel")) {// 电话
            // Tel links open in another app via openUrlExternally, which adds
            // FLAG_ACTIVITY_NEW_TASK; app-tag links use openAppScheme without that flag.
            openUrlExternally(url);
        } else if (!TextUtils.isEmpty(JupiterConfig.getAppTag()) && url.startsWith(JupiterConfig.getAppTag())) {// 自定义scheme
            openAppScheme(url);
        }
        // The launches above do not change the result; whether WebView itself loads the URL is
        // decided by the base class.
        return super.shouldOverrideUrlLoading(view, url);
    }

    private boolean openUrlExternally(String url) {
        boolean success = true;
        // A URL no installed app can handle makes startActivity throw; the failure is logged and
        // false is returned.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            fragment.startActivity(intent);
        } catch (Exception e) {
            success = false;
            Log.e("BizHybridWebViewClient", "could not open url: " + url);
        }
        return success;
    }

    private boolean openAppScheme(String url) {
        boolean success = true;
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            fragment.startActivity(intent);
        } catch (Exception e) {
            success = false;
            Log.e("BizHybridWebViewClient", "could not open url: " + url);
        }
        return success;
    }

    @Override
    public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
        AlertDialog.Builder b = new AlertDialog.Builder(fragment.getActivity());
        // Only a negative button is offered, so the load is cancelled whenever the user answers;
        // there is no path that calls proceed().
        b.setTitle("安全警告").setMessage("该网站的安全证书有问题。").setNegativeButton("返回", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                handler.cancel();
            }
        });
        b.setCancelable(false);
        try {
            b.show();
        } catch (Exception e) {
            // If the dialog cannot be shown, the handler is still cancelled so the SSL error is
            // answered.
            handler.cancel();
            Log.e("BizHybridWebViewClient", e.getLocalizedMessage());
        }
    }

    private boolean isValidTitle(String title) {
        return false;
    }

    public void setUrlListener(UrlListener listener) {
        urlListener = listener;
    }

    /**
     * This clears only the timeoutHandler runnable; message MSG_LOAD_TIMEOUT on fragment.mainHandler is left in place.
     */
    public void cancelTimeout() {
        timeoutHandler.removeCallbacksAndMessages(null);
    }

    /**
     * onUrlChanged runs inside shouldInterceptRequest, which WebView calls off the UI thread, so
     * implementations run off the UI thread too.
     */
    public interface UrlListener {
        void onUrlChanged(String url);
    }

}

/*
 * Routes WebChromeClient callbacks from the fragment's WebView into JupiterWebBaseFragment UI and
 * monitoring, around the BridgeChromeClient behaviour. Page titles and load progress go to the
 * fragment's title and progress bar. JavaScript alert and confirm calls and geolocation prompts
 * become native dialogs, but only while fragment.canShowDialog() is true. Storage quota callbacks
 * add a debug-only toast and then defer to the base class, and console messages are forwarded to
 * MonitorHub. The fragment passed to the constructor is shared with the base class and
 * dereferenced by nearly every callback.
 */
package com.renlaria.jupiter.hybridbase.webclient;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.Toast;

import com.renlaria.jupiter.hybridbase.R2;
import com.renlaria.jupiter.hybridbase.monitor.MonitorHub;
import com.renlaria.jupiter.hybridbase.ui.JupiterWebBaseFragment;
import com.renlaria.jupiter.jsbridge.webkit.BridgeChromeClient;
import com.renlaria.jupiter.toolbox.AppConfig2;

public class HybridChromeClient extends BridgeChromeClient {

    /**
     * Kept with its concrete type so callbacks can reach fragment methods such as getFixedTitle()
     * and canShowDialog(); the same object is handed to the base constructor.
     */
    protected JupiterWebBaseFragment fragment;

    public View loadingView;

    public HybridChromeClient(JupiterWebBaseFragment fragment) {
        super(fragment);
        this.fragment = fragment;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        // A non-empty fragment.getFixedTitle() always overrides the page title. Otherwise only a non-empty
        // page title is applied.
        if (TextUtils.isEmpty(fragment.getFixedTitle())) {
            if (!TextUtils.isEmpty(title)) {
                // 如果以url为标题，则不设置
                if (title.contains("storefront.example") || title.contains("corpnet.example")) {
                    ;
                } else {
                    fragment.showTitle(title);
                }
            }
        } else {
            fragment.showTitle(fragment.getFixedTitle());
        }
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        // The base class handles the change first; the fragment's progress bar then receives the
        // same 0 to 100 value, e.g. 45 while the page is partly loaded.
        fragment.getProgressBar().setProgress(newProgress);
    }

    @Override
    public View getVideoLoadingProgressView() {
        // A new loading view is inflated on each call with no parent, so WebView can attach it
        // itself while a video is buffering.
        return LayoutInflater.from(fragment.getActivity()).inflate(R2.Layout2.titans_loading_item, null);
    }

    @Override
    public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota,
                                        long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
        // The toast only appears in debug builds; in every case super receives the quota updater
        // and decides the new quota.
        if (AppConfig2.isDebugMode()) {
            Toast.makeText(fragment.getContext(), "onExceededDatabaseQuota", Toast.LENGTH_SHORT).show();
        }
        super.onExceededDatabaseQuota(url, databaseIdentifier, quota,
                estimatedDatabaseSize, totalQuota, quotaUpdater);
    }

    @Override
    public void onReachedMaxAppCacheSize(long requiredStorage, long quota, WebStorage.QuotaUpdater quotaUpdater) {
        if (AppConfig2.isDebugMode()) {
            Toast.makeText(fragment.getContext(), "onReachedMaxAppCacheSize", Toast.LENGTH_SHORT).show();
        }
        super.onReachedMaxAppCacheSize(requiredStorage, quota, quotaUpdater);
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        // When fragment.canShowDialog() is false the alert is cancelled with no UI. Both branches return true,
        // so WebView never shows its own dialog.
        if(!fragment.canShowDialog()) {
            // Cancelling resolves the JsResult without a dialog, so the page's script does not
            // stay waiting for an answer.
            result.cancel();
        } else {
            AlertDialog.Builder b = new AlertDialog.Builder(fragment.getActivity());
            b.setTitle("提示").setMessage(message).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    result.confirm();
                }
            });
            // Not cancelable, so the back key cannot close the dialog without resolving result;
            // the OK button is the only way to confirm.
            b.setCancelable(false);
            // A failure to show is logged instead of propagating out of the WebView callback.
            try {
                b.show();
            } catch (Exception e) {
                Log.e("BizHyWebChromeClient", e.getLocalizedMessage());
            }
        }
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
        // Same gate as onJsAlert: with no dialog allowed, cancel makes the page's confirm() return
        // false.
        if(!fragment.canShowDialog()) {
            result.cancel();
        } else {
            AlertDialog.Builder b = new AlertDialog.Builder(fragment.getActivity());
            b.setTitle("提示").setMessage(message).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    result.confirm();
                }
            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    result.cancel();
                }
            });
            b.setCancelable(false);
            try {
                b.show();
            } catch (Exception e) {
                Log.e("BizHyWebChromeClient", e.getLocalizedMessage());
            }
        }
        return true;
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
        // The prompt only appears while fragment.canShowDialog() is true.
        if(fragment.canShowDialog()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
            builder.setTitle("提示");
            builder.setMessage("是否允许" + origin + "使用您当前的位置？");
            builder.setPositiveButton("允许", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The third argument false means the choice is not retained, so the same
                    // origin is asked again on its next request.
                    callback.invoke(origin, true, false);
                }
            });
            builder.setNegativeButton("不允许", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    callback.invoke(origin, false, false);
                }
            });
            // Unlike the JavaScript dialogs this prompt is cancelable; dismissing it calls neither
            // listener, so callback is not invoked.
            builder.setCancelable(true);
            try {
                builder.show();
            } catch (Exception e) {
                Log.e("BizHyWebChromeClient", e.getLocalizedMessage());
            }
        }
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        MonitorHub.reportEvent("android_webview", "console",
                consoleMessage.lineNumber() + "#" + consoleMessage.message());
        return super.onConsoleMessage(consoleMessage);
    }

    public void release() {

    }

}

/*
 * Opens a page with an ACTION_VIEW intent on the request's url, passing an optional "extra" string
 * and a navigation-bar flag as intent extras. readParams must run before openPage, because
 * openPage only reads the fields readParams fills.
 */
package com.renlaria.jupiter.hybridbase.bridge.handler;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

public class OpenPageAction extends JsHandlerBase {
    /**
     * These fields are overwritten on each execute, so values never carry over between calls on
     * the same handler.
     */
    private String url;
    private String extra;
    private boolean hideNavigationBar = false;

    @Override
    public void execute() {
        readParams();
        openPage();
    }

    private void readParams() {
        url = getRequest().params.optString("url");
        extra = getRequest().params.optString("extra");
        hideNavigationBar = getRequest().params.optBoolean("hideNavigationBar");
    }

    private void openPage() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        // The extra is skipped when missing or empty, so the receiver sees no "extra" key rather
        // than an empty one.
        if (!TextUtils.isEmpty(extra)) {
            intent.putExtra("extra", extra);
        }
        // The flag is always sent, as false when the param is absent; its extra key is all lower
        // case.
        intent.putExtra("hidenavigationbar", hideNavigationBar);
        try {
            getHybridView().startActivity(intent);
            reportSuccess(null, true, null);
        } catch (Exception e) {
            reportError("cannot find page");
        }
    }
}

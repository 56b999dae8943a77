/*
 * Parses the url param and starts an ACTION_VIEW activity for it from the hybrid view, replying
 * success once the activity has been started.
 */
package com.renlaria.jupiter.hybridbase.bridge.handler;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * jumpToScheme: opens the screen for the given url (an app scheme or a web address).
 */
public class OpenPageHandler extends JsHandlerBase {

    @Override
    public void execute() {
        String url = getRequest().params.optString("url");
        // optString yields an empty string for a missing url, so absence and emptiness are both
        // rejected here.
        if (TextUtils.isEmpty(url)) {
            reportError("url is empty");
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            getHybridView().startActivity(intent);
            reportSuccess(null, true, null);
        } catch (Exception e) {
            reportError("cannot find page");
        }
    }
}

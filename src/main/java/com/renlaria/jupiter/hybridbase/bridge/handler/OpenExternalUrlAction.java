/*
 * Hands the request's "url" to the system as an ACTION_VIEW intent started from the hybrid view's
 * context. It answers "cannot open url" when no activity can take it.
 */
package com.renlaria.jupiter.hybridbase.bridge.handler;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

public class OpenExternalUrlAction extends JsHandlerBase {
    @Override
    public void execute() {
        String url = getRequest().params.optString("url");
        // A missing url becomes "", which parses without error, so the failure only surfaces at
        // startActivity.
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            getHybridView().getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            reportError("cannot open url");
        }
    }
}

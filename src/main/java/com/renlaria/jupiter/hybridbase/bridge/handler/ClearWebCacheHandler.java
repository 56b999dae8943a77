/*
 * Clears the cache of the hosting fragment's WebView and reports success, or reports an error when
 * the host is not a JupiterWebBaseFragment or its WebView is null.
 */
package com.renlaria.jupiter.hybridbase.bridge.handler;

import com.renlaria.jupiter.hybridbase.ui.JupiterWebBaseFragment;

/**
 * clearCache: clears the WebView's cache, disk files included.
 */
public class ClearWebCacheHandler extends JsHandlerBase {

    @Override
    public void execute() {
        if (getHybridView() instanceof JupiterWebBaseFragment && ((JupiterWebBaseFragment) getHybridView()).webView != null) {
            ((JupiterWebBaseFragment) getHybridView()).webView.clearCache(true);
            reportSuccess(null, true, null);
        } else {
            reportError("no webview");
        }
    }
}

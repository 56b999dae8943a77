/*
 * Replies success first and then calls finish on the hybrid view, so the page's callback goes out
 * before the container closes.
 */
package com.renlaria.jupiter.hybridbase.bridge.handler;

/**
 * closeWindow: closes the web container.
 */
public class ReloadHandler2 extends JsHandlerBase {

    @Override
    public void execute() {
        reportSuccess(null, true, null);
        getHybridView().finish();
    }
}

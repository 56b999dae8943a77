/*
 * Passes the "action" parameter to dispatchHandler with no handler attached, then reports success
 * with true.
 */
package com.renlaria.jupiter.hybridbase.bridge.handler;

public class NavigateHandler extends JsHandlerBase {

    @Override
    public void execute() {
        String url = getRequest().params.optString("action");
        getHybridView().dispatchHandler(url, null);
        reportSuccess(null, true, null);
    }
}

/*
 * Reads the "action" string and hands it, with this handler, to the HybridView's dispatchHandler,
 * then reports success with false.
 */
package com.renlaria.jupiter.hybridbase.bridge.handler;

/**
 * Passing this lets whatever dispatchHandler runs reach the current request.
 */
public class NativeActionHandler extends JsHandlerBase {

    @Override
    public void execute() {
        String action = getRequest().params.optString("action");
        getHybridView().dispatchHandler(action, this);
        reportSuccess(null, false, null);
    }
}

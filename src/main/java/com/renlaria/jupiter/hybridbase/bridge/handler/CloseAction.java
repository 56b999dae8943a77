/*
 * Answers the bridge call at once with a success report that carries no result object.
 */
package com.renlaria.jupiter.hybridbase.bridge.handler;

import com.renlaria.jupiter.jsbridge.handler.BaseJsHandler;

public class CloseAction extends BaseJsHandler {
    @Override
    public void execute() {
        reportSuccess(null, true, null);
    }
}

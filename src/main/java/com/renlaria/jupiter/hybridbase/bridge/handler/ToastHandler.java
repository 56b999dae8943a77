/*
 * Shows the request's "message" as a short Toast and reports success with true.
 */
package com.renlaria.jupiter.hybridbase.bridge.handler;

import android.widget.Toast;

public class ToastHandler extends JsHandlerBase {

    @Override
    public void execute() {
        String msg = getRequest().params.optString("message");
        Toast.makeText(getHybridView().getContext(), msg, Toast.LENGTH_SHORT).show();
        reportSuccess(null, true, null);
    }
}

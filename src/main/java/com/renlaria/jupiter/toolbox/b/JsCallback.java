/*
 * Receives a JsEngine result string, or failure after timed-out retries.
 */
package com.renlaria.jupiter.toolbox.b;

public interface JsCallback {
    void onSuccess(String result);

    void onFailure();
}

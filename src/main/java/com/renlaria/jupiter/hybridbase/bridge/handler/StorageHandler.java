/*
 * Saves a key/value string pair from the page into the private "jsbridge_storage"
 * SharedPreferences file. It then reports success with true.
 */
package com.renlaria.jupiter.hybridbase.bridge.handler;

import android.content.Context;
import android.content.SharedPreferences;

import com.renlaria.jupiter.toolbox.AppConfig2;

public class StorageHandler extends JsHandlerBase{
    @Override
    public void execute() {
        String key = getRequest().params.optString("key");
        String value = getRequest().params.optString("value");
        SharedPreferences prefs = getHybridView().getContext().getSharedPreferences("jsbridge_storage", Context.MODE_PRIVATE);
        // apply updates the in-memory preferences at once and writes to disk asynchronously.
        prefs.edit().putString(key, value).apply();
        reportSuccess(null, true, null);
    }

    /**
     * Lets native code write to the same file through the application context, without a
     * HybridView or request.
     */
    public static void putStorage(String key, String value) {
        SharedPreferences prefs = AppConfig2.getAppContext().getSharedPreferences("jsbridge_storage", Context.MODE_PRIVATE);
        prefs.edit().putString(key, value).apply();
    }
}

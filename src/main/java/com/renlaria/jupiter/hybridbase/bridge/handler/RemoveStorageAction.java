/*
 * Deletes the request's "key" from the "jsbridge_storage" preferences file shared with
 * GetStorageAction, then reports success.
 */
package com.renlaria.jupiter.hybridbase.bridge.handler;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

public class RemoveStorageAction extends JsHandlerBase {

    @Override
    @SuppressLint("CommitPrefEdits")
    public void execute() {
        String key = getRequest().params.optString("key");
        SharedPreferences preferences = getHybridView().getContext().getSharedPreferences("jsbridge_storage", Context.MODE_PRIVATE);
        // commit writes synchronously, so the removal is saved before success is reported. An
        // absent key still ends in success.
        preferences.edit().remove(key).commit();

        reportSuccess(null, true, null);
    }

}

/*
 * Looks up the request's "key" in the private "jsbridge_storage" preferences file. If the key
 * exists it answers with {"value": ...}; if not, it reports the error "cannot find key". The
 * static helper reads the same file through the application context, so code without a hybrid view
 * can read the same entries.
 */
package com.renlaria.jupiter.hybridbase.bridge.handler;

import android.content.Context;
import android.content.SharedPreferences;

import com.renlaria.jupiter.toolbox.AppConfig2;

import org.json.JSONException;
import org.json.JSONObject;

public class GetStorageAction extends JsHandlerBase {
    @Override
    public void execute() {
        String key = getRequest().params.optString("key");
        SharedPreferences preferences = getHybridView().getContext().getSharedPreferences("jsbridge_storage", Context.MODE_PRIVATE);
        // Whether the key is present, not its value, picks the branch. A missing "key" param
        // arrives as an empty string and is looked up like any other key.
        boolean contains = preferences.contains(key);
        String value = preferences.getString(key, null);
        if (contains) {
            JSONObject results = new JSONObject();
            try {
                results.put("value", value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            reportSuccess(null, true, results);
        } else {
            reportError("cannot find key");
        }
    }

    /**
     * Returns null when the key is absent. The file name must match the one used by execute above
     * and by RemoveStorageAction.
     */
    public static String getStorageValue(String key) {
        SharedPreferences preferences = AppConfig2.getAppContext().getSharedPreferences("jsbridge_storage", Context.MODE_PRIVATE);
        return preferences.getString(key, null);
    }
}

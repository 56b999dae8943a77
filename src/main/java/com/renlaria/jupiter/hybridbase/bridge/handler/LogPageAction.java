/*
 * Reports a page view from the page. It reads pageName, url and appName, turns the "custom" JSON
 * text into parameters, and passes them to GAHelper.trackPageView with a fresh random UUID per
 * call. Exceptions are logged and answered with "log error".
 */
package com.renlaria.jupiter.hybridbase.bridge.handler;

import android.text.TextUtils;

import com.renlaria.jupiter.statistics.EventParams;
import com.renlaria.jupiter.statistics.GAHelper;
import com.renlaria.jupiter.toolbox.c.Logger;

import java.util.Iterator;
import java.util.UUID;

import org.json.JSONObject;

public class LogPageAction extends JsHandlerBase {
    @Override
    public void execute() {
        try {
            String pageName = getRequest().params.optString("pageName", "");
            String url = getRequest().params.optString("url", "");
            String appName = getRequest().params.optString("appName", "");
            // Without a pageName nothing is tracked and the call gets no answer at all.
            if (!TextUtils.isEmpty(pageName)) {
                // Text that is not a JSON object throws here and is answered by the catch block.
                JSONObject custom = new JSONObject(getRequest().params.optString("custom", "{}"));
                Iterator<String> keys = custom.keys();
                EventParams params = EventParams.create();
                while (keys.hasNext()) {
                    String key = keys.next();
                    params.put(key, custom.getString(key));
                }
                // These are set after the custom loop, so they override custom keys of the same
                // name.
                params.put("isnative", 0);
                params.put("h5_app_name", appName);
                // A new UUID is made each time, so two reports of the same page never share the
                // first argument.
                GAHelper.trackPageView(UUID.randomUUID().toString(), pageName, url, params);
                reportSuccess(null, true, null);
            }
        } catch (Exception e) {
            Logger.error("LogMonitor", e);
            reportError("log error");
        }
    }
}

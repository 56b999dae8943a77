/*
 * Turns a page's element event into a GAHelper.trackEvent call. The request's "custom" JSON text
 * becomes event parameters, two fixed keys are added, and "eventType" is mapped to an
 * ElementEventType. Any exception along the way is logged and answered with "log error".
 */
package com.renlaria.jupiter.hybridbase.bridge.handler;

import android.text.TextUtils;

import com.renlaria.jupiter.statistics.ElementEventType;
import com.renlaria.jupiter.statistics.EventParams;
import com.renlaria.jupiter.statistics.GAHelper;
import com.renlaria.jupiter.toolbox.c.Logger;

import java.util.Iterator;

import org.json.JSONObject;

public class LogEventAction extends JsHandlerBase {
    @Override
    public void execute() {
        try {
            String elementId = getRequest().params.optString("elementId", "");
            String appName = getRequest().params.optString("appName", "");
            // An empty or missing elementId ends the call with neither a success nor an error
            // report.
            if (!TextUtils.isEmpty(elementId)) {
                String eventType = getRequest().params.optString("eventType", "click");
                // "custom" defaults to "{}", so a request without extras gives an empty parameter
                // set. Text that is not a JSON object throws here and lands in the catch block.
                JSONObject custom = new JSONObject(getRequest().params.optString("custom", "{}"));
                Iterator<String> keys = custom.keys();
                EventParams params = EventParams.create();
                while (keys.hasNext()) {
                    String key = keys.next();
                    params.put(key, custom.getString(key));
                }
                // These two keys are written after the custom loop, so a custom "isnative" or
                // "h5_app_name" is overwritten by these values.
                params.put("isnative", 0);
                params.put("h5_app_name", appName);

                GAHelper.trackEvent(elementId, params, toEventType(eventType));
                reportSuccess(null, true, null);
            }
        } catch (Exception e) {
            Logger.error("LogMonitor", e);
            reportError("log error");
        }
    }

    /**
     * Matching is case-insensitive: "View" gives VIEW and "SLIDE" gives SLIDE. Anything else,
     * including "click", an empty string or an unknown word, gives CLICK.
     */
    private ElementEventType toEventType(String eventType) {
        if (!TextUtils.isEmpty(eventType)) {
            if (eventType.equalsIgnoreCase("view")) {
                return ElementEventType.VIEW;
            } else if (eventType.equalsIgnoreCase("slide")) {
                return ElementEventType.SLIDE;
            }
        }
        return ElementEventType.CLICK;
    }
}

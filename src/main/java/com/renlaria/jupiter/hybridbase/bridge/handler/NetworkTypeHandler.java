/*
 * Replies with NetworkUtil's name for the hosting view's current connection; a failed put is only
 * printed, and success is sent either way.
 */
package com.renlaria.jupiter.hybridbase.bridge.handler;

import com.renlaria.jupiter.toolbox.NetworkUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * getNetworkType: answers {"type": "WIFI" | "MOBILE" | ""}, empty when there is no connection.
 */
public class NetworkTypeHandler extends JsHandlerBase {

    @Override
    public void execute() {
        JSONObject result = new JSONObject();
        try {
            result.put("type", NetworkUtil.getNetworkTypeName(getHybridView().getContext()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        reportSuccess(null, true, result);
    }
}

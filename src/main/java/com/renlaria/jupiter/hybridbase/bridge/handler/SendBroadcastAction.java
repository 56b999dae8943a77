/*
 * Relays a page event in two ways, then reports success. It sends a system broadcast whose "data"
 * extra holds the data as text, and it calls JsDispatcher.broadcastEvent with the data as a
 * JSONObject.
 */
package com.renlaria.jupiter.hybridbase.bridge.handler;

import android.content.Intent;

import com.renlaria.jupiter.jsbridge.handler.JsDispatcher;

import org.json.JSONObject;

public class SendBroadcastAction extends JsHandlerBase {

    /**
     * Filled by readParams at the start of every execute.
     */
    String action;
    String data;
    /**
     * Null when "data" is missing or not a JSON object; data still holds its text form in that
     * case.
     */
    JSONObject dataObject;

    @Override
    public void execute() {
        readParams();
        try {
            Intent intent = new Intent(action);
            intent.putExtra("data", data);
            getHybridView().getContext().sendBroadcast(intent);
            JsDispatcher.broadcastEvent(action, dataObject);
            reportSuccess(null, false, null);
        } catch (Exception e) {
            // Any failure in either send is answered with a null error message.
            reportError(null);
        }
    }

    private void readParams() {
        action = getRequest().params.optString("action");
        data = getRequest().params.optString("data");
        dataObject = getRequest().params.optJSONObject("data");
    }
}

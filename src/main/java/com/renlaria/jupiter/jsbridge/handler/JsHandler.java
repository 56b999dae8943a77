/*
 * Call order: setHost, then parseRequest, then flushQueue; getRequest exposes the parsed request.
 */
package com.renlaria.jupiter.jsbridge.handler;

import org.json.JSONException;

public interface JsHandler {
    public void setHost(JsBridgeHost host);

    public void parseRequest(String url) throws JSONException;

    public JsRequest getRequest();

    public void flushQueue();
}

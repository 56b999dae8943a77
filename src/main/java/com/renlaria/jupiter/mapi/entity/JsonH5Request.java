/*
 * Reuses JupiterRequest's parsing for plain JSON. decryptAndUnzip hands the bytes back untouched,
 * status and message come from the "code" and "errMsg" keys, and getHeaders returns an empty map
 * without calling the parent, so neither the interceptor nor the fixed headers are added.
 */
package com.renlaria.jupiter.mapi.entity;

import java.util.Collections;
import java.util.Map;

public class JsonH5Request<R>  extends JupiterRequest {

    public JsonH5Request(int method, String url, Map params, Class clazz, Response.Listener listener, Response.ErrorListener errorListener) {
        super(method, url, params, clazz, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() {
        return Collections.emptyMap();
    }

    @Override
    protected byte[] decryptAndUnzip(byte[] data) {
        return data;
    }

    @Override
    protected String getKeyForStatusCode() {
        return "code";
    }

    @Override
    protected String getKeyForMessage() {
        return "errMsg";
    }


}

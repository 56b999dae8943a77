/*
 * Fields parsed from one bridge URL; params is args parsed as JSON.
 */
package com.renlaria.jupiter.jsbridge.handler;

import org.json.JSONObject;

public class JsRequest {
    public String url;
    public String method;
    public String args;
    public JSONObject params;
    public String callbackId;
}

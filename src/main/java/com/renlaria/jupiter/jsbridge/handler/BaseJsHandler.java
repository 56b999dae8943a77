/*
 * The base for native handlers, each serving one page request. The dispatcher creates a handler
 * and sets its host, and parseRequest fills the JsRequest from the URL query. flushQueue runs the
 * subclass's execute and then, if there is a callbackId, asks the page to dequeue its next
 * message. Results return through sendCallback, which builds a JSON status object and posts a
 * script that calls the page's callback with the callbackId.
 */
package com.renlaria.jupiter.jsbridge.handler;

import android.net.Uri;
import android.text.TextUtils;

import com.renlaria.jupiter.jsbridge.BridgeConfig;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseJsHandler implements JsHandler {

    protected JsBridgeHost host;
    /**
     * Holds exactly one request, because the dispatcher builds a new handler for every URL.
     */
    protected final JsRequest request = new JsRequest();

    public BaseJsHandler() {
    }

    @Override
    public void setHost(JsBridgeHost host) {
        this.host = host;
    }

    @Override
    public JsRequest getRequest() {
        return request;
    }

    public JsBridgeHost getHost() {
        return host;
    }

    /**
     * The dequeue script is posted only after execute returns, and only when the request carries a
     * callbackId.
     */
    @Override
    public void flushQueue() {
        execute();
        if (!TextUtils.isEmpty(getRequest().callbackId)) {
            getHost().post(new Runnable() {
                @Override
                public void run() {
                    getHost().evaluateJs("javascript:" + "window." + BridgeConfig.appId + " && window." + BridgeConfig.appId + ".dequeue && window." + BridgeConfig.appId + ".dequeue()");
                }
            });
        }
    }


    /**
     * args must parse as a JSON object; otherwise this throws, and createHandler then discards the
     * handler.
     */
    @Override
    public void parseRequest(String url) throws JSONException {
        Uri uri = Uri.parse(url);
        getRequest().url = url;
        getRequest().method = uri.getQueryParameter("method");
        getRequest().args = uri.getQueryParameter("args");
        getRequest().params = new JSONObject(getRequest().args);
        getRequest().callbackId = uri.getQueryParameter("callbackId");
    }

    public abstract void execute();

    /**
     * Fixed codes: error 202, success 101; reportHandle passes the caller's code through.
     */
    public void reportError(String retMsg) {
        this.sendCallback("error", 202, retMsg, true, null);
    }

    public void reportSuccess(String retMsg, boolean isTerminal, JSONObject args) {
        this.sendCallback("success", 101, retMsg, isTerminal, args);
    }

    public void reportHandle(int retCode, String retMsg, boolean isTerminal, JSONObject args) {
        this.sendCallback("handle", retCode, retMsg, isTerminal, args);
    }

    /**
     * retMsg and args are left out when empty or null. The callbackId is quoted, so a null id
     * becomes the string "null". Example result:
     * window.XBLAPP_callback("7",{"status":"success","retCode":101,"isTerminal":true}). The script
     * is posted through the host rather than evaluated here.
     */
    public void sendCallback(String status, int retCode, String retMsg, boolean isTerminal, JSONObject args) {
        JSONObject result = new JSONObject();
        try {
            result.put("status", status);
            result.put("retCode", retCode);
            if (!TextUtils.isEmpty(retMsg)) {
                result.put("retMsg", retMsg);
            }
            result.put("isTerminal", isTerminal);
            if (args != null) {
                result.put("args", args);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final String script = "javascript:" + "window." + BridgeConfig.appId + "_callback && window." + BridgeConfig.appId + "_callback(" + JSONObject.quote(String.valueOf(getRequest().callbackId)) + "," + result.toString() + ");";
        getHost().post(new Runnable() {
            @Override
            public void run() {
                getHost().evaluateJs(script);
            }
        });
    }

}

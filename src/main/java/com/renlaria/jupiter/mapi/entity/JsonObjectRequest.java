/*
 * Sends an optional JSONObject as the request body and parses the whole response body into a
 * JSONObject. Charset and JSON failures become a ParseError result rather than being thrown.
 */
package com.renlaria.jupiter.mapi.entity;

import com.renlaria.jupiter.mapi.error.ParseError;
import com.renlaria.jupiter.mapi.util.HttpHeaderUtil;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonObjectRequest  extends JsonRequest<JSONObject> {

    private Response.Listener<JSONObject> mListener;


    public JsonObjectRequest(int method, String url, JSONObject jsonRequest,
                             Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // The body is the JSONObject's toString() text, or null when none is given.
        super(method, url, (jsonRequest == null) ? null : jsonRequest.toString(), listener,
                errorListener);
        mListener = listener;
    }

    // GET (0) without a body, POST (1) otherwise
    public JsonObjectRequest(String url, JSONObject jsonRequest,
                             Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        this(jsonRequest == null ? Request.GET : Request.POST, url, jsonRequest,
                listener, errorListener);
    }

    @Override
    public Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        Response<JSONObject> result = null;
        try {
            // The charset comes from the response headers, with "utf-8" passed as the default; a
            // body such as {"a":1} then becomes a JSONObject holding key a.
            String jsonString = new String(response.data,
                    HttpHeaderUtil.parseCharset(response.headers, "utf-8"));
            result = Response.success(new JSONObject(jsonString),
                    HttpHeaderUtil.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            result = Response.error(new ParseError(e));
        } catch (JSONException je) {
            result = Response.error(new ParseError(je));
        }
        return result;
    }

    @Override
    public void cancel() {
        super.cancel();
        // Drops this class's own copy of the listener after the parent's cancel runs; the
        // reference handed to the parent constructor is not touched here.
        mListener = null;
    }
}

/*
 * Delivers a response body as text, decoded with the charset found in its headers.
 */
package com.renlaria.jupiter.mapi.entity;

import com.renlaria.jupiter.mapi.util.HttpHeaderUtil;

import java.io.UnsupportedEncodingException;

/**
 * A canned request for retrieving the response body at a given URL as a String.
 */
public class StringRequest extends Request<String> {

    private final Response.Listener<String> mListener;

    public StringRequest(int method, String url, Response.Listener<String> listener,
                         Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mListener = listener;
    }


    /**
     * Uses method Request.GET with no body.
     */
    public StringRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        this(Request.GET, url, listener, errorListener);
    }


    @Override
    public void deliverResponse(String response) {
        // There is no null check here, unlike JupiterRequest, so the listener passed in must be
        // non-null.
        mListener.onResponse(response);
    }

    @Override
    public Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            parsed = new String(response.data, HttpHeaderUtil.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            // An unsupported charset falls back to the platform default charset instead of
            // failing.
            parsed = new String(response.data);
        }
        // Parsing never fails: any body, even an empty one, yields a success with cache metadata
        // from the response.
        return Response.success(parsed, HttpHeaderUtil.parseCacheHeaders(response));
    }

}

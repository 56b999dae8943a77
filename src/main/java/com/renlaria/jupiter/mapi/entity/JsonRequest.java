/*
 * Base for requests that send a JSON string as their body. The body is encoded as UTF-8 under a
 * JSON content type, and parsing stays with the subclasses. A parsed result goes to the listener
 * unless cancel has dropped it.
 */
package com.renlaria.jupiter.mapi.entity;

import com.renlaria.jupiter.toolbox.c.Logger;

import java.io.UnsupportedEncodingException;

/**
 * 以JSON字符串为请求体的请求, 解析由子类完成
 */
public abstract class JsonRequest<T> extends Request<T> {

    protected static final String PROTOCOL_CHARSET = "utf-8";

    private static final String PROTOCOL_CONTENT_TYPE = String.format("application/json; charset=%s", PROTOCOL_CHARSET);

    private Response.Listener<T> mListener;

    private final String mRequestBody;

    public JsonRequest(int method, String url, String requestBody, Response.Listener<T> listener,
                       Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mListener = listener;
        mRequestBody = requestBody;
    }

    @Override
    public void deliverResponse(T response) {
        // Read once into a local, so a cancel that clears the field between the null check and the
        // call cannot cause a NullPointerException.
        Response.Listener<T> listener = mListener;
        if (listener != null) {
            listener.onResponse(response);
        }
    }

    @Override
    public String getBodyContentType() {
        return PROTOCOL_CONTENT_TYPE;
    }

    @Override
    public byte[] getBody() {
        if (mRequestBody == null) {
            return null;
        }
        try {
            return mRequestBody.getBytes(PROTOCOL_CHARSET);
        } catch (UnsupportedEncodingException e) {
            // An encoding failure is logged and yields null, the same result as having no body.
            Logger.error("JsonRequest", e);
            return null;
        }
    }

    @Override
    public void cancel() {
        super.cancel();
        mListener = null;
    }
}

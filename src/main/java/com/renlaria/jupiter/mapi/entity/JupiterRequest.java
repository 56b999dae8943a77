/*
 * Builds an encrypted API request and turns its reply into a JupiterResponse or an ErrorMsg. The
 * constructor encodes params into mParamStr, which feeds either the URL or the body that getBody
 * encrypts and caches. getHeaders fills the per-request headers map, and isEncrypted reads that
 * same map to decide whether parseNetworkResponse decrypts. Failures reach deliverError, which
 * maps each error type to an ErrorMsg code, while subclasses change the response side through
 * decryptAndUnzip and the two getKeyFor methods.
 */
package com.renlaria.jupiter.mapi.entity;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renlaria.jupiter.mapi.JupiterVolley;
import com.renlaria.jupiter.mapi.error.AuthError;
import com.renlaria.jupiter.mapi.error.ConnectionError;
import com.renlaria.jupiter.mapi.error.NetworkError;
import com.renlaria.jupiter.mapi.error.ParseError;
import com.renlaria.jupiter.mapi.d.NoRetryPolicy;
import com.renlaria.jupiter.mapi.d.RetryPolicy;
import com.renlaria.jupiter.mapi.e.AesCipher;
import com.renlaria.jupiter.mapi.util.HttpHeaderUtil;
import com.renlaria.jupiter.mapi.e.UrlParamEncoder;
import com.renlaria.jupiter.toolbox.AppConfig2;
import com.renlaria.jupiter.toolbox.AppInfo;
import com.renlaria.jupiter.toolbox.CollectionUtil;
import com.renlaria.jupiter.toolbox.GzipUtil;
import com.renlaria.jupiter.toolbox.c.Logger;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Params are encoded once as a query string. With method Request.GET they go in the URL; with method Request.POST they
 * go in an AES-encrypted body. Responses are decrypted and gunzipped unless Accept is the
 * no-encrypt type, then read as a status/message/data JSON envelope.
 */
public class JupiterRequest<R> extends Request<JupiterResponse<R>>{

    private static final String TAG = "JupiterRequest";

    private static final String NO_ENCRYPT_ACCEPT_HEADER = "application/no-encrypt-json";

    protected static final String PROTOCOL_CHARSET = "utf-8";

    private static final String PROTOCOL_CONTENT_TYPE = String.format("application/json; charset=%s", PROTOCOL_CHARSET);


    public static <R> JupiterRequest<R> newGetRequest(String url, Map<String, String> param, Class<R> clazz, Response.Listener<JupiterResponse<R>> listener, Response.ErrorListener errorListener) {
        return new JupiterRequest<R>(Request.GET, url, param, clazz, listener, errorListener);
    }

    public static <R> JupiterRequest<R> newPostRequest(String url, Map<String, String> param, Class<R> clazz, Response.Listener<JupiterResponse<R>> listener, Response.ErrorListener errorListener) {
        return new JupiterRequest<R>(Request.POST, url, param, clazz, listener, errorListener);
    }

    /**
     * Encrypted POST body, filled on the first successful getBody call and reused afterwards.
     */
    protected byte[] bodyBytes;

    /**
     * Encoded params shared by the URL and the body; an empty string when params are null or
     * empty.
     */
    protected final String mParamStr;
    protected final Class<R> mClazz;
    /**
     * Not final because cancel() clears it, which stops later delivery.
     */
    protected Response.Listener<JupiterResponse> mListener;

    /**
     * Per-request and mutable: getHeaders and addHeader both write into it, and isEncrypted reads
     * it.
     */
    protected final Map<String, String> headers = new HashMap<>();

    /**
     * Static, so one interceptor set through setJupiterRequestHeaderInterceptor applies to every
     * request of this class and of any subclass that calls this getHeaders.
     */
    private static JupiterRequestHeaderInterceptor jupiterRequestHeaderInterceptor;

    public JupiterRequest(int method, String url,
                          Map<String, String> param, Class clazz, Response.Listener listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.mClazz = clazz;
        this.mListener = listener;
        if(!CollectionUtil.isEmpty(param)) {
            mParamStr = UrlParamEncoder.buildQueryString(param);
        } else {
            mParamStr = "";
        }
        // GET requests carry their parameters in the query string
        if(getMethod() == Request.GET && !TextUtils.isEmpty(mParamStr)) {
            // For example, a GET with one param pair becomes url?<encoded pair>; a POST or empty
            // params leave the URL as given.
            setUrl(url + "?" + mParamStr);
        }
    }

    @Override
    protected RetryPolicy createRetryPolicy() {
        return NoRetryPolicy.getInstance();
    }

    @Override
    public void deliverResponse(JupiterResponse response) {
        // The field is read once, so a cancel() that clears it between the check and the call
        // cannot cause a NullPointerException.
        Response.Listener<JupiterResponse> listener = mListener;
        if (listener != null) {
            listener.onResponse(response);
        }
    }

    private void deliverErrorMsg(ErrorMsg msg) {
        Response.ErrorListener errorListener = getErrorListener();
        if (errorListener != null) {
            errorListener.onErrorResponse(msg);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public Response<JupiterResponse<R>> parseNetworkResponse(NetworkResponse response) {

        Response<JupiterResponse<R>> result;

        try {
            // Bytes are decrypted and gunzipped first unless the Accept header marks the
            // no-encrypt type; subclasses may replace this step.
            byte[] data = decryptAndUnzip(response.data);

            String json = new String(data, HttpHeaderUtil.parseCharset(response.headers, PROTOCOL_CHARSET));
            JSONObject jsonObject = JSON.parseObject(json);
            JupiterResponse<R> resp = new JupiterResponse<R>();

            // A missing status key reads as 0 through fastjson's getIntValue, and a missing
            // message becomes an empty string.
            resp.setStatusCode(jsonObject.getIntValue(getKeyForStatusCode()));
            resp.setMessage(jsonObject.containsKey(getKeyForMessage()) ? jsonObject.getString(getKeyForMessage()) : "");

            // When clazz is JSONObject or JSONArray, the raw value is stored through an unchecked cast. A value
            // of the other type fails only later, with a ClassCastException wherever it is used.
            if (jsonObject.containsKey("data") && mClazz != null) {

                Object objTemp = jsonObject.get("data");

                if(mClazz == JSONObject.class || mClazz == JSONArray.class) {
                    resp.setData((R) objTemp);
                } else if (objTemp instanceof JSONObject) {
                    JSONObject json4Data = jsonObject.getJSONObject("data");
                    if (json4Data != null) {
                        R resultData = JSON.parseObject(json4Data.toJSONString(), mClazz);
                        resp.setData(resultData);
                    }
                } else if (objTemp instanceof JSONArray) {
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    if (jsonArray != null) {
                        List<R> dataList = JSON.parseArray(jsonArray.toJSONString(), mClazz);
                        resp.setDataList(dataList);
                    }
                } else {
                    // Returning here skips the success result, so a data value that is a string, a
                    // number or JSON null fails the whole response.
                    return Response.error(new ParseError(new IllegalArgumentException("数据错误")));
                }
            }

            result = Response.success(resp, HttpHeaderUtil.parseCacheHeaders(response));
        } catch (Exception e) {
            // Invalid JSON, an empty body that parses to null, or a mapping failure all become a
            // ParseError, which deliverError maps to ERROR_CODE_DECRYPT.
            result = Response.error(new ParseError(e));
        }
        return result;
    }

    protected byte[] decryptAndUnzip(byte[] bytes) {
        byte[] data = bytes;
        if(isEncrypted()) {
            try {
                // The payload is AES-decrypted first and the result is then gunzipped. On
                // IOException the original bytes are returned, so parsing continues on the
                // undecrypted bytes.
                data = GzipUtil.decompress(AesCipher.decrypt(data));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    protected String getKeyForStatusCode() {
        return "statusCode";
    }

    protected String getKeyForMessage() {
        return "message";
    }


    private boolean isEncrypted() {
        // True when Accept is absent or differs, ignoring case, from the no-encrypt type; only
        // that exact type turns decryption off.
        return !this.headers.containsKey("Accept") || !this.headers.get("Accept").equalsIgnoreCase(NO_ENCRYPT_ACCEPT_HEADER);

    }

    @Override
    public String getBodyContentType() {
        return PROTOCOL_CONTENT_TYPE;
    }

    @Override
    public byte[] getBody() {
        // The body is encrypted once and cached. Only method Request.POST with non-empty params gets a body.
        // If encryption fails, null is returned and nothing is cached, so the next call tries
        // again.
        if(this.bodyBytes != null) {
            return this.bodyBytes;
        } else if(getMethod() == Request.POST && !TextUtils.isEmpty(mParamStr)) {
            try {
                this.bodyBytes = AesCipher.encrypt(mParamStr.getBytes(PROTOCOL_CHARSET));
                return this.bodyBytes;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public Map<String, String> getHeaders() {
        if(jupiterRequestHeaderInterceptor != null) {
            jupiterRequestHeaderInterceptor.addHeader(this.headers);
        }
        this.headers.put("User-Agent", AppInfo.getUserAgent(AppConfig2.getAppContext()));
        // Accept is reset to application/mapi on every call, replacing a value set earlier through
        // addHeader.
        this.headers.put("Accept", "application/mapi");
        String appKey = AppConfig2.getAppKey();
        if(!TextUtils.isEmpty(appKey)) {
            this.headers.put("pragma-uuid", appKey);
        }
        String userToken = AppConfig2.getUserToken();
        if(!TextUtils.isEmpty(userToken)) {
            this.headers.put("pragma-token",userToken);
        }
        return this.headers;
    }

    public void addHeader(String key, String val) {
        // Null or empty keys and values are ignored rather than stored.
        if(!TextUtils.isEmpty(key) && !TextUtils.isEmpty(val)) {
            this.headers.put(key, val);
        }
    }

    @Override
    public void deliverError(NetworkError error) {

        if(!TextUtils.isEmpty( error.getMessage())) {
            Logger.error(TAG, error.getMessage());
        }

        // An AuthError runs the init callback instead of the error listener, so the caller's
        // errorListener gets nothing for it.
        if (error instanceof AuthError) {
            if (JupiterVolley.getInitCallback() != null) {
                JupiterVolley.getInitCallback().onInitialized();
            }
            return;
        }

        if (error instanceof ParseError) {
            deliverErrorMsg(ErrorMsg.build(ErrorMsg.ERROR_CODE_DECRYPT, "数据解码错误"));
            return;
        }

        // Without a response body there is nothing to decode, so a generic network error with code
        // -200 is delivered.
        NetworkResponse networkResponse = error.networkResponse;
        if (networkResponse == null
                || networkResponse.data == null) {
            deliverErrorMsg(ErrorMsg.build(ErrorMsg.ERROR_CODE_NETWORK, "网络错误"));
            return;
        }

        try {
            // The error body is decrypted and gunzipped, then mapped onto ErrorMsg by matching its
            // JSON keys to the public fields.
            byte[] data = GzipUtil.decompress(AesCipher.decrypt(networkResponse.data));
            deliverErrorMsg( JSON.parseObject(new String(data, HttpHeaderUtil.parseCharset(networkResponse.headers, PROTOCOL_CHARSET)), ErrorMsg.class));
        } catch (Exception e) {
            // Both fallbacks use ERROR_CODE_DECRYPT; only the message differs, chosen by whether
            // the failure was a ConnectionError.
            if(error instanceof ConnectionError)
            {
                deliverErrorMsg(ErrorMsg.build(ErrorMsg.ERROR_CODE_DECRYPT, "网络错误"));
            } else {
                deliverErrorMsg(ErrorMsg.build(ErrorMsg.ERROR_CODE_DECRYPT, "数据解码错误"));
            }
        }
    }

    @Override
    public void cancel() {
        super.cancel();
        mListener = null;
    }

    /**
     * Receives the live headers map, so the entries it puts end up in the map getHeaders returns
     * unless getHeaders overwrites the same key afterwards.
     */
    public interface JupiterRequestHeaderInterceptor {
        public void addHeader(Map<String, String> headers);
    }

    public static JupiterRequestHeaderInterceptor getJupiterRequestHeaderInterceptor() {
        return jupiterRequestHeaderInterceptor;
    }

    public static void setJupiterRequestHeaderInterceptor(JupiterRequestHeaderInterceptor jupiterRequestHeaderInterceptor) {
        JupiterRequest.jupiterRequestHeaderInterceptor = jupiterRequestHeaderInterceptor;
    }

}

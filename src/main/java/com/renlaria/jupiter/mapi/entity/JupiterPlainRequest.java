/*
 * Variant of JupiterRequest whose response body is read as plain JSON text. parseNetworkResponse
 * never calls decryptAndUnzip and reads the fixed "statusCode", "message" and "data" keys,
 * ignoring the getKeyFor hooks. The request side is inherited, so GET params still go in the URL
 * and POST bodies are still encrypted, while getHeaders strips the Accept header the parent sets.
 */
package com.renlaria.jupiter.mapi.entity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renlaria.jupiter.mapi.error.ParseError;
import com.renlaria.jupiter.mapi.util.HttpHeaderUtil;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public class JupiterPlainRequest<R>  extends JupiterRequest<R>  {




    /**
     * Method Request.GET, so the encoded params are appended to the URL as a query string.
     */
    public static <R> JupiterPlainRequest<R> newGetRequest(String url, Map<String, String> param, Class<R> clazz, Response.Listener<JupiterResponse<R>> listener, Response.ErrorListener errorListener) {
        return new JupiterPlainRequest<R>(Request.GET, url, param, clazz, listener, errorListener);
    }

    /**
     * Method Request.POST. The body comes from the inherited getBody(), which encrypts the params with
     * AesCipher.
     */
    public static <R> JupiterPlainRequest<R> newPostRequest(String url, Map<String, String> param, Class<R> clazz, Response.Listener<JupiterResponse<R>> listener, Response.ErrorListener errorListener) {
        return new JupiterPlainRequest<R>(Request.POST, url, param, clazz, listener, errorListener);
    }

    public JupiterPlainRequest(int method, String url, Map<String, String> param, Class clazz, Response.Listener listener, Response.ErrorListener errorListener) {
        super(method, url, param, clazz, listener, errorListener);
    }

    @Override
    public Response<JupiterResponse<R>> parseNetworkResponse(NetworkResponse response) {
        Response<JupiterResponse<R>> result;

        try {
            byte[] jsonBytes = response.data;

            // The charset is taken from the response headers with utf-8 as the default; no
            // decryption or gunzip happens first.
            String json = new String(jsonBytes, HttpHeaderUtil.parseCharset(response.headers, PROTOCOL_CHARSET));
            JSONObject jsonObject = JSON.parseObject(json);

            JupiterResponse<R> resp = new JupiterResponse<R>();

            // fastjson's getIntValue yields 0 when the key is absent, so a body with no statusCode
            // reads as status 0.
            resp.setStatusCode(jsonObject.getIntValue("statusCode"));
            resp.setMessage(jsonObject.containsKey("message") ? jsonObject.getString("message") : "");

            // A missing "data" or a null clazz still succeeds with data unset. Unlike the parent,
            // there is no raw pass-through for JSONObject or JSONArray classes.
            if (jsonObject.containsKey("data") && mClazz != null) {
                Object objTemp = jsonObject.get("data");
                if (objTemp instanceof JSONObject) {
                    JSONObject json4Data = jsonObject.getJSONObject("data");
                    if (json4Data != null) {
                        R resultData = JSON.parseObject(json4Data.toJSONString(), mClazz);
                        resp.setData(resultData);
                    }
                } else if (objTemp instanceof JSONArray) {

                    // An array is mapped element by element to mClazz into dataList, leaving data
                    // unset; for example [{...},{...}] gives a two-item list.
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    if (jsonArray != null) {
                        List<R> dataList = JSON.parseArray(jsonArray.toJSONString(), mClazz);
                        resp.setDataList(dataList);
                    }
                } else {
                    // A data value that is neither object nor array, such as a string, a number or
                    // JSON null, ends parsing with an error and no cache entry.
                    return Response.error(new ParseError(new IllegalArgumentException("数据错误")));
                }
            }

            result = Response.success(resp, HttpHeaderUtil.parseCacheHeaders(response));
        } catch (Exception e) {
            // Any failure, including invalid JSON or a body that fastjson parses to null, is
            // reported as a ParseError.
            result = Response.error(new ParseError(e));
        }

        return result;
    }


    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = super.getHeaders();

        // Only Accept is dropped; every other header the parent adds, including the interceptor's,
        // stays in the map the parent returns.
        headers.remove("Accept");

        return headers;
    }
}

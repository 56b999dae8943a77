package com.renlaria.jupiter.mapi.entity;

import com.a.a.a_2;
import com.a.a.b_2;
import com.a.a.e_2;
import com.renlaria.jupiter.mapi.error.ParseError;
import com.renlaria.jupiter.mapi.util.HttpHeaderUtil;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Parses the same status/message/data envelope as JupiterRequest. The response bytes are read as
 * received, and the Accept header is removed.
 */
public class JupiterPlainRequest<R>  extends JupiterRequest<R>  {




    /**
     * Method 0, so the encoded params are appended to the URL as a query string.
     */
    public static <R> JupiterPlainRequest<R> newGetRequest(String url, Map<String, String> param, Class<R> clazz, Response.Listener<JupiterResponse<R>> listener, Response.ErrorListener errorListener) {
        return new JupiterPlainRequest<R>(0, url, param, clazz, listener, errorListener);
    }

    /**
     * Method 1. The body comes from the inherited getBody(), which encrypts the params with
     * AesCipher.
     */
    public static <R> JupiterPlainRequest<R> newPostRequest(String url, Map<String, String> param, Class<R> clazz, Response.Listener<JupiterResponse<R>> listener, Response.ErrorListener errorListener) {
        return new JupiterPlainRequest<R>(1, url, param, clazz, listener, errorListener);
    }

    public JupiterPlainRequest(int method, String url, Map<String, String> param, Class clazz, Response.Listener listener, Response.ErrorListener errorListener) {
        super(method, url, param, clazz, listener, errorListener);
    }

    @Override
    public Response<JupiterResponse<R>> parseNetworkResponse(NetworkResponse response) {
        Response<JupiterResponse<R>> result;

        try {
            // The bytes are not passed through decryptAndUnzip, so isEncrypted() plays no part
            // here.
            byte[] jsonBytes = response.data;

            String json = new String(jsonBytes, HttpHeaderUtil.parseCharset(response.headers, PROTOCOL_CHARSET));
            e_2 jsonObject = e_2.b(json);

            JupiterResponse<R> resp = new JupiterResponse<R>();

            // The keys are fixed here; the getKeyForStatusCode and getKeyForMessage hooks are not
            // consulted.
            resp.setStatusCode(jsonObject.f("statusCode"));
            resp.setMessage(jsonObject.containsKey("message") ? jsonObject.g("message") : "");

            // A missing "data" or a null clazz still succeeds with data unset. Unlike the parent,
            // there is no raw pass-through for e_2 or b_2 classes.
            if (jsonObject.containsKey("data") && mClazz != null) {
                Object objTemp = jsonObject.get("data");
                if (objTemp instanceof e_2) {
                    e_2 json4Data = jsonObject.d("data");
                    if (json4Data != null) {
                        R resultData = a_2.a(json4Data.a(), mClazz);
                        resp.setData(resultData);
                    }
                } else if (objTemp instanceof b_2) {

                    b_2 jsonArray = jsonObject.e("data");
                    if (jsonArray != null) {
                        List<R> dataList = a_2.b(jsonArray.a(), mClazz);
                        resp.setDataList(dataList);
                    }
                } else {
                    // Any other "data" value, such as a string, number or JSON null, fails the
                    // whole response.
                    return Response.error(new ParseError(new IllegalArgumentException("数据错误")));
                }
            }

            result = Response.success(resp, HttpHeaderUtil.parseCacheHeaders(response));
        } catch (IOException e) {
            result = Response.error(new ParseError(e));
        }

        return result;
    }


    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = super.getHeaders();

        // Removes the "application/mapi" value that super put into the shared map. The other
        // headers are kept.
        headers.remove("Accept");

        return headers;
    }
}

/*
 * Builds failure responses: a status code and, when a message is given, a JSON body holding it
 * under "msg"; calls that pass only a message use 400.
 */
package com.renlaria.jupiter.bee.utils;

import android.text.TextUtils;

import com.renlaria.jupiter.bee.UploadResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseUtil {

    public static UploadResponse errorResponse(int code) {
        return errorResponse(code, null);
    }

    public static UploadResponse errorResponse(String msg) {
        return errorResponse(400, msg);
    }

    public static UploadResponse errorResponse(int code, String msg) {
        UploadResponse response = new UploadResponse();
        response.setStatusCode(code);
        // Without a message no JSON is set, so getJsonResult later yields an empty object for
        // these non-2xx codes.
        if (!TextUtils.isEmpty(msg)) {
            JSONObject json = new JSONObject();
            try {
                json.put("msg", msg);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            response.setJsonObjectResult(json);
        }
        return response;
    }
}

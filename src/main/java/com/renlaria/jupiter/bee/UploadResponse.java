/*
 * Holds the outcome of one upload: a status code plus the raw response bytes, with string and JSON
 * views of those bytes that are decoded lazily and cached.
 */
package com.renlaria.jupiter.bee;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadResponse {

    /**
     * Negative codes mark outcomes that produced no HTTP reply, so isSuccess reports false for
     * them.
     */
    public static final int CODE_CANCEL = -100;
    public static final int CODE_PREPARED_FAILED = -200;

    public boolean isSuccess() {
        // Integer division accepts 200 through 299; an unset code of 0 or the negative codes above
        // give 0, -1 or -2 and fail.
        return statusCode / 100 == 2;
    }

    private int statusCode;
    private byte[] byteDataResult;
    private String stringResult;
    private JSONObject jsonObjectResult;

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setByteDataResult(byte[] byteDataResult) {
        this.byteDataResult = byteDataResult;
    }

    public JSONObject getJsonResult() {
        if (jsonObjectResult != null) {
            return jsonObjectResult;
        }
        if (isSuccess()) {
            String content = new String(byteDataResult);
            try {
                // Parsed once and cached; later calls return this object even if the bytes change.
                jsonObjectResult = new JSONObject(content);
                return jsonObjectResult;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // A non-success status or an unparseable body yields an empty object, which is also
        // cached.
        if (jsonObjectResult == null) {
            jsonObjectResult = new JSONObject();
        }
        return jsonObjectResult;
    }

    public String getStringResult() {
        if (!TextUtils.isEmpty(stringResult)) {
            return stringResult;
        }
        if (isSuccess()) {
            stringResult = new String(byteDataResult);
            return stringResult;
        }
        return "";
    }

    public void setJsonObjectResult(JSONObject jsonObjectResult) {
        this.jsonObjectResult = jsonObjectResult;
    }

    public void setStringResult(String stringResult) {
        this.stringResult = stringResult;
    }

    public byte[] getByteDataResult() {
        return byteDataResult;
    }
}

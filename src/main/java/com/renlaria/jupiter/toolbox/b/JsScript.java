/*
 * Builds the JavaScript that wraps a named page function and reads back its result. The wrapper
 * calFunc calls that function with one argument, then navigates to a jscal URL carrying the
 * URI-encoded result and the tag; buildCall makes the javascript: URL that invokes calFunc, and
 * parseResult reads the two query values back.
 */
package com.renlaria.jupiter.toolbox.b;

import android.net.Uri;

import java.io.UnsupportedEncodingException;

public class JsScript {

    private static final String TAG = JsScript.class.getSimpleName();

    private String jsCode;
    private String functionName;

    public JsScript(String functionName) {
        this.functionName = functionName;
        buildScript();
    }


    private void buildScript() {
        jsCode = "javascript:function calFunc(jsonParam, tag) {var result = " + functionName + "(jsonParam); window.location.href = 'jscal://_?result=' + encodeURIComponent(result) + '&tag=' + tag;}";
    }

    /**
     * 获取具体的js脚本
     */
    public String getScript() {
        return jsCode;
    }

    /**
     * build the exec cmd
     *
     * @param jsonParam
     * @param tag
     * @return
     */
    public String buildCall(String jsonParam, String tag) {
        // Arguments are inserted unquoted, e.g. buildCall("{\"a\":1}", "0") gives
        // javascript:calFunc({"a":1},0).
        return "javascript:calFunc(" + jsonParam + "," + tag + ")";
    }


    /**
     * parse the result
     *
     * @param url
     * @return
     */
    public JsResult2 parseResult(String url) throws UnsupportedEncodingException {
        Uri uri = Uri.parse(url);
        // getQueryParameter decodes the percent-encoding that encodeURIComponent applied.
        String result = uri.getQueryParameter("result");
        JsResult2 resp = new JsResult2();
        resp.tag = uri.getQueryParameter("tag");
        resp.result = result;
        return resp;
    }

}

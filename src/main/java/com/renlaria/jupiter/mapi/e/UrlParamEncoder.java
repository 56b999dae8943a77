/*
 * Joins a string map into key=value pairs separated by &, in the map's iteration order.
 */
package com.renlaria.jupiter.mapi.e;

import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

/**
 * URL参数编码
 */
public class UrlParamEncoder {

    /**
     * Converts params to URL query format.
     */
    public static String buildQueryString(Map<String, String> params) {
        if (params == null || params.isEmpty()) {
            return "";
        }
        Iterator<String> iterator = params.keySet().iterator();
        StringBuilder stringBuilder = new StringBuilder();

        try {
            while (iterator.hasNext()) {
                String key = iterator.next();
                // A null value becomes the text "null", so {a:"x y", b:null} in that order gives
                // a=x+y&b=null; keys are appended without encoding.
                String value = (params.get(key) == null ? "null" : params.get(key));
                if (stringBuilder.length() != 0) {
                    stringBuilder.append("&");
                }
                stringBuilder.append(key).append("=").append(URLEncoder.encode(value, "UTF-8"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return stringBuilder.toString();
    }
}

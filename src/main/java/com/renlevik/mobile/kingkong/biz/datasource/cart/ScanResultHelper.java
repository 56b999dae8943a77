/*
 * Turns scanned code text into key-value parameters and reports each scan as a codescan tracking
 * event. reportScan maps the barcode format to a numeric code and parses the text with
 * parseQrParams. It then passes the result to detectSourceType, which picks one source label from
 * the parsed keys and falls back to the raw text when no key matches.
 */
package com.renlevik.mobile.kingkong.biz.datasource.cart;

import android.text.TextUtils;

import com.renlaria.jupiter.codescan.ScanResult;
import com.renlaria.jupiter.statistics.ElementEventType;
import com.renlaria.jupiter.statistics.EventParams;
import com.renlaria.jupiter.statistics.GAHelper;

import java.util.HashMap;
import java.util.Map;

public class ScanResultHelper {

    /**
     * Text that contains openrack is kept whole under that key. Otherwise the text is read only
     * when splitting on /qr/ gives exactly two pieces, and the part after /qr/ is taken as
     * alternating key and value segments: x/qr/i/12/s/9 gives i=12 and s=9, while x/qr/i/12/s
     * gives only i=12. Empty text, or any other split, yields an empty map.
     */
    public static Map<String, String> parseQrParams(String url) {
        Map<String, String> params = new HashMap<>();
        if (TextUtils.isEmpty(url)) {
            return params;
        }

        if (url.contains("openrack")) {
            params.put("openrack", url);
            return params;
        }

        String pureQrPath = "/qr/";
        String[] strs = url.split(pureQrPath);
        if (strs.length == 2) {
            String[] originalParams = strs[1].split("/");
            String key = null;
            for (int i = 0; i < originalParams.length; ++i) {
                // Stops when a key has no following value, so a trailing odd segment is dropped.
                if (i + 1 > originalParams.length - 1) {
                    break;
                }

                key = originalParams[i];
                params.put(key, originalParams[i + 1]);

                // Together with the loop increment, this advances two segments for each key and
                // value pair.
                ++i;
            }
        }

        return params;
    }

    public static void reportScan(ScanResult result) {
        if (result == null || TextUtils.isEmpty(result.getText())) {
            return;
        }
        // Formats not listed below keep code 0.
        String type = "0";
        switch (result.getBarcodeFormat()) {
            case QR_CODE:
                type = "1";
                break;
            case EAN_8:
                type = "2";
                break;
            case EAN_13:
                type = "3";
                break;
            case CODE_128:
                type = "4";
                break;
            case CODE_93:
                type = "5";
                break;
            case CODE_39:
                type = "6";
                break;
            case UPC_E:
                type = "7";
                break;
            case UPC_A:
                type = "8";
                break;
        }

        EventParams params = new EventParams();
        params.put("type", type);
        params.put("code", result.getText());

        String sourceType = detectSourceType(parseQrParams(result.getText()), result.getText());
        if (!TextUtils.isEmpty(sourceType)) {
            params.put("sourceType", sourceType);
        }

        GAHelper.trackEvent("codescan", params, ElementEventType.VIEW);
    }

    /**
     * Keys are tested in a fixed order and the first match wins, so a map holding both s and i
     * yields i. When no known key is present, text containing http yields http and is also stored
     * under that key in the caller's map; any other text yields unknown, so the result is never
     * empty.
     */
    public static String detectSourceType(Map<String, String> map, String realContent) {
        String sourceType;
        if (map.containsKey("i")) {
            sourceType = "i";
        } else if (map.containsKey("d")) {
            sourceType = "d";
        } else if (map.containsKey("u")) {
            sourceType = "u";
        } else if (map.containsKey("z")) {
            sourceType = "z";
        } else if (map.containsKey("c")) {
            sourceType = "c";
        } else if (map.containsKey("openrack")) {
            sourceType = "openrack";
        } else if (map.containsKey("p")) {
            sourceType = "p";
        } else if (map.containsKey("s")) {
            sourceType = "s";
        } else if (realContent.contains("http")){
            map.put("http", realContent);
            sourceType = "http";
        } else {
            sourceType = "unknown";
        }

        return sourceType;
    }
}

// Stand-in for the Alipay SDK's payment task com.alipay.sdk.app.PayTask, which AlipayManager
// calls through payV2. The Alipay SDK is not served, so no payment is made: every
// call answers resultStatus 6001 (cancelled) unless a test's own call to setResult gives another.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static volatile Map<String, String> nextResult;

    public PayTask(Activity activity) {
    }

    /**
     * For tests: the result every later payment answers with (null restores the cancelled answer).
     */
    public static void setResult(Map<String, String> result) {
        nextResult = result;
    }

    /**
     * For tests: answer with the given resultStatus, e.g. "9000" paid, "8000" pending, "4000" failed.
     */
    public static void setResultStatus(String resultStatus) {
        if (resultStatus == null) {
            nextResult = null;
            return;
        }
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", resultStatus);
        result.put("result", "");
        result.put("memo", "");
        nextResult = result;
    }

    /**
     * Pays the order; runs on the caller's (background) thread and returns the result map.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        // orderInfo and showLoading are ignored, unlike the Alipay SDK, which opens its cashier
        // for that order; a preset answer comes back as a fresh copy.
        Map<String, String> preset = nextResult;
        if (preset != null) {
            return new HashMap<>(preset);
        }
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "cancelled");
        return result;
    }
}

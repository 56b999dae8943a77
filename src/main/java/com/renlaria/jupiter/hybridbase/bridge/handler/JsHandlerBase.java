/*
 * Base class for this package's handlers. It narrows the bridge host to a HybridView and gives
 * empty defaults for the ActivityCallbacks hooks, so subclasses override only the ones they need.
 * It also records an analytics event for every callback that goes back to the page.
 */
package com.renlaria.jupiter.hybridbase.bridge.handler;

import android.content.Intent;

import com.renlaria.jupiter.hybridbase.bridge.HybridView;
import com.renlaria.jupiter.jsbridge.handler.BaseJsHandler;
import com.renlaria.jupiter.jsbridge.handler.JsBridgeHost;
import com.renlaria.jupiter.statistics.ElementEventType;
import com.renlaria.jupiter.statistics.EventParams;
import com.renlaria.jupiter.statistics.GAHelper;
import com.renlaria.jupiter.toolbox.StringUtil;

import org.json.JSONObject;

public abstract class JsHandlerBase extends BaseJsHandler implements ActivityCallbacks {
    /**
     * Returns the cast HybridView, so callers see the same object as getHybridView.
     */
    @Override
    public JsBridgeHost getHost() {
        return getHybridView();
    }

    /**
     * The cast assumes the host set on this handler is a HybridView; any other host type makes
     * this throw ClassCastException.
     */
    public HybridView getHybridView() {
        return (HybridView) super.getHost();
    }

    @Override
    public void release() {

    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void handlePermissionResult(int requestCode, String[] permission, int[] results) {

    }

    /**
     * The page is answered first through the base class. Then GAHelper logs the request's method
     * and callbackId with every callback field, so each native-to-page message can be traced. The
     * status is passed through StringUtil.emptyIfNull before it is logged.
     */
    @Override
    public void sendCallback(String status, int retCode, String retMsg, boolean isTerminal, JSONObject args) {
        super.sendCallback(status, retCode, retMsg, isTerminal, args);
        GAHelper.trackEvent("jshandler_native_to_h5",
                EventParams.create().put("method", getRequest().method)
                        .put("callbackId", getRequest().callbackId)
                        .put("status", StringUtil.emptyIfNull(status))
                        .put("retCode", retCode)
                        .put("retMsg", retMsg)
                        .put("isTerminal", isTerminal)
                        .put("args", args), ElementEventType.VIEW);
    }
}

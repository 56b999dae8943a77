/*
 * Answers the page's call by vibrating the device once through VibrateUtil, then reporting
 * success.
 */
package com.renlevik.mobile.kingkong.biz.hybrid.jshandler;

import com.renlaria.jupiter.hybridbase.bridge.handler.JsHandlerBase;
import com.renlevik.mobile.kingkong.biz.util.VibrateUtil;

public class ClearCacheHandler extends JsHandlerBase {
    @Override
    public void execute() {
        VibrateUtil.vibrate();
        reportSuccess(null, true, null);
    }
}

/*
 * Sets or restores the screen brightness of the host activity through BrightnessUtil and reports
 * success with an oldBrightness value.
 */
package com.renlevik.mobile.kingkong.biz.hybrid.jshandler;

import android.app.Activity;

import com.renlaria.jupiter.hybridbase.bridge.handler.JsHandlerBase;
import com.renlaria.jupiter.toolbox.c.Logger;
import com.renlevik.mobile.kingkong.biz.util.BrightnessUtil;

import org.json.JSONObject;

public class ScreenBrightnessHandler extends JsHandlerBase {
    @Override
    public void execute() {
        try {
            int brightness = getRequest().params.optInt("brightness", -1);
            boolean restore = getRequest().params.optBoolean("restore", false);
            // restore wins over brightness; without restore, brightness defaults to -1, so a
            // request with neither leaves the screen unchanged but still reports success.
            if (restore) {
                BrightnessUtil.resetBrightness((Activity) getHybridView().getContext());
            } else {
                if (brightness >= 0) {
                    BrightnessUtil.setBrightness((Activity) getHybridView().getContext(), brightness);
                }
            }
            JSONObject data = new JSONObject();
            // 原始亮度暂未记录，固定返回 -1
            data.put("oldBrightness", -1);
            reportSuccess(null, true, data);
        } catch (Exception e) {
            // Any exception, such as a failed cast to Activity, is only logged and no callback is
            // sent.
            Logger.error("ScreenBrightnessJsHandl", e);
        }
    }
}

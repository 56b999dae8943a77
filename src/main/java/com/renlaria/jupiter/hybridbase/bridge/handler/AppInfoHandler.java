/*
 * Takes the device info object from JupiterConfig, adds the user agent and the SDK version to it,
 * and replies with it as a success.
 */
package com.renlaria.jupiter.hybridbase.bridge.handler;

import com.renlaria.jupiter.hybridbase.JupiterConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * getUA: answers the container's user agent ("ua") with the device info (platform, appName,
 * appVersion, osName, osVersion) and the bridge version ("sdkVersion").
 */
public class AppInfoHandler extends JsHandlerBase {

    @Override
    public void execute() {
        JSONObject result = JupiterConfig.getDeviceInfo();
        try {
            result.put("ua", JupiterConfig.getUserAgent());
            result.put("sdkVersion", JupiterConfig.getSdkVersion());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        reportSuccess(null, true, result);
    }
}

/*
 * Reads the location manager's current fix and replies with its coordinates, city code and
 * accuracy. When there is no fix, or the fix is not valid, it replies with an error instead.
 */
package com.renlaria.jupiter.hybridbase.bridge.handler;

import com.renlaria.jupiter.location.LocationManager;
import com.renlaria.jupiter.location.model.JupiterLocation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * getLocation: answers the last fix of the app's location service as {"lat", "lng", "cityCode",
 * "accuracy"}; an error when there is no valid fix.
 */
public class LocationHandler extends JsHandlerBase {

    @Override
    public void execute() {
        JupiterLocation location = LocationManager.getInstance().getLocation();
        if (location == null || !location.isValid()) {
            reportError("location unavailable");
            return;
        }
        JSONObject result = new JSONObject();
        try {
            result.put("lat", location.getLatitude());
            result.put("lng", location.getLongitude());
            result.put("cityCode", location.getCityCode());
            result.put("accuracy", (double) location.getAccuracy());
        } catch (JSONException e) {
            // JSONObject.put rejects NaN or infinite numbers. The remaining fields are then
            // skipped, but success is still reported.
            e.printStackTrace();
        }
        reportSuccess(null, true, result);
    }
}

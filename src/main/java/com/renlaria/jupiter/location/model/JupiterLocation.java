/*
 * Holds the latest location fix as a mutable value: inject copies an AMap callback in, the getters
 * read it back, and isValid tells whether a usable fix exists. A static helper turns an AMap
 * location type code into a short text name.
 */
package com.renlaria.jupiter.location.model;

import com.amap.api.location.AMapLocation;

/**
 * The last location fix. AmapLocationProvider keeps one instance and injects every AMap callback
 * into it, so readers always see the latest values. Before the first successful fix it is not
 * valid and its coordinates are 0.
 */
public class JupiterLocation {
    /**
     * Starts at -1 so isValid is false until a callback arrives, whatever the coordinates are.
     */
    private int errorCode = -1;
    private double latitude;
    private double longitude;
    /**
     * Empty rather than null until the first good fix, so callers can use it before then without a
     * null check.
     */
    private String cityCode = "";
    private int locationType;
    private float accuracy;

    public JupiterLocation() {
    }

    /**
     * Copies the fix from an AMap callback. A failed callback only updates the error code and
     * keeps the coordinates of the last good fix.
     */
    public void inject(AMapLocation aMapLocation) {
        errorCode = aMapLocation.getErrorCode();
        if (errorCode == 0) {
            latitude = aMapLocation.getLatitude();
            longitude = aMapLocation.getLongitude();
            cityCode = aMapLocation.getCityCode();
            locationType = aMapLocation.getLocationType();
            accuracy = aMapLocation.getAccuracy();
        }
    }

    public int getErrorCode() {
        return errorCode;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getCityCode() {
        return cityCode;
    }

    public int getLocationType() {
        return locationType;
    }

    public float getAccuracy() {
        return accuracy;
    }

    /**
     * True once the last callback was a success and holds coordinates.
     */
    public boolean isValid() {
        // A success at exactly latitude 0 and longitude 0 still counts as no fix, since those are
        // also the unset values.
        return errorCode == 0 && (latitude != 0 || longitude != 0);
    }

    /**
     * Name of an AMap location type, used as the statistics value of a fix's source.
     */
    public static String getLocationType(int locationType) {
        // For example LOCATION_TYPE_WIFI gives "wifi"; any code without a case here gives
        // "unknown".
        switch (locationType) {
            case AMapLocation.LOCATION_TYPE_GPS:
                return "gps";
            case AMapLocation.LOCATION_TYPE_SAME_REQ:
                return "same_req";
            case AMapLocation.LOCATION_TYPE_FIX_CACHE:
                return "fix_cache";
            case AMapLocation.LOCATION_TYPE_WIFI:
                return "wifi";
            case AMapLocation.LOCATION_TYPE_CELL:
                return "cell";
            case AMapLocation.LOCATION_TYPE_AMAP:
                return "amap";
            case AMapLocation.LOCATION_TYPE_OFFLINE:
                return "offline";
            case AMapLocation.LOCATION_TYPE_LAST_LOCATION_CACHE:
                return "last_location_cache";
            default:
                return "unknown";
        }
    }
}

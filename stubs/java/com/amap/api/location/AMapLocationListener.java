/*
 * Stand-in for the AMap location SDK's AMapLocationListener (com.amap.api.location), which cannot
 * be had as a library. Written from the app's callers only.
 */
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}

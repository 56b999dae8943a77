/*
 * Adapts the AMap location SDK to the LocationProvider interface and keeps one cached
 * JupiterLocation updated from each SDK callback. configure must run before start, since start
 * applies the option it builds. stop destroys the SDK client and start builds a fresh one, so
 * locating can be resumed after stopping. Results go to the listener, when one is set, as success
 * or failure and are tracked; the first result also reports time-to-first-fix.
 */
package com.renlaria.jupiter.location.amap;

import android.app.Application;
import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.renlaria.jupiter.location.LocationConfig;
import com.renlaria.jupiter.location.callback.LocationListener;
import com.renlaria.jupiter.location.callback.LocationProvider;
import com.renlaria.jupiter.location.model.JupiterLocation;
import com.renlaria.jupiter.statistics.ElementEventType;
import com.renlaria.jupiter.statistics.EventParams;
import com.renlaria.jupiter.statistics.GAHelper;
import com.renlaria.jupiter.toolbox.c.Logger;

public class AmapLocationProvider implements AMapLocationListener, LocationProvider {
    private Context context;
    private AMapLocationClient client;
    private AMapLocationClientOption clientOption;
    private LocationListener config;
    private long startTime;
    /**
     * The same instance is updated in place and returned by getLocation, so anyone holding it sees
     * later fixes.
     */
    private JupiterLocation location = new JupiterLocation();
    private boolean firstFix = true;

    public AmapLocationProvider(Application application) {
        this.context = application.getApplicationContext();
        client = new AMapLocationClient(context);
        client.setLocationListener(this);
    }

    @Override
    public void configure(LocationListener config, LocationConfig locationConfig) {
        this.config = config;
        clientOption = new AMapLocationClientOption();
        // Anything other than high accuracy, including a null mode, falls back to battery saving.
        if (locationConfig.getMode() != null && locationConfig.getMode() == LocationConfig.LocationMode.Hight_Accuracy) {
            clientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        } else {
            clientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        }
        clientOption.setNeedAddress(true);
        clientOption.setLocationCacheEnable(true);
        clientOption.setInterval(locationConfig.getInterval());
    }


    /**
     * 开启定位
     */
    @Override
    public void start() {
        if (client == null) {
            client = new AMapLocationClient(context);
            client.setLocationListener(this);
        }
        // Re-applied on every start because stop discards the client, and a recreated client would
        // otherwise lack the configured mode, address and interval.
        client.setLocationOption(clientOption);
        // startTime is taken only when locating actually begins, so repeated start calls do not
        // reset the first-fix timing.
        if (!client.isStarted()) {
            startTime = System.currentTimeMillis();
            client.startLocation();
        }
    }

    /**
     * 停止定位
     */
    @Override
    public void stop() {
        if (client != null) {
            client.stopLocation();
            client.onDestroy();
            client = null;
        }
    }

    @Override
    public JupiterLocation getLocation() {
        return location;
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation == null) {
            Logger.error("GDLocationClient", "MapLocation must not null");
            return;
        }
        // 更新缓存
        location.inject(aMapLocation);
        if (config != null) {
            // An error code of 0 is the success case; any other code reports failure with the same
            // cached object.
            if (location.getErrorCode() == 0) {
                config.onLocationSuccess(location);
                // 埋点 定位成功
                String type = JupiterLocation.getLocationType(aMapLocation.getLocationType());
                GAHelper.trackEvent("sdk_locate_success", new EventParams().put("sdk_locate_type", type),
                        ElementEventType.CLICK);
            } else {
                config.onLocationFailure(location);

                // 埋点 定位失败
                GAHelper.trackEvent("sdk_locate_failure", new EventParams().put("sdk_locate_errorcode", aMapLocation.getErrorCode()),
                        ElementEventType.CLICK);
            }
        }
        // 第一次定位 发送埋点
        if (firstFix) {
            // firstFix is never reset, so this event fires once per provider, with duration
            // measured from the latest start, whether or not a listener is set.
            long duration = System.currentTimeMillis() - startTime;
            GAHelper.trackEvent("sdk_first_locate", new EventParams().put("duration", duration).put("lat", location.getLatitude()).put("lng", location.getLongitude()),
                    ElementEventType.CLICK);
            firstFix = false;

        }
    }

}

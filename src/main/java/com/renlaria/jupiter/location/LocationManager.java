/*
 * Singleton that owns one statically shared location provider and starts or stops it as the app
 * moves between foreground and background. init creates the provider and registers the manager for
 * activity lifecycle callbacks. After that, the first started activity starts locating and
 * stopping the last one stops it. startLocating, stopLocating and the lifecycle logic do nothing
 * until init has run, while getLocation reads the provider directly and so belongs after init.
 */
package com.renlaria.jupiter.location;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.renlaria.jupiter.location.amap.AmapLocationProvider;
import com.renlaria.jupiter.location.callback.LocationListener;
import com.renlaria.jupiter.location.callback.LocationProvider;
import com.renlaria.jupiter.location.model.JupiterLocation;

public class LocationManager implements Application.ActivityLifecycleCallbacks {
    private static LocationManager instance;
    private static LocationProvider provider;

    private int startedCount = 0;

    private LocationManager() {
    }

    public synchronized static LocationManager getInstance() {
        if (instance == null) {
            instance = new LocationManager();
        }
        return instance;
    }

    /**
     * 初始化定位
     */
    public void init(Application application, LocationConfig locationConfig, LocationListener listener) {
        if (locationConfig == null) {
            throw new IllegalArgumentException("Param locationConfig cannot be null.");
        }
        // Only the first init, while the provider is still null, takes effect; later calls keep
        // the original listener and config and do not register the callbacks twice.
        if (provider == null) {
            provider = new AmapLocationProvider(application);
            provider.configure(listener, locationConfig);
            application.registerActivityLifecycleCallbacks(this);
        }
    }

    /**
     * 开启定位
     */
    public void startLocating() {
        if (provider != null) {
            provider.start();
        }
    }

    /**
     * 停止定位
     */
    public void stopLocating() {
        if (provider != null) {
            provider.stop();
        }
    }

    public JupiterLocation getLocation() {
        return provider.getLocation();
    }

    // 以下Activity生命周期回调方法为了实现在切换app时定位的启动停止管理
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Counts started activities, and only the move from 0 to 1 starts locating; opening a
        // second activity takes the count to 2 without restarting.
        if (startedCount == 0) {
            startLocating();
        }
        startedCount++;
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedCount--;
        if (startedCount == 0) {
            stopLocating();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}

/*
 * Stand-in for the AMap location SDK's AMapLocationClient (com.amap.api.location), which cannot be
 * had as a library. Written from the app's callers only.
 *
 * There is no positioning service behind it. The fix comes from a setting: a test (or the start
 * runner) calls AMapLocationClient.setTestLocation(lat, lng, cityCode), or the system property
 * "amap.location" holds "lat,lng[,cityCode]". While started, the client delivers on the main
 * looper at once and then every option interval. Without a setting it delivers the error path:
 * an AMapLocation with ERROR_CODE_FAILURE_LOCATION.
 */
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class AMapLocationClient {
    public static final String PROPERTY_LOCATION = "amap.location";

    private static final List<AMapLocationClient> startedClients = new ArrayList<>();
    private static AMapLocation testLocation;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;

    private final Runnable deliverTask = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            if (listener != null) {
                listener.onLocationChanged(currentFix());
            }
            // Only the option's interval is read: mode, address and cache settings change nothing
            // here, unlike the AMap client. An interval of zero or less stops after one delivery.
            if (option.getInterval() > 0) {
                handler.postDelayed(this, option.getInterval());
            }
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context;
    }

    /**
     * Sets the fix every client delivers from now on, and delivers it at once to started clients.
     */
    public static void setTestLocation(double latitude, double longitude, String cityCode) {
        AMapLocation location = new AMapLocation("amap");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(30f);
        location.setCityCode(cityCode == null ? "" : cityCode);
        location.setLocationType(AMapLocation.LOCATION_TYPE_GPS);
        synchronized (startedClients) {
            testLocation = location;
        }
        redeliver();
    }

    /**
     * Removes the test fix: started clients deliver the error path from now on.
     */
    public static void clearTestLocation() {
        synchronized (startedClients) {
            testLocation = null;
        }
        redeliver();
    }

    private static void redeliver() {
        List<AMapLocationClient> clients;
        synchronized (startedClients) {
            clients = new ArrayList<>(startedClients);
        }
        for (AMapLocationClient client : clients) {
            client.handler.removeCallbacks(client.deliverTask);
            client.handler.post(client.deliverTask);
        }
    }

    static AMapLocation currentFix() {
        AMapLocation fix;
        synchronized (startedClients) {
            fix = testLocation;
        }
        if (fix == null) {
            fix = fromProperty(System.getProperty(PROPERTY_LOCATION));
        }
        if (fix == null) {
            AMapLocation error = new AMapLocation("amap");
            error.setErrorCode(AMapLocation.ERROR_CODE_FAILURE_LOCATION);
            error.setErrorInfo("no location fix available");
            return error;
        }
        // Each delivery gets its own copy, as a fresh fix would be.
        AMapLocation copy = new AMapLocation("amap");
        copy.set(fix);
        copy.setCityCode(fix.getCityCode());
        copy.setLocationType(fix.getLocationType());
        copy.setTime(System.currentTimeMillis());
        return copy;
    }

    private static AMapLocation fromProperty(String value) {
        if (value == null || value.trim().length() == 0) {
            return null;
        }
        String[] parts = value.split(",");
        try {
            AMapLocation location = new AMapLocation("amap");
            location.setLatitude(Double.parseDouble(parts[0].trim()));
            location.setLongitude(Double.parseDouble(parts[1].trim()));
            location.setAccuracy(30f);
            location.setCityCode(parts.length > 2 ? parts[2].trim() : "");
            location.setLocationType(AMapLocation.LOCATION_TYPE_GPS);
            return location;
        } catch (RuntimeException e) {
            return null;
        }
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        if (option != null) {
            this.option = option;
        }
    }

    public boolean isStarted() {
        return started;
    }

    public void startLocation() {
        if (started) {
            return;
        }
        started = true;
        synchronized (startedClients) {
            startedClients.add(this);
        }
        handler.post(deliverTask);
    }

    public void stopLocation() {
        started = false;
        handler.removeCallbacks(deliverTask);
        synchronized (startedClients) {
            startedClients.remove(this);
        }
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }
}

/*
 * Prepares process-like state before KingKongApplication.onCreate runs. It writes the mock-server
 * preferences, clears the location singleton and clears the default uncaught exception handler,
 * then hands over to the app's own start. All three steps come first so the app's start sees them.
 */
package com.renlevik.mobile.kingkong;

import android.content.Context;

import com.renlaria.jupiter.location.LocationManager;
import com.renlaria.jupiter.location.callback.LocationProvider;
import com.renlevik.mobile.kingkong.biz.KingKongApplication;

/**
 * KingKongApplication as the start runner and the tests boot it: before its onCreate runs, the
 * app's own mock-server setting (prefs "renlevik_debug": ismock, mock_server) is pointed at the API
 * stand-in on this machine. Robolectric gives each test a new Application but keeps static state,
 * so the location manager (a process-wide singleton holding the last fix) is dropped first, as a
 * new process would start without it. Everything else is the app's own start.
 */
public class StandInApplication extends KingKongApplication {

    @Override
    public void onCreate() {
        // commit writes synchronously, so the values are stored before super.onCreate runs.
        // Calling StandIn.server() here also starts the server if none runs yet.
        getSharedPreferences("renlevik_debug", Context.MODE_PRIVATE).edit()
                .putBoolean("ismock", true)
                .putString("mock_server", "127.0.0.1:" + StandIn.server().port())
                .commit();
        freshLocationManager();
        // A new process starts without the crash handlers an earlier Application installed.
        Thread.setDefaultUncaughtExceptionHandler(null);
        super.onCreate();
    }

    private static void freshLocationManager() {
        try {
            java.lang.reflect.Field provider = LocationManager.class.getDeclaredField("provider");
            java.lang.reflect.Field instance = LocationManager.class.getDeclaredField("instance");
            provider.setAccessible(true);
            instance.setAccessible(true);
            LocationProvider old = (LocationProvider) provider.get(null);
            if (old != null) {
                // The old provider is stopped before its reference is dropped, since nothing holds
                // it afterwards to stop it.
                old.stop();
            }
            provider.set(null, null);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            // If a field is renamed, boot fails outright instead of keeping the previous
            // singleton.
            throw new IllegalStateException(e);
        }
    }
}

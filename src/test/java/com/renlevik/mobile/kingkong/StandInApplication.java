package com.renlevik.mobile.kingkong;

import android.content.Context;

import com.renlevik.mobile.kingkong.biz.KingKongApplication;

/**
 * KingKongApplication as the start runner and the tests boot it: before its onCreate runs, the
 * app's own mock-server setting (prefs "renlevik_debug": ismock, mock_server) is pointed at the API
 * stand-in on this machine. Everything else is the app's own start.
 */
public class StandInApplication extends KingKongApplication {

    @Override
    public void onCreate() {
        getSharedPreferences("renlevik_debug", Context.MODE_PRIVATE).edit()
                .putBoolean("ismock", true)
                .putString("mock_server", "127.0.0.1:" + StandIn.server().port())
                .commit();
        super.onCreate();
    }
}

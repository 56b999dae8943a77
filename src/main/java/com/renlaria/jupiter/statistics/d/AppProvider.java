/*
 * Contract the host app implements, so the statistics code can read identity, session, scheme,
 * location, city, network, channel and switch values on demand. Every method is a plain getter
 * with no default here. Each report therefore reflects whatever the implementation returns at that
 * moment.
 */
package com.renlaria.jupiter.statistics.d;

import android.app.Application;

import com.renlaria.jupiter.statistics.EventParams;

/**
 * App-side values the statistics library reads each time it reports (GAHelper, StatisticsCache,
 * DefaultReportService's env info), so they must be current, not captured at init.
 */
public interface AppProvider {
    public String getAppId();

    public String getUuid();

    public String getProductName();

    /** The user token, "" when not signed in. */
    public String getSessionToken();

    /** The raw user token, possibly null. */
    public String getUserToken();

    /** Scheme with separator, e.g. "xbl://". */
    public String getUrlScheme();

    /** Bare scheme, e.g. "xbl". */
    public String getHybridScheme();

    public String getLongitude();

    public String getLatitude();

    /** City code of the located position. */
    public String getCityCode();

    /** City the user works in. */
    public String getCityId();

    public EventParams getCommonParams();

    public String getNetworkName();

    public Application getApplication();

    public String getChannel();

    public boolean isReportEnabled();

    public boolean isDebug();

    /** Whether the Bluetooth state goes into the env info. */
    public boolean isBluetoothEnabled();

    public long getUserId();

    public String getCategory();
}

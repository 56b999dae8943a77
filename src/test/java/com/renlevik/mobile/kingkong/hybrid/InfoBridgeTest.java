/*
 * Compares the info calls with what the Android side reports. getUA's fields are checked against
 * the WebView's user agent setting and the app's PackageInfo. getNetworkType is read twice under a
 * shadowed ConnectivityManager whose active network is first a connected Wi-Fi link and then none.
 */
package com.renlevik.mobile.kingkong.hybrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.renlevik.mobile.kingkong.StandInApplication;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

/** getUA and getNetworkType answer what the app and the device say. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class InfoBridgeTest {

    @Test
    public void getUaAnswersTheContainersUserAgentAndApp() throws Exception {
        WebPage page = WebPage.open("/app/app-store-h5/activity.html");
        page.navigate("getUA", "{}", 1);
        JSONObject args = page.reply(1).getJSONObject("args");
        String ua = args.getString("ua");
        // endsWith, not equals: the container's full user agent string is expected to end with the
        // ua value. ua is the failure message, so a mismatch prints it.
        assertTrue(ua, page.webView.getSettings().getUserAgentString().endsWith(ua));
        // Lowercased before comparing, so "Android" and "android" both pass.
        assertEquals("android", args.getString("osName").toLowerCase());
        assertEquals(page.activity.getPackageManager().getPackageInfo(page.activity.getPackageName(), 0).versionName,
                args.getString("appVersion"));
    }

    @Test
    public void getNetworkTypeFollowsTheConnection() throws Exception {
        WebPage page = WebPage.open("/app/app-store-h5/activity.html");
        ConnectivityManager cm = (ConnectivityManager) page.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A CONNECTED network of TYPE_WIFI made active here is expected to be reported as "WIFI".
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        page.navigate("getNetworkType", "{}", 2);
        assertEquals("WIFI", page.reply(2).getJSONObject("args").getString("type"));

        // With no active network the type is expected to be an empty string. The key must still be
        // present, since getString throws on a missing key.
        shadowOf(cm).setActiveNetworkInfo(null);
        page.navigate("getNetworkType", "{}", 3);
        assertEquals("", page.reply(3).getJSONObject("args").getString("type"));
    }
}

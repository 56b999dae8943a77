package com.renlevik.mobile.kingkong.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.renlevik.mobile.kingkong.Screens;
import com.renlevik.mobile.kingkong.StandIn;
import com.renlevik.mobile.kingkong.StandInApplication;
import com.renlevik.mobile.kingkong.biz.shop.LocationShopSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class WifiShopTest {

    private Intent started;

    private boolean opened() {
        Intent next = Screens.nextStarted();
        if (next != null) {
            started = next;
        }
        return started != null;
    }

    @Test
    public void storeWifiFindsTheShopByItsBssid() throws Exception {
        // As at a fresh start: a shop scanned by an earlier test in this JVM would outrank Wi-Fi.
        LocationShopSource.getInstance().clear();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("ExampleShopWIFI");
        shadowOf(wifi).setBSSID("b8:27:eb:00:10:02");
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(wifi);

        Screens.open("xbl://wifiguidance");
        assertTrue(Screens.waitFor(this::opened, 10000));
        assertEquals(Uri.parse("xbl://onlineshopping?type=2"), started.getData());
        assertEquals(1002, LocationShopSource.getInstance().shopInfo.shopid);
        List<Map<String, String>> asked = StandIn.server().requests("getshopinfo.xbl");
        assertEquals("b8:27:eb:00:10:02", asked.get(asked.size() - 1).get("shopmac"));
    }
}

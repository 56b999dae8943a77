/*
 * Checks that the Wi-Fi guidance screen, with the device on the shop's Wi-Fi network, finds the
 * shop from the access point's BSSID. The server is asked with that BSSID as shopmac, the shop
 * becomes current and shopping opens.
 */
package com.renlevik.mobile.kingkong.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.renlevik.mobile.kingkong.Screens;
import com.renlevik.mobile.kingkong.StandIn;
import com.renlevik.mobile.kingkong.StandInApplication;
import com.renlevik.mobile.kingkong.biz.shop.LocationShopSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class WifiShopTest {

    private final Screens.Started started = new Screens.Started();

    @Test
    public void storeWifiFindsTheShopByItsBssid() throws Exception {
        // As at a fresh start: a shop scanned by an earlier test in this JVM would outrank Wi-Fi.
        LocationShopSource.getInstance().clear();
        Screens.joinWifi(Screens.SHOP_WIFI_SSID, "b8:27:eb:00:10:02");

        Screens.open("xbl://wifiguidance");
        // The start follows the lookup, so it may come up to 10 seconds later.
        assertTrue(Screens.waitFor(started, 10000));
        assertEquals(Uri.parse("xbl://onlineshopping?type=2"), started.intent.getData());
        assertEquals(1002, LocationShopSource.getInstance().shopInfo.shopid);
        List<Map<String, String>> asked = StandIn.server().requests("getshopinfo.xbl");
        // Checks the most recent getshopinfo request, since earlier tests in the same JVM may have
        // sent others.
        assertEquals("b8:27:eb:00:10:02", asked.get(asked.size() - 1).get("shopmac"));
    }
}

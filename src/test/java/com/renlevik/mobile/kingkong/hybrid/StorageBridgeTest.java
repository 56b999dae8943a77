/*
 * Runs a store, retrieve, removeStore round trip under ids 1 to 4. After store, the value is read
 * straight from the "jsbridge_storage" SharedPreferences, which shows it is kept there and not
 * only echoed back. After removal, retrieving the same key is expected to fail with 202 and retMsg
 * "cannot find key".
 */
package com.renlevik.mobile.kingkong.hybrid;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.renlevik.mobile.kingkong.StandInApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** store / retrieve / removeStore keep the page's values in the prefs "jsbridge_storage". */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class StorageBridgeTest {

    @Test
    public void storeRetrieveRemoveRoundTrip() throws Exception {
        WebPage page = WebPage.open("/app/app-store-h5/activity.html");
        page.navigate("store", "{\"key\":\"coupon\",\"value\":\"C100\"}", 1);
        assertEquals(101, page.reply(1).getInt("retCode"));
        // The prefs are read directly, bypassing the bridge, so a retrieve that answered from
        // memory would not pass.
        assertEquals("C100", page.activity.getSharedPreferences("jsbridge_storage", Context.MODE_PRIVATE)
                .getString("coupon", null));

        page.navigate("retrieve", "{\"key\":\"coupon\"}", 2);
        assertEquals("C100", page.reply(2).getJSONObject("args").getString("value"));

        page.navigate("removeStore", "{\"key\":\"coupon\"}", 3);
        assertEquals(101, page.reply(3).getInt("retCode"));
        page.navigate("retrieve", "{\"key\":\"coupon\"}", 4);
        // A missing key is an error reply, not a success with an empty value.
        assertEquals(202, page.reply(4).getInt("retCode"));
        assertEquals("cannot find key", page.reply(4).getString("retMsg"));
    }
}

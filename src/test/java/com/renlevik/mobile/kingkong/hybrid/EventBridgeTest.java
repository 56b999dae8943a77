/*
 * Subscribes under id 1 and publishes "couponTaken" under id 2. The event is expected to reach the
 * subscriber as a 301 reply on id 1, carrying the action and the published data unchanged. After
 * unsubscribe under id 3, a second publish must add nothing to id 1. This is checked by comparing
 * the reply count taken before and after, not by assuming a fixed number.
 */
package com.renlevik.mobile.kingkong.hybrid;

import static org.junit.Assert.assertEquals;

import com.renlevik.mobile.kingkong.StandInApplication;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** subscribe / publish / unsubscribe: events a page publishes reach the pages subscribed to them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class EventBridgeTest {

    @Test
    public void publishedEventReachesTheSubscriberUntilItUnsubscribes() throws Exception {
        WebPage page = WebPage.open("/app/app-store-h5/activity.html");
        page.navigate("subscribe", "{\"action\":\"couponTaken\"}", 1);
        page.navigate("publish", "{\"action\":\"couponTaken\",\"data\":{\"id\":\"C100\"}}", 2);
        assertEquals(101, page.reply(2).getInt("retCode"));

        JSONObject event = page.reply(1);
        assertEquals(301, event.getInt("retCode"));
        assertEquals("couponTaken", event.getJSONObject("args").getString("action"));
        assertEquals("C100", event.getJSONObject("args").getJSONObject("data").getString("id"));
        // The count is read here, not fixed at a number, so the check does not depend on how many
        // replies subscribe itself produced.
        int heard = page.replies(1).size();

        page.navigate("unsubscribe", "{\"action\":\"couponTaken\"}", 3);
        page.navigate("publish", "{\"action\":\"couponTaken\",\"data\":{\"id\":\"C101\"}}", 4);
        assertEquals(heard, page.replies(1).size());
    }
}

/*
 * Sends one logMV and one logPV call and expects both to be accepted with 101. It then polls the
 * statistics batches StandIn.server() has received until both the element id and the page name
 * appear. Reports go out asynchronously, so the test waits up to 15000 ms instead of checking at
 * once.
 */
package com.renlevik.mobile.kingkong.hybrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renlevik.mobile.kingkong.Screens;
import com.renlevik.mobile.kingkong.StandIn;
import com.renlevik.mobile.kingkong.StandInApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** logMV / logPV: the page's statistics go out with the app's own reports, marked as not native. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class LogBridgeTest {

    @Test
    public void pageEventsReachTheStatisticsServer() throws Exception {
        WebPage page = WebPage.open("/app/app-store-h5/activity.html");
        // custom is a JSON string nested inside the JSON args, so its quotes are escaped twice.
        // sent("C4711") later shows that the inner value reached a batch intact.
        page.navigate("logMV", "{\"elementId\":\"h5_coupon_take\",\"eventType\":\"click\",\"custom\":\"{\\\"couponId\\\":\\\"C4711\\\"}\"}", 1);
        page.navigate("logPV", "{\"pageName\":\"h5_activity_page\",\"url\":\"" + page.pageUrl + "\"}", 2);
        assertEquals(101, page.reply(1).getInt("retCode"));
        assertEquals(101, page.reply(2).getInt("retCode"));

        assertTrue(Screens.waitFor(() -> sent("h5_coupon_take") && sent("h5_activity_page"), 15000));
        assertTrue(sent("C4711"));
    }

    /**
     * Returns true if any received batch contains text as a substring. It returns false when no
     * batch has arrived yet.
     */
    private static boolean sent(String text) {
        for (String batch : StandIn.server().statsBatches()) {
            if (batch.contains(text)) {
                return true;
            }
        }
        return false;
    }
}

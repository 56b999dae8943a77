/*
 * Checks the calls that drive the container around the page. After setPullDown, a pull is expected
 * to answer the page with 301 instead of reloading the WebView. stopPullDown then ends the
 * refresh, and disablePullDown turns pull-down off. setNavigationBarHidden accepts "hide" and
 * refuses other flags, and closeWindow finishes the activity.
 */
package com.renlevik.mobile.kingkong.hybrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.renlevik.mobile.kingkong.StandInApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The page's control of its container: pull-down, the navigation bar, closing. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class PageControlBridgeTest {

    @Test
    public void pageTakesOverPullDownEndsItAndCanTurnItOff() throws Exception {
        WebPage page = WebPage.open("/app/app-store-h5/messagelist.html");
        page.navigate("setPullDown", "{}", 1);
        // Setting refreshing by hand stands for the user's pull.
        page.fragment.refreshLayout.setRefreshing(true);
        // pass(1500) moves time forward so delayed work runs; the reply and the reload count are
        // read only after it.
        page.pass(1500);
        assertEquals(301, page.reply(1).getInt("retCode"));
        // Zero reloads shows that the page took over the pull instead of the container's default
        // reload.
        assertEquals(0, shadowOf(page.webView).getReloadInvocations());

        page.navigate("stopPullDown", "{}", 2);
        page.pass(1500);
        // Time is advanced again because the refresh is expected to stop after a delay, not
        // inline.
        assertFalse(page.fragment.refreshLayout.isRefreshing());

        page.navigate("disablePullDown", "{}", 3);
        assertEquals(101, page.reply(3).getInt("retCode"));
        assertFalse(page.fragment.refreshLayout.isRefreshEnabled());
    }

    @Test
    public void navigationBarHidesOnHideAndOtherFlagsAreRefused() throws Exception {
        WebPage page = WebPage.open("/app/app-store-h5/messagelist.html");
        page.navigate("setNavigationBarHidden", "{\"flag\":\"hide\"}", 1);
        assertEquals(View.GONE, ((View) page.fragment.getToolBar()).getVisibility());
        // "half" is not an accepted flag. The call answers 202 and leaves the bar as the earlier
        // "hide" call set it.
        page.navigate("setNavigationBarHidden", "{\"flag\":\"half\"}", 2);
        assertEquals(202, page.reply(2).getInt("retCode"));
        assertEquals(View.GONE, ((View) page.fragment.getToolBar()).getVisibility());
    }

    @Test
    public void closeWindowClosesTheContainer() throws Exception {
        WebPage page = WebPage.open("/app/app-store-h5/messagelist.html");
        page.navigate("closeWindow", "{}", 1);
        assertEquals(101, page.reply(1).getInt("retCode"));
        assertTrue(page.activity.isFinishing());
    }
}

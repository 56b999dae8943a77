package com.renlevik.mobile.kingkong.hybrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.renlevik.mobile.kingkong.Screens;
import com.renlevik.mobile.kingkong.StandInApplication;
import com.renlevik.mobile.kingkong.biz.view.activity.CardLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** openScheme opens the app screen its xbl:// link names; homeJump goes home with a page to show. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class NavigationBridgeTest {

    @Test
    public void openSchemeOpensTheXblScreen() throws Exception {
        WebPage page = WebPage.open("/app/app-store-h5/activity.html");
        page.navigate("openScheme", "{\"url\":\"xbl://login\",\"hideNavigationBar\":true}", 1);
        assertEquals(101, page.reply(1).getInt("retCode"));
        Intent started = Screens.nextStarted();
        assertEquals("xbl://login", started.getDataString());
        // The default is false, so this passes only if the extra was actually put as true.
        assertEquals(true, started.getBooleanExtra("hidenavigationbar", false));
        Activity screen = Screens.open(started);
        assertEquals(CardLoginActivity.class, screen.getClass());
    }

    @Test
    public void homeJumpOpensHomeWithThePageToShowAndClosesTheWebScreen() throws Exception {
        WebPage page = WebPage.open("/app/app-store-h5/activity.html");
        page.navigate("homeJump", "{\"url\":\"" + page.pageUrl + "\"}", 2);
        assertEquals(101, page.reply(2).getInt("retCode"));
        Intent started = Screens.nextStarted();
        assertEquals("xbl://home", started.getDataString());
        // The extra is expected to be the given url with "?hidenavigationbar=false" appended.
        assertEquals(page.pageUrl + "?hidenavigationbar=false", started.getStringExtra("extra_browser_mainpage_step_over_url"));
        // homeJump leaves the stack by finishing the web activity after starting home.
        assertTrue(page.activity.isFinishing());
    }
}

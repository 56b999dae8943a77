package com.renlevik.mobile.kingkong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.CookieManager;

import com.renlevik.mobile.kingkong.base.service.AccountService;
import com.youzan.androidsdk.YouzanSDK;
import com.youzan.androidsdk.basic.YouzanBrowser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The mall page (YouzanActivity / YouzanFragment) on the Youzan stand-in, with the user's Youzan token. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class YouzanTest {

    /**
     * The url parameter has no scheme; the first test expects the page to load it with https
     * added.
     */
    private static final String LINK = "xbl://youzan?url=shop.youzan.example/mall";

    static YouzanBrowser browser(Activity activity) {
        // The view with id view must be the mall page's YouzanBrowser, or the cast fails.
        return (YouzanBrowser) activity.findViewById(R.id.view);
    }

    static boolean tokenSynced() {
        // Checked on each poll: the token stays null until a sync happens, which is why the null
        // check comes first.
        return YouzanSDK.getToken() != null && "yz-token-10002".equals(YouzanSDK.getToken().getAccessToken());
    }

    @Test
    public void signedInUserOpensTheMallWithHisYouzanToken() throws Exception {
        Screens.signedOut();
        Screens.signedIn("tk-13800000002");

        Activity activity = Screens.open(LINK);
        // shadowOf reads the URL the browser last loaded right after the page opened, before any
        // token has been synced.
        assertEquals("https://shop.youzan.example/mall", shadowOf(browser(activity)).getLastLoadedUrl());
        assertTrue("token not synced", Screens.waitFor(YouzanTest::tokenSynced, 10000));
        String cookie = CookieManager.getInstance().getCookie("shop.youzan.example");
        assertNotNull(cookie);
        // The cookie must carry the Youzan session of the signed-in user for the mall host.
        assertTrue(cookie, cookie.contains("yz_session=yz-10002"));
    }

    @Test
    public void authEventOpensLoginAndTheTokenIsSyncedAfterLogin() throws Exception {
        Screens.signedOut();
        Activity activity = Screens.open(LINK);
        Screens.pass(300);
        assertNull(YouzanSDK.getToken());
        Screens.dropStarted(); // drop what the start asked for

        // raiseAuth(true) plays the browser's auth request; it must start the login link without
        // setting a token by itself.
        browser(activity).raiseAuth(true);
        Intent login = Screens.nextStarted();
        assertEquals("xbl://login", login.getDataString());
        assertNull(YouzanSDK.getToken());

        // the login page's own calls: a code, then the login
        Screens.signIn("13800000002", StandIn.server().user("13800000002").getString("verifyCode"));
        assertTrue("token not synced after login", Screens.waitFor(YouzanTest::tokenSynced, 10000));
        assertTrue(AccountService.instance().isLogin());
    }
}

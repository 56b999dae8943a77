package com.renlevik.mobile.kingkong.hybrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.renlevik.mobile.kingkong.Screens;
import com.renlevik.mobile.kingkong.StandInApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** login: the page asks the user to sign in and hears how it ended. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class AccountBridgeTest {

    @Test
    public void loginOpensTheLoginScreenAndBackingOutAnswers203() throws Exception {
        WebPage page = WebPage.open("/app/app-store-h5/storevalue.html");
        page.navigate("login", "{}", 1);
        assertEquals(101, page.reply(1).getInt("retCode"));
        assertFalse(page.reply(1).getBoolean("isTerminal"));

        Intent started = Screens.nextStarted();
        assertEquals("xbl://login", started.getDataString());
        Activity login = Screens.open(started);
        login.onBackPressed();
        // drain runs the queued work before reply(1) is read again. reply(1) is then expected to
        // give the newest answer for id 1 (203), not the 101 it gave before.
        page.drain();
        assertEquals(203, page.reply(1).getInt("retCode"));
        assertTrue(page.reply(1).getBoolean("isTerminal"));
    }
}

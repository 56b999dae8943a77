package com.renlevik.mobile.kingkong.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.renlevik.jupiter.debug.DebugActivity;
import com.renlevik.mobile.kingkong.R;
import com.renlevik.mobile.kingkong.Screens;
import com.renlevik.mobile.kingkong.StandIn;
import com.renlevik.mobile.kingkong.StandInApplication;
import com.renlevik.mobile.kingkong.base.service.AccountService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/**
 * The pages behind the "me" page, as user 13800000002: settings (xbl://setting) with about us and
 * log out; the nickname page (xbl://setnicknameactivity) of the profile.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class SettingAndNicknameTest {

    private static final String PHONE = "13800000002";

    @Before
    public void signedIn() {
        Screens.signedIn("tk-" + PHONE);
    }

    @After
    public void signOut() {
        Screens.signedOut(); // the app's account is process-wide: leave it as a fresh start has it
    }

    @Test
    public void settingsOpenAboutUsAndLogOut() throws Exception {
        Activity mine = Screens.open("xbl://mine");
        assertTrue(Screens.waitFor(() -> mine.findViewById(R.id.layout_personal).getVisibility() == View.VISIBLE, 5000));
        // Screens.nextStarted() now returns only the intent that the settings icon starts.
        Screens.dropStarted(); // what opening the page started
        mine.findViewById(R.id.image_setting).performClick();
        Intent link = Screens.nextStarted();
        assertEquals("xbl://setting", link.getDataString());
        Activity setting = Screens.open(link);

        // about us: the version; after the agreement, the 20th logo tap opens the debug screen
        setting.findViewById(R.id.menu_about).performClick();
        Activity about = Screens.open(Screens.nextStarted());
        assertEquals("1.0.0", Screens.text(about, R.id.text_version));
        about.findViewById(R.id.menu_agreement).performClick();
        // The agreement intent is consumed here, so the assertNull after the logo taps checks only
        // what those taps started.
        Screens.nextStarted(); // the agreement page
        // Nineteen taps must start nothing; the twentieth tap below must open DebugActivity.
        for (int i = 0; i < 19; i++) {
            about.findViewById(R.id.logo_img).performClick();
        }
        assertNull(Screens.nextStarted());
        about.findViewById(R.id.logo_img).performClick();
        assertTrue(Screens.open(Screens.nextStarted()) instanceof DebugActivity);

        // log out: the account is gone, home opens, and "me" shows signed out
        setting.findViewById(R.id.menu_logout).performClick();
        assertFalse(AccountService.instance().isLogin());
        assertEquals("xbl://home", Screens.nextStarted().getDataString());
        Activity again = Screens.open("xbl://mine");
        // "--" in the balance shows that the page loaded with no account rather than keeping stale
        // data.
        assertTrue(Screens.waitFor(() -> "--".equals(Screens.text(again, R.id.text_balance)), 5000));
        assertEquals(View.VISIBLE, again.findViewById(R.id.layout_personal_without_login).getVisibility());
    }

    @Test
    public void nicknameTypedOnItsPageIsSavedAndShown() throws Exception {
        Activity info = Screens.open("xbl://personalinformation");
        assertTrue(Screens.waitFor(() -> PHONE.equals(Screens.text(info, R.id.text_phone)), 5000));
        info.findViewById(R.id.rl_nickname).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(info).getNextStartedActivityForResult();
        // A copy of the request opens the page, while the original intent is kept for
        // receiveResult so the result matches the request.
        Activity page = Screens.open(new Intent(asked.intent));
        EditText name = page.findViewById(R.id.edit_nickname);
        // The field starts with the nickname the server holds for this user.
        assertEquals(StandIn.server().user(PHONE).getString("nickName"), name.getText().toString());

        name.setText("阿红");
        page.findViewById(R.id.btn_save_nickname).performClick();
        assertTrue(page.isFinishing());
        // The nickname page's result code and intent are handed back to the profile, which then
        // saves the name to the server.
        shadowOf(info).receiveResult(asked.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        assertTrue(Screens.waitFor(() -> "阿红".equals(StandIn.server().user(PHONE).getString("nickName")), 5000));

        // the next visits show it
        Activity profile = Screens.open("xbl://personalinformation");
        assertTrue(Screens.waitFor(() -> "阿红".equals(Screens.text(profile, R.id.text_nickname)), 5000));
        Activity mine = Screens.open("xbl://mine");
        assertTrue(Screens.waitFor(() -> "阿红".equals(Screens.text(mine, R.id.text_username)), 5000));
    }
}

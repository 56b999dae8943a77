package com.renlevik.mobile.kingkong.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renlaria.jupiter.hybridbase.JupiterWebActivity;
import com.renlaria.jupiter.toolbox.AppConfig2;
import com.renlevik.mobile.kingkong.R;
import com.renlevik.mobile.kingkong.Screens;
import com.renlevik.mobile.kingkong.StandInApplication;
import com.renlevik.mobile.kingkong.hybrid.WebPage;
import com.renlevik.mobile.kingkong.base.service.AccountService;
import com.renlevik.mobile.kingkong.biz.view.widget.MenuView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The "me" page (xbl://mine) as the stand-in's my-page answer fills it, signed in and out;
 * xbl://aboutus (version, agreement page); the page's logout call.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class AccountPagesTest {

    @After
    public void signOut() {
        Screens.signedOut(); // the app's account is process-wide: leave it as a fresh start has it
    }

    @Test
    public void showsBalanceCouponsAndMemberState() throws Exception {
        // Starts from a signed-out account, so the figures below come from this sign-in alone.
        Screens.signedOut();
        Screens.signIn("13800000001", "1234");
        Activity mine = Screens.open("xbl://mine");
        TextView name = mine.findViewById(R.id.text_username);
        // Only the name is awaited; the figures below are read once on the assumption that the
        // same answer filled them.
        assertTrue(Screens.waitFor(() -> "小明".equals(name.getText().toString()), 5000));

        assertEquals("36.50元", Screens.text(mine, R.id.text_balance));
        assertEquals("3张", Screens.text(mine, R.id.text_coupon));
        assertEquals(View.VISIBLE, mine.findViewById(R.id.image_vip).getVisibility());
        assertEquals(View.VISIBLE, mine.findViewById(R.id.text_coupon_tag).getVisibility());
        assertEquals("2", Screens.text(mine, R.id.tv_msg_hint));
        assertEquals(View.VISIBLE, mine.findViewById(R.id.layout_personal).getVisibility());
        ViewGroup menus = mine.findViewById(R.id.layout_config_cell);
        // The answer yields exactly two menu cells; the second is the service cell whose title,
        // tag and content are checked.
        assertEquals(2, menus.getChildCount());
        MenuView service = (MenuView) menus.getChildAt(1);
        assertEquals("联系客服", service.titleTv.getText().toString());
        assertEquals("7x24", service.tagTv.getText().toString());
        assertEquals("客服电话", service.contentTv.getText().toString());
    }

    @Test
    public void signedOutShowsNoFigures() throws Exception {
        Screens.signedOut();
        Activity mine = Screens.open("xbl://mine");
        View loggedOut = mine.findViewById(R.id.layout_personal_without_login);
        // The "--" placeholder in the balance shows the signed-out state has been drawn before the
        // other views are read.
        assertTrue(Screens.waitFor(() -> "--".equals(Screens.text(mine, R.id.text_balance)), 5000));
        assertEquals(View.VISIBLE, loggedOut.getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.layout_personal).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.image_vip).getVisibility());
        assertEquals("--", Screens.text(mine, R.id.text_coupon));
    }

    @Test
    public void aboutUsShowsTheVersionAndOpensTheAgreement() throws Exception {
        Activity about = Screens.open("xbl://aboutus");
        assertEquals("1.0.0", ((TextView) about.findViewById(R.id.text_version)).getText().toString());
        about.findViewById(R.id.menu_agreement).performClick();
        Intent web = Screens.nextStarted();
        assertNotNull(web);
        String page = Uri.parse(web.getDataString()).getQueryParameter("url");
        assertEquals("/app/app-store-h5/servicestatement.html", Uri.parse(page).getPath());
        // the agreement opens in the app's web container
        Activity opened = Screens.open(web);
        assertTrue(opened instanceof JupiterWebActivity);
    }

    @Test
    public void logoutFromThePageClearsTheAccountAndGoesHome() throws Exception {
        Screens.signedIn("tk-13800000002");
        // WebPage loads a page in the app's web container and lets the test send bridge calls to
        // it.
        WebPage page = WebPage.open("/app/app-store-h5/storevalue.html");
        Screens.dropStarted(); // what opening the page started
        // Callback id 7 ties the reply to this call, and awaitReply waits for a reply carrying
        // that same id.
        page.navigate("logout", "{}", 7);
        JSONObject reply = page.awaitReply(7, 3000);
        assertNotNull(reply);
        // After a reply with retCode 101, the account, the user token and the stored profile must
        // all be empty, and not merely changed.
        assertEquals(101, reply.getInt("retCode"));
        assertFalse(AccountService.instance().isLogin());
        assertEquals("", AppConfig2.getUserToken());
        assertEquals("", RuntimeEnvironment.getApplication().getSharedPreferences("kk_sp_account", Context.MODE_PRIVATE)
                .getString("user_profile", null));
        // The logout then starts the home link.
        assertEquals("xbl://home", Screens.nextStarted().getDataString());
    }
}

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
import android.widget.EditText;
import android.widget.ImageView;

import com.renlaria.jupiter.toolbox.AppConfig2;
import com.renlevik.mobile.kingkong.R;
import com.renlevik.mobile.kingkong.Screens;
import com.renlevik.mobile.kingkong.StandIn;
import com.renlevik.mobile.kingkong.StandInApplication;
import com.renlevik.mobile.kingkong.base.service.AccountService;
import com.renlevik.mobile.kingkong.biz.view.activity.CardLoginActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Login through xbl://login (CardLoginActivity): code sent by the stand-in, a 4-digit code
 * auto-submits, AccountService takes the token and the page that asked for login goes on; the
 * server's and the app's own refusals; a token the server no longer knows logs the user out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class LoginTest {

    @After
    public void signOut() {
        Screens.signedOut(); // the app's account is process-wide: leave it as a fresh start has it
    }

    @Test
    public void rightCodeLogsInAndThePageThatAskedGoesOn() throws Exception {
        Activity mine = Screens.open("xbl://mine");
        Screens.pass(300);
        // While signed out, a balance tap starts the login link instead of the balance page.
        mine.findViewById(R.id.layout_balance).performClick();
        Intent loginIntent = Screens.nextStarted();
        assertEquals("xbl://login", loginIntent.getDataString());

        CardLoginActivity login = (CardLoginActivity) Screens.open(loginIntent);
        ((EditText) login.findViewById(R.id.account_et)).setText("13800000001");
        login.findViewById(R.id.code_btn).performClick();
        // The code request has to succeed before a code is typed, or the typed code would have
        // nothing to match.
        assertTrue(Screens.waitFor(() -> Screens.toasted("发送成功"), 5000));

        ((EditText) login.findViewById(R.id.code_et)).setText("1234");
        // Setting the code text is the only step; the page is expected to submit and finish on its
        // own once four digits are present.
        assertTrue(Screens.waitFor(login::isFinishing, 5000));
        assertEquals("tk-13800000001", AccountService.instance().getAccountInfo().getToken());
        assertEquals("tk-13800000001", AppConfig2.getUserToken());
        // The stored profile in preferences must contain the new token as well as the in-memory
        // account.
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("kk_sp_account", Context.MODE_PRIVATE)
                .getString("user_profile", "").contains("tk-13800000001"));
        // the balance tap that asked for the login is carried out
        Intent next = Screens.nextStarted();
        assertNotNull(next);
        assertTrue(next.getDataString(), Uri.parse(next.getData().getQueryParameter("url")).getPath()
                .endsWith("/app/app-store-h5/storevalue.html"));
    }

    @Test
    public void refusals() throws Exception {
        CardLoginActivity login = (CardLoginActivity) Screens.open("xbl://login");
        EditText phone = login.findViewById(R.id.account_et);
        EditText code = login.findViewById(R.id.code_et);
        // The count taken first shows that the empty-phone tap below sent no code request.
        int sent = StandIn.server().requests("sendverificationcode.xbl").size();

        // the app's own check: no phone, no code request
        phone.setText("138");
        // A three-digit phone keeps the code button disabled; with an empty phone the click
        // reaches the page and shows a toast instead of sending a request.
        assertFalse(login.findViewById(R.id.code_btn).isEnabled());
        phone.setText("");
        login.findViewById(R.id.code_btn).performClick();
        Screens.pass(300);
        assertEquals("请输入手机号码", Screens.toast());
        assertEquals(sent, StandIn.server().requests("sendverificationcode.xbl").size());

        // a wrong code: the server's message, the code field cleared, nobody signed in
        phone.setText("13800000001");
        login.findViewById(R.id.code_btn).performClick();
        assertTrue(Screens.waitFor(() -> Screens.toasted("发送成功"), 5000));
        code.setText("9999");
        assertTrue(Screens.waitFor(() -> "验证码错误".equals(Screens.toast()), 5000));
        // The wrong code clears the code field for a new attempt, and the page stays open with
        // nobody signed in.
        assertEquals("", code.getText().toString());
        assertFalse(AccountService.instance().isLogin());
        assertFalse(login.isFinishing());
    }

    @Test
    public void imageCaptchaWhenTheServerAsksForOne() throws Exception {
        CardLoginActivity login = (CardLoginActivity) Screens.open("xbl://login");
        View textPanel = login.findViewById(R.id.ll_verify_text);
        View imagePanel = login.findViewById(R.id.ll_verify_image);
        EditText captcha = login.findViewById(R.id.et_code_img);
        ((EditText) login.findViewById(R.id.account_et)).setText("13800000009"); // a phone the stand-in asks a captcha of
        login.findViewById(R.id.code_btn).performClick();
        // The image panel must be visible and slid fully in, with translationX at 0 marking the
        // end of its move.
        assertTrue(Screens.waitFor(() -> imagePanel.getVisibility() == View.VISIBLE && imagePanel.getTranslationX() == 0f, 5000));
        assertNotNull(((ImageView) login.findViewById(R.id.img_code)).getDrawable());

        captcha.setText("ABCD");
        login.findViewById(R.id.tv_confirm).performClick();
        assertTrue(Screens.waitFor(() -> "验证失败：验证码不匹配".equals(Screens.toast()), 5000));
        // A wrong captcha shows the server's mismatch toast and clears the captcha field.
        assertEquals("", captcha.getText().toString());

        captcha.setText("8k3d");
        login.findViewById(R.id.tv_confirm).performClick();
        // The code is sent and the text panel slides back in only after the right captcha.
        assertTrue(Screens.waitFor(() -> Screens.toasted("发送成功") && textPanel.getTranslationX() == 0f, 5000));
        // The last code request carries the captcha in piccode exactly as typed.
        assertEquals("8k3d", last(StandIn.server().requests("sendverificationcode.xbl")).get("piccode"));
    }

    private static <T> T last(java.util.List<T> list) {
        // Throws on an empty list; every caller here has just made at least one request.
        return list.get(list.size() - 1);
    }

    @Test
    public void tokenTheServerNoLongerKnowsLogsOut() throws Exception {
        Screens.signedIn("tk-expired");
        Screens.open("xbl://mine");
        assertTrue(Screens.waitFor(() -> !AccountService.instance().isLogin(), 5000));
        assertEquals("", AppConfig2.getUserToken());
        assertEquals("", RuntimeEnvironment.getApplication().getSharedPreferences("kk_sp_account", Context.MODE_PRIVATE)
                .getString("user_profile", null));
        Intent home = Screens.nextStarted();
        // The expired-token logout starts home with index 0 and shows its toast.
        assertEquals("xbl://home?index=0", home.getDataString());
        assertEquals("账号过期，请重新登陆", Screens.toast());
    }
}

package com.renlevik.mobile.kingkong.account;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.renlaria.jupiter.mapi.entity.ErrorMsg;
import com.renlevik.mobile.kingkong.Screens;
import com.renlevik.mobile.kingkong.base.a.DataLoadAdapter;
import com.renlevik.mobile.kingkong.base.service.AccountService;
import com.renlevik.mobile.kingkong.base.service.UserProfile;
import com.renlevik.mobile.kingkong.biz.datasource.LoginDataSource;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The account state a test starts from, set through the app's own AccountService and
 * LoginDataSource (the app keeps its account in a process-wide singleton), and what the user reads
 * on a toast.
 */
final class Accounts {

    private Accounts() {
    }

    /** No one signed in (the app's listeners, registered on the main looper, hear of it). */
    static void signedOut() {
        shadowOf(Looper.getMainLooper()).idle();
        AccountService.instance().logout();
    }

    /** The app holds the given token, as after a login (the stand-in knows tk-13800000002). */
    static void signedIn(String token) {
        shadowOf(Looper.getMainLooper()).idle();
        UserProfile profile = new UserProfile();
        profile.setToken(token);
        AccountService.instance().login(profile);
    }

    /** Signs in with the app's LoginDataSource against the stand-in: code sent, then login. */
    static void signIn(String phone, String code) throws Exception {
        signedOut();
        LoginDataSource source = new LoginDataSource();
        source.attach();
        final String[] failure = {null};
        final boolean[] done = {false};
        source.sendVerifyCode(phone, 0, "", new DataLoadAdapter<Object>() {
            @Override
            public void loadDataFinished(Object data) {
                source.login2(phone, code, new DataLoadAdapter() {
                    @Override
                    public void loadDataFinished(Object data) {
                        done[0] = true;
                    }

                    @Override
                    public void loadDataFailed(ErrorMsg errorMsg) {
                        failure[0] = errorMsg.content;
                    }
                });
            }

            @Override
            public void loadDataFailed(ErrorMsg errorMsg) {
                failure[0] = errorMsg.content;
            }
        });
        if (!Screens.waitFor(() -> done[0] || failure[0] != null, 10000) || failure[0] != null) {
            throw new IllegalStateException("sign-in failed: " + failure[0]);
        }
    }

    /** Whether any toast shown so far reads the text (line breaks ignored). */
    static boolean toasted(String text) {
        if (ShadowToast.showedToast(text)) {
            return true;
        }
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            if (text.equals(textOf(toast))) {
                return true;
            }
        }
        return false;
    }

    private static String textOf(Toast toast) {
        View view = toast.getView();
        return view instanceof TextView ? ((TextView) view).getText().toString().replace("\n", "") : null;
    }

    /** The text of the latest toast, as shown (the app's own toast view included), line breaks removed. */
    static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        String custom = textOf(toast);
        return custom != null ? custom : ShadowToast.getTextOfLatestToast();
    }
}

/*
 * Exercises push from the app's start: the registration id bound on the StandIn server, a
 * delivered message shown as a notification whose tap goes through SplashActivity to home, a tap
 * in the foreground opening the link directly, and JPushReceiver's parsing of a received
 * notification. bindFor and uploadFor search the server's recorded push-id requests.
 * waitForNotification and waitForStarted poll for the next notification or started screen and fail
 * with a message when none comes.
 */
package com.renlevik.mobile.kingkong.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.renlaria.jupiter.push.JPushReceiver;
import com.renlaria.jupiter.push.JupiterPushManager;
import com.renlaria.jupiter.push.JupiterPushMessage;
import com.renlaria.jupiter.push.callback.PushMessageListener;
import com.renlevik.mobile.kingkong.Screens;
import com.renlevik.mobile.kingkong.StandIn;
import com.renlevik.mobile.kingkong.StandInApplication;
import com.renlevik.mobile.kingkong.biz.view.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cn.jpush.android.api.JPushInterface;

/** Push from the app's start: registration, a message shown as a notification, a tap opening its link. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class PushTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void registrationIdReachesTheServer() throws Exception {
        // Both the registration id and a matching bind record on the server must be present. The
        // id may be empty until registration completes.
        assertTrue(Screens.waitFor(() -> !JPushInterface.getRegistrationID(app).isEmpty() && bindFor(JPushInterface.getRegistrationID(app)) != null, 10000));
        Map<String, String> bind = bindFor(JPushInterface.getRegistrationID(app));
        // The bind request is expected to carry thirduniontype 1 and appid 1.
        assertEquals("1", bind.get("thirduniontype"));
        assertEquals("1", bind.get("appid"));
        // The upload carrying the push id must reach the server as well.
        assertTrue(Screens.waitFor(() -> !JupiterPushManager.getPushId().isEmpty() && uploadFor(JupiterPushManager.getPushId()), 10000));
    }

    @Test
    public void passthroughMessageIsShownAndItsTapOpensTheLinkThroughSplash() throws Exception {
        // The url in the extras JSON is what the tap must carry through.
        JPushInterface.deliverMessage(app, true, "msg-bg", "Sale today", "All fruit half price", "{\"url\":\"xbl://aboutus\"}");
        Notification shown = waitForNotification("Sale today");
        assertEquals("All fruit half price", shown.extras.getString(Notification.EXTRA_TEXT));

        // Sending the content intent acts as the user's tap.
        shown.contentIntent.send();
        Intent splash = waitForStarted();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertEquals("xbl://aboutus", splash.getStringExtra("extra_mainpage_step_over_url"));
        // Storage permissions are granted before the splash screen opens.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Screens.open(splash);
        Intent home = waitForStarted();
        // Splash may start other screens first, and each is skipped until one with host home
        // appears. waitForStarted fails if none comes within 5 seconds of the previous start.
        while (!"home".equals(home.getData() == null ? null : home.getData().getHost())) {
            home = waitForStarted();
        }
        assertEquals("xbl://aboutus", home.getStringExtra("extra_mainpage_step_over_url"));
    }

    @Test
    public void tappedNotificationOpensTheLinkDirectlyInTheForeground() throws Exception {
        Screens.open("xbl://debug");
        Screens.dropStarted(); // what the screen itself asked for
        JPushInterface.deliverMessage(app, true, "msg-fg", "Coupon", "A coupon waits", "{\"url\":\"https://h5.store.example/coupon.html\"}");
        waitForNotification("Coupon").contentIntent.send();
        Intent view = waitForStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // In the foreground the tap opens the web container straight away, with the https link
        // appended unencoded.
        assertEquals("xbl://web?url=https://h5.store.example/coupon.html", view.getDataString());
    }

    @Test
    public void parseMessageKeepsTitleAndContentApartAndTakesTheExtraNotificationId() throws Exception {
        final List<JupiterPushMessage> got = new ArrayList<>();
        JupiterPushManager.addListener(new PushMessageListener() {
            @Override
            public void onMessageReceived(JupiterPushMessage message) {
                got.add(message);
            }

            @Override
            public void onNotificationClicked(JupiterPushMessage message) {
            }
        });
        Intent intent = new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED);
        Bundle b = new Bundle();
        b.putString(JPushInterface.EXTRA_NOTIFICATION_TITLE, "the title");
        b.putString(JPushInterface.EXTRA_ALERT, "the content");
        // The bundle's notification id is 7, but the extras JSON gives notificationID 42, and the
        // parsed message is expected to use 42.
        b.putInt(JPushInterface.EXTRA_NOTIFICATION_ID, 7);
        b.putString(JPushInterface.EXTRA_MSG_ID, "msg-parse");
        b.putString(JPushInterface.EXTRA_EXTRA, "{\"notificationID\":\"42\",\"url\":\"xbl://home\"}");
        intent.putExtras(b);
        // Calls the receiver directly with the built intent.
        new JPushReceiver().onReceive(app, intent);
        assertTrue(Screens.waitFor(() -> !got.isEmpty(), 2000));
        JupiterPushMessage m = got.get(0);
        assertEquals("the title", m.getTitle());
        assertEquals("the content", m.getContent());
        assertEquals(42L, m.getNotificationId());
        assertEquals("xbl://home", m.getExtra().get("url"));
        // A received notification is not a passthrough message.
        assertTrue(!m.isPassthrough());
    }

    /**
     * Returns the first recorded request whose devicesbindid matches, or null.
     */
    private Map<String, String> bindFor(String registrationId) {
        for (Map<String, String> r : StandIn.server().pushIds()) {
            if (registrationId.equals(r.get("devicesbindid"))) {
                return r;
            }
        }
        return null;
    }

    /**
     * True once any recorded request carries this pushId.
     */
    private boolean uploadFor(String pushId) {
        for (Map<String, String> r : StandIn.server().pushIds()) {
            if (pushId.equals(r.get("pushId"))) {
                return true;
            }
        }
        return false;
    }

    private Notification waitForNotification(String title) throws Exception {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A one-element array lets the lambda hand the match out. The waitFor result is ignored,
        // and the null check below reports a failure with the title.
        final Notification[] found = new Notification[1];
        Screens.waitFor(() -> {
            for (Notification n : shadowOf(nm).getAllNotifications()) {
                if (title.equals(n.extras.getString(Notification.EXTRA_TITLE))) {
                    found[0] = n;
                    return true;
                }
            }
            return false;
        }, 5000);
        assertNotNull("no notification titled " + title, found[0]);
        return found[0];
    }

    private Intent waitForStarted() throws Exception {
        // A new Started for each call, so the intent returned is the one this wait catches, not an
        // earlier one.
        Screens.Started next = new Screens.Started();
        Screens.waitFor(next, 5000);
        assertNotNull("nothing was opened", next.intent);
        return next.intent;
    }
}

/*
 * Test-side device and user, shared by every UI test. Screens are opened from links or intents
 * through manifest resolution and kept in a list so that closeAll can tear them down. Account,
 * Wi-Fi and permission state are set on process-wide singletons and shadows. pass, waitFor and
 * waitStill hand control between the main looper and the app's background network threads, and
 * every asynchronous assertion depends on them. The text and toast readers report what is on
 * screen.
 */
package com.renlevik.mobile.kingkong;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.renlaria.jupiter.mapi.entity.ErrorMsg;
import com.renlevik.mobile.kingkong.base.a.DataLoadAdapter;
import com.renlevik.mobile.kingkong.base.service.AccountService;
import com.renlevik.mobile.kingkong.base.service.UserProfile;
import com.renlevik.mobile.kingkong.biz.datasource.LoginDataSource;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

/**
 * Opens the app's screens the way Android does (an xbl:// link or an intent resolved through the
 * manifest) and lets time pass while the app's network threads talk to the API stand-in; sets the
 * account and the network a test starts from (the app keeps its account in a process-wide
 * singleton), and reads what the user sees (texts, toasts).
 */
public final class Screens {

    /** A spot beside shop SH1001 (stubs/server/data.json), for the AMap stand-in's fix. */
    public static final double SH1001_LAT = 31.2305;
    public static final double SH1001_LNG = 121.4738;

    /** Shop SH1001's Wi-Fi (stubs/server/data.json macAddresses; the SSID the app looks for). */
    public static final String SHOP_WIFI_SSID = "ExampleShopWIFI";
    /**
     * Put on the device with joinWifi so the app's shop-Wi-Fi check can match it.
     */
    public static final String SH1001_WIFI_BSSID = "a4:56:02:11:22:33";

    /** Answered permission requests, so each request is answered once. */
    private static final Set<Object> answered = Collections.newSetFromMap(new IdentityHashMap<>());

    /**
     * Every controller open ever built, in opening order, so close and closeAll can finish their
     * lifecycles.
     */
    private static final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

    private Screens() {
    }

    /** No one signed in (the app's listeners, registered on the main looper, hear of it). */
    public static void signedOut() {
        // Idling first runs what is already queued on the main looper, so that work happens before
        // the logout instead of after it.
        shadowOf(Looper.getMainLooper()).idle();
        AccountService.instance().logout();
    }

    /** The app holds the given token, as after a login (the stand-in knows tk-13800000002). */
    public static void signedIn(String token) {
        shadowOf(Looper.getMainLooper()).idle();
        // Only the token is set, and the rest of the profile stays at its defaults.
        UserProfile profile = new UserProfile();
        profile.setToken(token);
        AccountService.instance().login(profile);
    }

    /**
     * Signs in through the app's own login data source against the stand-in (verification code
     * sent, then login), as the user would on the login page.
     */
    public static void signIn(String phone, String code) throws Exception {
        LoginDataSource source = new LoginDataSource();
        source.attach();
        // One-element arrays, because the anonymous callbacks can only write to effectively final
        // locals.
        final String[] failure = {null};
        final boolean[] done = {false};
        source.sendVerifyCode(phone, 0, "", new DataLoadAdapter<Object>() {
            @Override
            public void loadDataFinished(Object data) {
                // The login is sent only after the code request succeeds, so a failure at either
                // step ends the chain with its content.
                source.login(phone, code, new DataLoadAdapter() {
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
        // A timeout throws with "null" as the message, and a failure throws with the error
        // content, even if it arrived late.
        if (!waitFor(() -> done[0] || failure[0] != null, 10000) || failure[0] != null) {
            throw new IllegalStateException("sign-in failed: " + failure[0]);
        }
    }

    /** Puts the device on the given Wi-Fi network, as the active connection. */
    public static void joinWifi(String ssid, String bssid) {
        Application app = RuntimeEnvironment.getApplication();
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID(bssid);
        // Both the Wi-Fi connection info and the active network are set, so either way of asking
        // reports the same Wi-Fi link.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
    }

    /** Whether a started intent is Android's runtime permission prompt. */
    public static boolean isPermissionRequest(Intent intent) {
        return intent != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction());
    }

    /** "ACCESS_FINE_LOCATION,CAMERA" as full permission names. */
    public static Set<String> permissionNames(String list) {
        Set<String> names = new HashSet<>();
        for (String name : list.split(",")) {
            name = name.trim();
            if (!name.isEmpty()) {
                // Short names gain the android.permission. prefix and dotted names are kept whole.
                // "ACCESS_FINE_LOCATION, CAMERA" becomes two full names, and empty pieces such as
                // a trailing comma are skipped.
                names.add(name.contains(".") ? name : "android.permission." + name);
            }
        }
        return names;
    }

    /**
     * Answers the activity's last runtime permission request the way the user would on the
     * prompt: each permission is granted unless named in denied, and the result goes to the
     * activity's onRequestPermissionsResult (which hands a fragment's request on to it). Returns
     * what was answered, or null when there was no unanswered request.
     */
    public static String answerPermissions(Activity activity, Set<String> denied) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null || !answered.add(request)) {
            return null;
        }
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        String[] names = request.requestedPermissions;
        int[] results = new int[names.length];
        StringBuilder answer = new StringBuilder();
        for (int i = 0; i < names.length; i++) {
            boolean deny = denied.contains(names[i]);
            if (deny) {
                app.denyPermissions(names[i]);
            } else {
                // The shadow's grant state is changed as well, so later permission checks agree
                // with the result delivered below.
                app.grantPermissions(names[i]);
            }
            results[i] = deny ? PackageManager.PERMISSION_DENIED : PackageManager.PERMISSION_GRANTED;
            // Builds a string such as "CAMERA granted ACCESS_FINE_LOCATION denied", using each
            // name after its last dot.
            answer.append(names[i].substring(names[i].lastIndexOf('.') + 1)).append(deny ? " denied " : " granted ");
        }
        activity.onRequestPermissionsResult(request.requestCode, names, results);
        // Idling runs whatever the activity posted in reaction before the caller looks.
        shadowOf(Looper.getMainLooper()).idle();
        return answer.toString().trim();
    }

    /** Opens the screen a link such as "xbl://web?url=..." names, as a VIEW intent. */
    public static Activity open(String link) throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // Limiting the package keeps resolution to this app's own activities.
        intent.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        return open(intent);
    }

    /** The activity class the manifest resolves the intent to, or null. */
    public static String resolve(Intent intent) {
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        return info == null ? null : info.activityInfo.name;
    }

    /** Creates, starts and resumes the activity the intent resolves to; null if none does. */
    @SuppressWarnings("unchecked")
    public static Activity open(Intent intent) throws Exception {
        // An explicit component wins, and only implicit intents go through the manifest.
        String name = intent.getComponent() != null ? intent.getComponent().getClassName() : resolve(intent);
        if (name == null) {
            return null;
        }
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        // Added before setup, so even a screen whose setup throws is still torn down by closeAll.
        opened.add(controller);
        // setup runs create, start, postCreate, resume and visible, so the returned activity is
        // already on screen.
        return controller.setup().get();
    }

    /** Leaves the screen the way Android does (pause, stop, destroy). */
    public static void close(Activity activity) {
        // Iterates over a copy because matching controllers are removed inside the loop.
        for (ActivityController<? extends Activity> controller : new ArrayList<>(opened)) {
            if (controller.get() == activity) {
                controller.pause().stop().destroy();
                opened.remove(controller);
            }
        }
    }

    /**
     * Pauses, stops and destroys every activity opened so far (newest first), as leaving the app
     * would, so no screen of one test keeps listening to the app's process-wide services.
     */
    public static void closeAll() {
        for (int i = opened.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = opened.get(i);
            try {
                // Skips screens that are already destroyed, such as those closed by the app itself
                // or by close.
                if (!controller.get().isDestroyed()) {
                    controller.pause().stop().destroy();
                }
            } catch (RuntimeException e) {
                // a screen that fails to close is left as it is
            }
        }
        // Cleared even for screens whose teardown threw, so the next test starts with no screens.
        opened.clear();
    }

    /** The next activity the app asked to start, or null. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** As a condition: whether the app has asked to start an activity; the first one asked for is kept. */
    public static final class Started implements java.util.function.BooleanSupplier {
        public Intent intent;

        @Override
        public boolean getAsBoolean() {
            // Once an intent is found it is kept and no more are taken from the queue, so later
            // intents stay for the caller.
            if (intent == null) {
                intent = nextStarted();
            }
            return intent != null;
        }
    }

    /** Lets the given time pass on the main looper while background threads work. */
    public static void pass(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // Each round moves the main looper clock on by 100 ms, so delayed posts come due,
            // while the 20 ms sleep gives background threads real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // A final idle runs what became due in the last round before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets time pass until the condition holds or the time is up; returns the condition. */
    public static boolean waitFor(java.util.function.BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        // The condition is checked before each round and once more at the end, so one that already
        // holds costs no waiting.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        return condition.getAsBoolean();
    }

    /**
     * Waits until the condition holds or the time is up while background threads work, running
     * what they post to the main looper but keeping its clock still (no delayed post comes due).
     */
    public static boolean waitStill(java.util.function.BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // idle runs only what is due now and does not move the clock, so timers and delayed
            // posts never fire while waiting.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return condition.getAsBoolean();
    }

    /** Drops the screens started so far (those asked for before the step under test). */
    public static void dropStarted() {
        // Drains the queue, so the next nextStarted sees only screens started after this call.
        while (nextStarted() != null) {
            // not under test
        }
    }

    /** The text of the activity's text view with this id. */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The first text view under root showing exactly text, or null. */
    public static TextView findText(View root, String text) {
        // contentEquals compares against any CharSequence, styled text included, and finds only
        // exact matches.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            // Depth-first, so the first match in child order wins.
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Whether any toast shown so far reads the text (line breaks ignored). */
    public static boolean toasted(String text) {
        // Plain text toasts are matched first. The loop then matches custom toast views with line
        // breaks removed, which the shadow's own check does not see.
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

    /** The text of the latest toast as shown (the app's own toast view included), line breaks removed; null if none. */
    public static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        String custom = textOf(toast);
        // The custom view's text is preferred, and a toast without a TextView view falls back to
        // its plain text.
        return custom != null ? custom : ShadowToast.getTextOfLatestToast();
    }

    private static String textOf(Toast toast) {
        View view = toast.getView();
        // Null for any other kind of view, which makes toast fall back and toasted skip that
        // toast.
        return view instanceof TextView ? ((TextView) view).getText().toString().replace("\n", "") : null;
    }
}

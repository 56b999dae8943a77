/*
 * Runs under JUnit only as a driver. start reads system properties to set up location, network,
 * account and camera, then opens the launcher intent and keeps following the intents each screen
 * starts. open is the common step for every screen: it gives the screen time on the looper, or
 * feeds it camera frames, then prints and draws its view tree and any new dialog.
 * Permission-request intents are answered on the current screen instead of opened, and they do not
 * count against follow's limit. Fields carry state across screens so that a toast or dialog is
 * printed once and PNG files are numbered in the order drawn.
 */
package com.renlevik.mobile.kingkong;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.location.AMapLocationClient;
import com.renlaria.jupiter.toolbox.AppConfig2;
import com.renlevik.mobile.kingkong.base.service.AccountService;
import com.renlevik.mobile.kingkong.biz.view.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

/**
 * The README's start command (not a test): boots the app on Robolectric as Android would, with the
 * API stand-in running: KingKongApplication, then the launcher activity, following each screen the
 * app opens. For every screen reached it prints the view tree (class, id, text) and writes a PNG
 * under target/screens/. -Dstart.link=xbl://... is delivered as a VIEW intent after the home screen,
 * the way Android opens the app's links; -Dstart.seconds sets how long each screen is given.
 * Runtime permission requests are answered as a user would: granted, except those named in
 * -Dstart.deny=PERMISSION,... (e.g. ACCESS_FINE_LOCATION,ACCESS_COARSE_LOCATION). The AMap
 * stand-in gets a fix near shop SH1001 unless -Dstart.location=off (no fix) or -Damap.location=lat,lng[,city].
 * The device is on shop SH1001's Wi-Fi unless -Dstart.wifi=off (mobile data). -Dstart.token=tk-...
 * starts signed in with that token; -Dstart.phone=13800000001 [-Dstart.code=1234] signs in on the
 * app's login screen first (-Dstart.captcha=... answers the image captcha the stand-in asks some phones
 * for). "${server}" in the link stands for the stand-in's base URL. -Dstart.frame=<image file>
 * is what the camera sees: CAMERA is granted, and a screen that opens the camera is shown the image
 * (e.g. a PNG of a QR code) as its preview frames; a result it finishes with is printed.
 * -Dstart.ad=tap starts the app a second time after the home page: the splash shows the opening ad
 * the first start downloaded, and the ad is tapped (home opens, then the ad's link).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class, qualifiers = "w360dp-h640dp-xxhdpi", shadows = ShadowScriptWebView.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    private final Set<String> shown = new HashSet<>();
    /**
     * Full permission names parsed from start.deny before any screen opens; every permission
     * answer during the run consults them.
     */
    private Set<String> denied = new HashSet<>();
    /**
     * A toast is printed only when the latest text differs from this, so one toast still current
     * across several dumps appears once.
     */
    private String lastToast;
    /**
     * Identity-based, so each dialog object is dumped once; two distinct dialogs that compare
     * equal are still both dumped.
     */
    private final Set<Object> dialogs = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());
    /**
     * Shared by screen, page and dialog drawings, so the two-digit prefixes sort the files in
     * drawing order.
     */
    private int screens;
    /**
     * Path of the image the camera sees; empty means no camera frames. start sets it before the
     * first open reads it.
     */
    private String frame;

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Default 4 s per screen; every wait multiplies it by 1000 to get milliseconds.
        long seconds = Long.getLong("start.seconds", 4);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("API stand-in on 127.0.0.1:" + StandIn.server().port());
        denied = Screens.permissionNames(System.getProperty("start.deny", ""));
        if (!denied.isEmpty()) {
            System.out.println("permissions denied: " + denied);
        }
        // No fix is set only when both location permissions are denied; denying just one still
        // leaves the fix in place.
        boolean noLocation = denied.contains("android.permission.ACCESS_FINE_LOCATION")
                && denied.contains("android.permission.ACCESS_COARSE_LOCATION");
        if ("off".equals(System.getProperty("start.location")) || noLocation) {
            // Without a fix (or without the permission, which leaves the location SDK none).
            System.clearProperty(AMapLocationClient.PROPERTY_LOCATION);
            System.out.println("location: no fix");
        } else if (System.getProperty(AMapLocationClient.PROPERTY_LOCATION) == null) {
            AMapLocationClient.setTestLocation(Screens.SH1001_LAT, Screens.SH1001_LNG, "021");
            System.out.println("location: near SH1001");
        }
        if (!"off".equals(System.getProperty("start.wifi"))) {
            Screens.joinWifi(Screens.SHOP_WIFI_SSID, Screens.SH1001_WIFI_BSSID);
            System.out.println("network: shop SH1001's Wi-Fi");
        }
        String token = System.getProperty("start.token", "");
        if (!token.isEmpty()) {
            // Signed in from an earlier run: the app holds the token (the stand-in knows tk-13800000002).
            Screens.signedIn(token);
            System.out.println("account: signed in with " + token);
        }
        String phone = System.getProperty("start.phone", "");
        if (!phone.isEmpty()) {
            // Signs in on the app's login screen against the stand-in (13800000001 has code 1234).
            signIn(phone, System.getProperty("start.code", "1234"), seconds);
        }
        frame = System.getProperty("start.frame", "");
        if (!frame.isEmpty() && !denied.contains(android.Manifest.permission.CAMERA)) {
            shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA);
            System.out.println("camera: sees " + frame);
        }
        // The launcher screen starts the next one itself, and follow walks that chain until no
        // further screen starts.
        Activity current = open(launcher, seconds);
        current = follow(app, current, seconds);
        if ("tap".equals(System.getProperty("start.ad"))) {
            // A second start: the splash shows the ad the first one downloaded, and the ad is tapped.
            current = follow(app, tapAd(launcher), seconds);
        }
        // "${server}" in the link stands for the stand-in's base URL (its port is chosen at start).
        String link = System.getProperty("start.link", "").replace("${server}", StandIn.server().baseUrl());
        // The link is delivered only after the launcher chain settles, and its own chain is
        // followed. The result is not kept because nothing uses it afterwards.
        if (!link.isEmpty()) {
            Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            view.setPackage(app.getPackageName());
            current = open(view, seconds);
            follow(app, current, seconds);
        }
        // The counts and fields come from requests the server recorded during the whole run, login
        // and any second start included.
        System.out.println("stand-in: device uuid " + AppConfig2.getAppKey() + " (getrealuuid asked "
                + StandIn.server().requests("getrealuuid.xbl").size() + "x)");
        for (java.util.Map<String, String> push : StandIn.server().requests("uploadpushid.xbl")) {
            System.out.println("stand-in: uploadpushid pushId=" + push.get("pushId"));
        }
        for (java.util.Map<String, String> page : StandIn.server().requests("firstpage.xbl")) {
            System.out.println("stand-in: firstpage storeid=" + page.get("storeid") + " biztype=" + page.get("biztype")
                    + " userlat=" + page.get("userlat") + " userlng=" + page.get("userlng"));
        }
    }

    /**
     * Signs in on the login screen (xbl://login) as a user would: the phone, "get code", the image
     * captcha when the stand-in asks for one (-Dstart.captcha, as read off the drawn screen), the code.
     */
    private void signIn(String phone, String code, long seconds) throws Exception {
        System.out.println("== xbl://login (sign-in as " + phone + ")");
        // Screens.open is used directly, so the login screen gets no timed pass and no dump until
        // the steps below.
        Activity login = Screens.open("xbl://login");
        ((EditText) login.findViewById(R.id.account_et)).setText(phone);
        login.findViewById(R.id.code_btn).performClick();
        // Time passes so the answer to "get code" arrives before the captcha panel is checked.
        Screens.pass(seconds * 1000);
        View captcha = login.findViewById(R.id.ll_verify_image);
        // The panel counts as shown only when it is visible and not shifted sideways (translation
        // 0).
        if (captcha.getVisibility() == View.VISIBLE && captcha.getTranslationX() == 0f) {
            dump(login);
            ((EditText) login.findViewById(R.id.et_code_img)).setText(System.getProperty("start.captcha", ""));
            login.findViewById(R.id.tv_confirm).performClick();
            Screens.pass(seconds * 1000);
        }
        ((EditText) login.findViewById(R.id.code_et)).setText(code);
        Screens.waitFor(login::isFinishing, seconds * 1000);
        dump(login);
        // The login leaves its progress dialog up; Android removes a finished screen's windows with it.
        android.app.Dialog left = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Only a finished login has its dialog dismissed; a login still open keeps it.
        if (login.isFinishing() && left != null) {
            left.dismiss();
        }
        System.out.println("account: " + (AccountService.instance().isLogin() ? "signed in as " + phone : "not signed in"));
    }

    /** Starts the splash again and taps its ad once it shows (before the splash goes home by itself). */
    private Activity tapAd(Intent launcher) throws Exception {
        System.out.println("== " + launcher + " (second start)");
        SplashActivity splash = (SplashActivity) Screens.open(launcher);
        // The ad is chosen after 1 s; while its file loads the clock stands still (home comes 3 s after the choice).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Waits up to 5 s for the ad image to get a drawable. The splash is returned either way,
        // so follow picks up whatever it starts next.
        if (!Screens.waitStill(() -> splash.adImage.getDrawable() != null, 5000)) {
            System.out.println("   no ad shown");
            return splash;
        }
        dump(splash);
        System.out.println("   tapped: the ad");
        splash.adImage.performClick();
        return splash;
    }

    /** Opens each activity the current one starts, until none is started. */
    private Activity follow(Application app, Activity current, long seconds) throws Exception {
        // At most 10 screens are opened per call; i-- keeps permission answers from using up that
        // count.
        for (int i = 0; i < 10; i++) {
            Intent next = Screens.nextStarted();
            if (next == null) {
                break;
            }
            // A permission request is answered on the current screen instead of being opened as
            // one.
            if (Screens.isPermissionRequest(next)) {
                answer(current, seconds);
                i--;
                continue;
            }
            current = open(next, seconds);
        }
        return current;
    }

    private Activity open(Intent intent, long seconds) throws Exception {
        System.out.println("== " + intent);
        Activity activity = Screens.open(intent);
        // Screens.open gives null when no activity is opened for the intent; that null becomes
        // follow's current screen.
        if (activity == null) {
            System.out.println("   no screen for it");
            return null;
        }
        // The camera path is taken only when a frame is given, a preview SurfaceView is shown, and
        // within 1 s the surfaces exist and the camera opens. Otherwise the screen simply gets its
        // time.
        if (!frame.isEmpty() && preview(activity.getWindow().getDecorView()) && Screens.waitFor(() -> {
            CameraFrames.createSurfaces(activity.getWindow().getDecorView());
            return CameraFrames.openCamera() != null;
        }, 1000)) {
            // The camera is open: it sees the image file until the screen finishes or the time is up.
            System.out.println("   camera shown " + frame);
            CameraFrames.show(activity, CameraFrames.image(new File(frame)), activity::isFinishing, seconds * 1000);
            Intent data = shadowOf(activity).getResultIntent();
            // A result is printed only for a finished screen with data or a code other than
            // RESULT_CANCELED; backing out with no data prints nothing.
            if (activity.isFinishing() && (data != null || shadowOf(activity).getResultCode() != Activity.RESULT_CANCELED)) {
                System.out.println("   scanned: result " + shadowOf(activity).getResultCode()
                        + (data != null ? " code=" + data.getStringExtra("code") : ""));
            }
        } else {
            Screens.pass(seconds * 1000);
        }
        dump(activity);
        dumpDialog();
        return activity;
    }

    /** Whether the screen shows a camera preview (a SurfaceView that plays no video). */
    private static boolean preview(View view) {
        // VideoView is excluded because it is also a SurfaceView; isShown requires the view and
        // all its ancestors to be visible.
        if (view instanceof android.view.SurfaceView && !(view instanceof android.widget.VideoView) && view.isShown()) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (preview(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A dialog the app put up over the screen (a popup) gets its own tree and PNG. */
    private void dumpDialog() throws Exception {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // add returns false for a dialog already dumped, so the same latest dialog is not repeated
        // on every later screen.
        if (dialog != null && dialog.isShowing() && dialogs.add(dialog)) {
            System.out.println("== dialog " + dialog.getClass().getSimpleName());
            StringBuilder out = new StringBuilder();
            tree(dialog.getWindow().getDecorView(), 0, out);
            System.out.print(out);
            draw(dialog.getWindow().getDecorView(), dialog.getClass().getSimpleName());
        }
    }

    /** Answers the activity's last permission request, as the user would, then lets time pass. */
    private void answer(Activity activity, long seconds) throws Exception {
        // A null answer skips both the wait and the dump.
        String answer = Screens.answerPermissions(activity, denied);
        System.out.println("== permission request: " + answer);
        if (answer != null) {
            Screens.pass(seconds * 1000);
            // The screen may finish in response to the answer, for example after a denial; a
            // finishing screen is not dumped.
            if (!activity.isFinishing()) {
                dump(activity);
            }
        }
    }

    private void dump(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        StringBuilder out = new StringBuilder();
        String toast = org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.equals(lastToast)) {
            out.append("   toast: ").append(toast).append('\n');
            lastToast = toast;
        }
        tree(root, 0, out);
        System.out.print(out);
        draw(root, activity.getClass().getSimpleName());
    }

    /** Lays the view out on a 1080x1920 screen and writes it (and a scrolling page whole) as PNG. */
    private void draw(View root, String name) throws Exception {
        // 1080x1920 px is 360x640 dp at xxhdpi (3x), matching the qualifiers in @Config.
        int w = 1080, h = 1920;
        // Measured and laid out again on every call, so the drawing matches these bounds whatever
        // size the window had.
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // For example, the third drawing, of SplashActivity, becomes 03-SplashActivity.png; its
        // page image reuses the same number.
        File png = new File(dir, String.format("%02d-%s.png", ++screens, name));
        try (FileOutputStream stream = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("   screen: " + png.getPath());
        // A scrolling page also gets its whole content drawn, top to bottom.
        View content = scrollContent(root);
        // Only content taller than 960 px, half the screen, gets a page image, whose height is
        // capped at 8000 px.
        if (content != null && content.getHeight() > h / 2) {
            Bitmap page = Bitmap.createBitmap(w, Math.min(content.getHeight(), 8000), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(page);
            // A light grey background is painted first, so transparent content still draws on a
            // solid page.
            canvas.drawColor(0xFFF5F5F5);
            content.draw(canvas);
            File full = new File(dir, String.format("%02d-%s-page.png", screens, name));
            try (FileOutputStream stream = new FileOutputStream(full)) {
                page.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            System.out.println("   page: " + full.getPath());
        }
    }

    /** The child of the first shown ScrollView, or null. */
    private static View scrollContent(View view) {
        // Hidden subtrees are skipped, so a ScrollView that is not visible is never chosen.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof android.widget.ScrollView && ((ViewGroup) view).getChildCount() > 0) {
            return ((ViewGroup) view).getChildAt(0);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = scrollContent(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void tree(View view, int depth, StringBuilder out) {
        // GONE views and their children are left out, while INVISIBLE ones are printed with a
        // mark.
        if (view.getVisibility() == View.GONE) {
            return;
        }
        for (int i = 0; i < depth; i++) {
            out.append("  ");
        }
        out.append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                // An id without a resource entry name throws here; the view is then printed with
                // no id.
                out.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (Exception ignored) {
                // a generated id
            }
        }
        // Each line reads like: two spaces per depth, class name, " #" and the id name, then
        // quoted text when there is any.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" \"").append(((TextView) view).getText()).append('"');
        }
        if (view.getVisibility() == View.INVISIBLE) {
            out.append(" (invisible)");
        }
        out.append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                tree(group.getChildAt(i), depth + 1, out);
            }
        }
    }
}

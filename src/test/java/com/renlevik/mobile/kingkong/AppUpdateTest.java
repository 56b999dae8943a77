package com.renlevik.mobile.kingkong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;
import android.widget.VideoView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renlaria.jupiter.butterfly.Butterfly;
import com.renlaria.jupiter.toolbox.crypto.DigestUtils;
import com.renlevik.mobile.kingkong.base.JupiterBaseActivity;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.KingKongConfigModel;
import com.renlevik.mobile.kingkong.biz.view.dialog.AppUpdateDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.concurrent.atomic.AtomicReference;

import apistub.ApiServer;

/** The app update (dialog, Butterfly download, MD5 check, install) and the video cache. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class AppUpdateTest {

    /**
     * Path of the served apk, used both as the download URL and as the key for the server's copy
     * of the bytes.
     */
    private static final String APK = "/download/kingkong-2.1.0.apk";

    /** Runs the download services the app asked Android to start, as Android would; false if none. */
    static boolean runStartedButterfly() {
        boolean ran = false;
        Intent service;
        // Drains the whole queue, so a second pass in the same test only reports downloads started
        // after the first pass.
        while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            assertEquals(Butterfly.class.getName(), service.getComponent().getClassName());
            // The same intent the app sent is handed to the service, with start id 1, the way the
            // system would deliver it.
            Robolectric.buildIntentService(Butterfly.class, service).create().startCommand(0, 1);
            ran = true;
        }
        return ran;
    }

    /** The next started activity that views an apk, or null once the started activities run out. */
    static Intent nextInstall() {
        Intent i;
        // Intents that are not an apk view are consumed and dropped here, so callers cannot look
        // at them afterwards.
        while ((i = Screens.nextStarted()) != null) {
            if ("application/vnd.android.package-archive".equals(i.getType())) {
                return i;
            }
        }
        return null;
    }

    @Test
    public void newerVersionShowsTheDialogAndConfirmingDownloadsChecksAndInstalls() throws Exception {
        ApiServer server = StandIn.server();
        // Granted before the home screen opens, so the confirm click below leads straight to a
        // download with no permission prompt to answer.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Screens.open("xbl://home");
        assertTrue("no update dialog", Screens.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AppUpdateDialog, 10000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("发现新版本 2.1.0", ((TextView) dialog.findViewById(R.id.text_title)).getText().toString());

        // The OK click must both close the dialog and queue a download service, and the next two
        // assertions check each effect.
        dialog.findViewById(R.id.btn_ok).performClick();
        assertFalse(dialog.isShowing());
        assertTrue("no download started", runStartedButterfly());
        // The holder keeps the first install intent found, because each poll consumes intents and
        // a later poll may find none.
        AtomicReference<Intent> install = new AtomicReference<>();
        assertTrue("no install", Screens.waitFor(() -> {
            Intent i = nextInstall();
            if (i != null) {
                install.set(i);
            }
            return install.get() != null;
        }, 10000));
        // The installer gets a content URI, which it can only read through the read grant flag
        // checked next.
        assertEquals("content", install.get().getData().getScheme());
        assertTrue((install.get().getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        File apk = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "xbl.apk");
        assertTrue(java.util.Arrays.equals(server.file(APK), Files.readAllBytes(apk.toPath())));
    }

    @Test
    public void wrongMd5TakesTheFailurePath() throws Exception {
        ApiServer server = StandIn.server();
        Activity activity = Screens.open("xbl://home");
        KingKongConfigModel config = JSON.parseObject(server.data().getJSONObject("appConfig").toJSONString(), KingKongConfigModel.class);
        config.url = server.baseUrl() + APK;
        // A well-formed 32-hex-digit digest that the served file does not have, so the check after
        // the download fails, the failure toast appears and no install intent follows.
        config.md5 = "0123456789abcdef0123456789abcdef";
        ((JupiterBaseActivity) activity).downloadApk(config);
        assertTrue(runStartedButterfly());

        assertTrue(Screens.waitFor(() -> "下载失败".equals(Screens.toast()), 10000));
        assertEquals(null, nextInstall());
    }

    @Test
    public void versionRules() throws Exception {
        // the installed build is version code 1 (manifest)
        KingKongConfigModel config = JSON.parseObject("{\"latestVersion\":2,\"forceUpdate\":true,\"versionRange\":[{\"from\":1,\"to\":1}]}",
                KingKongConfigModel.class);
        // Installed code 1 against latest 2 shows the dialog. The second call returns false
        // because that version has now been shown.
        assertTrue(config.isNeedToShowUpdateDialog());
        assertFalse("shown once per version", config.isNeedToShowUpdateDialog());
        config.latestVersion = 3;
        // Raising latest to 3 is a version not yet shown, so the dialog returns. At 1 the build is
        // already current, so there is no dialog and isLatestVersion holds.
        assertTrue(config.isNeedToShowUpdateDialog());
        config.latestVersion = 1;
        assertFalse(config.isNeedToShowUpdateDialog());
        assertTrue(config.isLatestVersion());

        // Forcing needs both forceUpdate and the installed code inside a range. [1,1] holds 1,
        // [2,9] does not, and [0,9] holds it but forceUpdate is false.
        assertTrue(config.isNeedToForceUpdate());
        config.versionRange.get(0).from = 2;
        config.versionRange.get(0).to = 9;
        assertFalse("outside the range", config.isNeedToForceUpdate());
        config.versionRange.get(0).from = 0;
        config.forceUpdate = false;
        assertFalse(config.isNeedToForceUpdate());
    }

    @Test
    public void md5OfFileKeepsLeadingZeros() throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "z.bin");
        for (int i = 0; ; i++) {
            byte[] body = ("body-" + i).getBytes(StandardCharsets.UTF_8);
            byte[] d = MessageDigest.getInstance("MD5").digest(body);
            // Searches for a body whose digest starts with a zero byte, so the expected hex starts
            // with "00". A conversion that drops leading zeros would yield fewer than 32
            // characters and fail the comparison.
            if (d[0] == 0) {
                Files.write(f.toPath(), body);
                StringBuilder hex = new StringBuilder();
                for (byte b : d) {
                    hex.append(String.format("%02x", b));
                }
                assertEquals(hex.toString(), DigestUtils.md5OfFile(f));
                return;
            }
        }
    }

    @Test
    public void homeVideoIsCachedOnceAndReused() throws Exception {
        ApiServer server = StandIn.server();
        JSONObject video = server.data().getJSONArray("videos").getJSONObject(0);
        String url = video.getString("videoUrl");
        // A URL of this test's own, so no cache file or pending download of another test counts.
        String own = "/media/video-1.mp4?t=" + System.nanoTime();
        video.put("videoUrl", "${server}" + own);
        try {
            VideoView first = Screens.open("xbl://home").findViewById(R.id.video_view);
            boolean[] ran = {false};
            // The flag stays true once any download has run, since later polls find an empty
            // service queue and return false.
            assertTrue("no video download", Screens.waitFor(() -> ran[0] |= runStartedButterfly(), 10000));
            assertTrue(Screens.waitFor(() -> shadowOf(first).getVideoURIString() != null, 10000));
            File cached = new File(Uri.parse(shadowOf(first).getVideoURIString()).getPath());
            assertEquals("stand-in video body", new String(Files.readAllBytes(cached.toPath()), StandardCharsets.UTF_8));

            // The second home start plays the cached file without downloading it again.
            VideoView second = Screens.open("xbl://home").findViewById(R.id.video_view);
            assertTrue(Screens.waitFor(() -> shadowOf(second).getVideoURIString() != null, 10000));
            assertEquals(Uri.fromFile(cached).toString(), shadowOf(second).getVideoURIString());
            assertFalse("no second download", runStartedButterfly());
            // Exactly one request for this test's unique URL proves that the second start read the
            // cache.
            assertEquals(1, java.util.Collections.frequency(server.downloads(), own));
        } finally {
            video.put("videoUrl", url);
        }
    }
}

package com.renlevik.mobile.kingkong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.renlaria.jupiter.butterfly.Butterfly;
import com.renlaria.jupiter.toolbox.crypto.DigestUtils;
import com.renlevik.mobile.kingkong.base.JupiterBaseActivity;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.KingKongConfigModel;
import com.renlevik.mobile.kingkong.biz.util.VideoCacheManager;
import com.renlevik.mobile.kingkong.biz.view.dialog.AppUpdateDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.concurrent.atomic.AtomicReference;

import apistub.ApiServer;

/** Issue 14: the app update (dialog, Butterfly download, MD5 check, install) and the video cache. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class AppUpdateTest {

    private static final String APK = "/download/kingkong-2.1.0.apk";

    /** Runs the download service the app asked Android to start, as Android would. */
    static boolean runStartedButterfly() {
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (service == null) {
            return false;
        }
        assertEquals(Butterfly.class.getName(), service.getComponent().getClassName());
        Robolectric.buildIntentService(Butterfly.class, service).create().startCommand(0, 1);
        return true;
    }

    /** The next started activity that views an apk, or null once the started activities run out. */
    static Intent nextInstall() {
        Intent i;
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
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Screens.open("xbl://home");
        assertTrue("no update dialog", Screens.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AppUpdateDialog, 10000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("发现新版本 2.1.0", ((TextView) dialog.findViewById(R.id.text_title)).getText().toString());

        dialog.findViewById(R.id.btn_ok).performClick();
        assertFalse(dialog.isShowing());
        assertTrue("no download started", runStartedButterfly());
        AtomicReference<Intent> install = new AtomicReference<>();
        assertTrue("no install", Screens.waitFor(() -> {
            Intent i = nextInstall();
            if (i != null) {
                install.set(i);
            }
            return install.get() != null;
        }, 10000));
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
        config.md5 = "0123456789abcdef0123456789abcdef";
        ((JupiterBaseActivity) activity).downloadApk(config);
        assertTrue(runStartedButterfly());

        assertTrue(Screens.waitFor(() -> "下载失败".equals(toastText()), 10000));
        assertEquals(null, nextInstall());
    }

    /** The text of the app's latest toast (its own view). */
    static String toastText() {
        android.widget.Toast toast = ShadowToast.getLatestToast();
        if (toast == null || toast.getView() == null) {
            return null;
        }
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        toast.getView().findViewsWithText(found, "下载失败", View.FIND_VIEWS_WITH_TEXT);
        return found.isEmpty() ? null : ((TextView) found.get(0)).getText().toString();
    }

    @Test
    public void versionRules() throws Exception {
        // the installed build is version code 1 (manifest)
        KingKongConfigModel config = JSON.parseObject("{\"latestVersion\":2,\"forceUpdate\":true,\"versionRange\":[{\"from\":1,\"to\":1}]}",
                KingKongConfigModel.class);
        assertTrue(config.isNeedToShowUpdateDialog());
        assertFalse("shown once per version", config.isNeedToShowUpdateDialog());
        config.latestVersion = 3;
        assertTrue(config.isNeedToShowUpdateDialog());
        config.latestVersion = 1;
        assertFalse(config.isNeedToShowUpdateDialog());
        assertTrue(config.isLatestVersion());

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
    public void videoIsCachedOnceAndReused() throws Exception {
        ApiServer server = StandIn.server();
        String url = server.baseUrl() + "/media/video-1.mp4?t=" + System.nanoTime();
        AtomicReference<File> got = new AtomicReference<>();
        VideoCacheManager.VideoCacheListener listener = new VideoCacheManager.VideoCacheListener() {
            @Override
            public void onSuccessful(File file) {
                got.set(file);
            }

            @Override
            public void onFail() {
            }
        };
        VideoCacheManager.getInstance().loadVideo(url, listener);
        assertTrue(runStartedButterfly());
        assertTrue(Screens.waitFor(() -> got.get() != null, 10000));
        assertEquals("stand-in video body", new String(Files.readAllBytes(got.get().toPath()), StandardCharsets.UTF_8));

        File first = got.getAndSet(null);
        VideoCacheManager.getInstance().loadVideo(url, listener);
        assertEquals(first, got.get());
        assertFalse("no second download", runStartedButterfly());
        assertNotNull(first);
    }
}

package com.renlevik.mobile.kingkong.hybrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.renlevik.mobile.kingkong.CameraFrames;
import com.renlevik.mobile.kingkong.Screens;
import com.renlevik.mobile.kingkong.StandInApplication;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A page's scanQRCode call: the scanner opens over the page and the page gets the code read. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class PageScanTest {

    @Test
    public void scanQRCodeAnswersThePageWithTheDecodedText() throws Exception {
        // Camera permission is granted before the call, so the scan path does not depend on a
        // permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        WebPage page = WebPage.open("/app/app-store-h5/activity.html");
        assertTrue(page.navigate("scanQRCode", "{}", 21));
        Intent request = Screens.nextStarted();
        assertEquals("xbl://codescan", request.getDataString());

        // The scanner is opened from a copy, so request stays as started for receiveResult, which
        // matches the result to it.
        Activity scanner = Screens.open(new Intent(request));
        // The assertion requires the scanner to finish within 10000 ms of being shown frames.
        assertTrue(CameraFrames.show(scanner, CameraFrames.qr("CODE-4711"), scanner::isFinishing, 10000));
        // The result comes back by hand because the scanner and the page are separate activities
        // in the test.
        shadowOf(page.activity).receiveResult(request, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        page.drain();

        JSONObject reply = page.reply(21);
        assertEquals("success", reply.getString("status"));
        assertEquals("CODE-4711", reply.getJSONObject("args").getString("content"));
    }
}

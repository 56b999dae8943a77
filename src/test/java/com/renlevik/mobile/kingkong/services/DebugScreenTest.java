/*
 * Covers the debug screen's mock-server registration. The register button starts the code scanner
 * for a result, and the scanned URL of a second ApiServer is passed back to the screen. From then
 * on MockConfig points at that server, so a push-id upload reaches it and not the StandIn server.
 * The second test checks the scanner's behaviour with the camera denied. backToTheStandIn restores
 * MockConfig after every test, because its saved settings would otherwise send later tests'
 * requests to a stopped server.
 */
package com.renlevik.mobile.kingkong.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.renlaria.jupiter.codescan.activity.CodeScanActivity;
import com.renlaria.jupiter.push.JupiterPushManager;
import com.renlevik.jupiter.debug.DebugActivity;
import com.renlevik.jupiter.debug.MockConfig;
import com.renlevik.jupiter.debug.Resources;
import com.renlevik.mobile.kingkong.CameraFrames;
import com.renlevik.mobile.kingkong.Screens;
import com.renlevik.mobile.kingkong.StandIn;
import com.renlevik.mobile.kingkong.StandInApplication;
import com.renlevik.mobile.kingkong.biz.datasource.PushRegisterDataSource;

import apistub.ApiServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Collections;

/** The debug screen registers a mock server by scanning its QR code; the app's requests then go to it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class DebugScreenTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set only by the first test and null otherwise, so the cleanup checks it before stopping.
     */
    private ApiServer other;

    @Test
    public void scannedMockServerReceivesTheRequestsAfterwards() throws Exception {
        other = ApiServer.start(0);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("xbl://debug")).setPackage(app.getPackageName());
        assertEquals(DebugActivity.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        ActivityController<DebugActivity> controller = Robolectric.buildActivity(DebugActivity.class, link).setup();
        DebugActivity debug = controller.get();
        TextView server = debug.findViewById(Resources.IdRes.mock_server_text);
        assertEquals(StandIn.server().host(), server.getText().toString());

        debug.findViewById(Resources.IdRes.btn_register).performClick();
        // The register click asks for a result, so the scanner's intent comes from the queue of
        // activities started for a result.
        Intent scanIntent = shadowOf(debug).getNextStartedActivityForResult().intent;
        assertEquals(CodeScanActivity.class.getName(), scanIntent.getComponent().getClassName());
        // Granted before the scanner opens so it can start its camera.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Activity scan = Screens.open(scanIntent);
        assertTrue(CameraFrames.show(scan, CameraFrames.qr(other.baseUrl() + "/mock/register"), scan::isFinishing, 10000));
        // The scanner's result code and intent are handed back to the debug screen as its activity
        // result.
        shadowOf(debug).receiveResult(scanIntent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());

        // The label changes once the screen has taken in the scanned server.
        assertTrue(Screens.waitFor(() -> other.host().equals(server.getText().toString()), 5000));
        // Pausing the screen comes before reading MockConfig.mockServer, which is then expected to
        // hold the scanned host.
        controller.pause();
        assertEquals(other.host(), MockConfig.getInstance().mockServer);

        // A push id must exist before an upload can name it.
        assertTrue(Screens.waitFor(() -> !JupiterPushManager.getPushId().isEmpty(), 10000));
        // Counts the StandIn server's uploads so far, to show the new upload adds none there.
        int before = StandIn.server().requests("uploadpushid.xbl").size();
        PushRegisterDataSource.registerPushToken("");
        assertTrue(Screens.waitFor(() -> !other.requests("uploadpushid.xbl").isEmpty(), 5000));
        // The scanned server receives the upload with the app's push id.
        assertEquals(JupiterPushManager.getPushId(), other.requests("uploadpushid.xbl").get(0).get("pushId"));
        assertEquals(before, StandIn.server().requests("uploadpushid.xbl").size());
    }

    /** Denied, the debug screen's scanner stays idle with a toast when it comes back, asking no more. */
    @Test
    public void deniedCameraLeavesTheScannerIdleWithAToast() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("xbl://debug")).setPackage(app.getPackageName());
        DebugActivity debug = Robolectric.buildActivity(DebugActivity.class, link).setup().get();
        debug.findViewById(Resources.IdRes.btn_register).performClick();
        // Denied after the click but before the scanner is built, so the scanner's own request
        // meets a denial.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        ActivityController<CodeScanActivity> scan = Robolectric.buildActivity(CodeScanActivity.class,
                shadowOf(debug).getNextStartedActivityForResult().intent).setup();
        // Answering the scanner's request returns the string given for the denial.
        assertEquals("CAMERA denied", Screens.answerPermissions(scan.get(), Collections.singleton(Manifest.permission.CAMERA)));
        // Coming back to the foreground brings the toast rather than a new request.
        scan.pause().resume();
        assertEquals("请前往设置中为应用开启摄像头权限.", Screens.toast());
        // No further request is pending, so answering with nothing returns null.
        assertNull(Screens.answerPermissions(scan.get(), Collections.<String>emptySet()));
    }

    @After
    public void backToTheStandIn() {
        // MockConfig is saved, so without this reset the second server's host would stay in use
        // after the test.
        MockConfig.getInstance().mockServer = StandIn.server().host();
        MockConfig.getInstance().mockEnabled = true;
        MockConfig.getInstance().save();
        if (other != null) {
            other.stop();
        }
    }
}

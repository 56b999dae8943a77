package com.renlevik.mobile.kingkong.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.renlaria.jupiter.codescan.ScanResult;
import com.renlaria.jupiter.codescan.encoding.EncodingHandler;
import com.renlevik.mobile.kingkong.CameraFrames;
import com.renlevik.mobile.kingkong.Screens;
import com.renlevik.mobile.kingkong.StandInApplication;
import com.renlevik.mobile.kingkong.biz.config.AppUrls;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class ScanCodeTest {

    private final Screens.Started started = new Screens.Started();

    @Before
    public void grant() {
        // Only the camera is needed. The denial test takes it back first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    private String scanned(CameraFrames.Picture picture) throws Exception {
        Activity scan = Screens.open("xbl://codescan");
        // The scanner finishing is the signal, so a picture it cannot read fails the test after 10
        // seconds.
        assertTrue(CameraFrames.show(scan, picture, scan::isFinishing, 10000));
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        return shadowOf(scan).getResultIntent().getStringExtra("code");
    }

    /** The pay code screen draws both codes at these sizes (1080 px screen); a till reads them back. */
    @Test
    public void payCodeBitmapsScanBackToTheirText() throws Exception {
        String payCode = "286512349876543210";
        // Both codes are drawn by EncodingHandler at the given widths and heights, then read back
        // from the bitmap by the scanner.
        assertEquals(payCode, scanned(CameraFrames.image(
                EncodingHandler.createCode(payCode, ScanResult.BarcodeFormat.CODE_128, 930, 210))));
        assertEquals(payCode, scanned(CameraFrames.image(EncodingHandler.createQRCode(payCode, 405, 405))));
    }

    /** Denied, the screen says where to turn the camera on; granted later, the answer alone starts scanning. */
    @Test
    public void deniedCameraToastsAndALaterGrantStartsScanning() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        Activity scan = Screens.open("xbl://codescan");
        // The camera stays denied here, so this answer leads to the toast checked next.
        Screens.answerPermissions(scan, Collections.singleton(Manifest.permission.CAMERA));
        assertEquals("请前往设置中为应用开启摄像头权限.", Screens.toast());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Reuses the code of the scanner's last request, so the activity takes the grant as the
        // answer to that request and no new open is needed.
        scan.onRequestPermissionsResult(shadowOf(scan).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(CameraFrames.show(scan, CameraFrames.qr("6901234567892"), scan::isFinishing, 10000));
        assertEquals("6901234567892", shadowOf(scan).getResultIntent().getStringExtra("code"));
    }

    /** A page asking for autoRedirect gets http codes opened in the web container, others back as 50001. */
    @Test
    public void autoRedirectOpensHttpCodesAndHandsBackOthers() throws Exception {
        Intent ask = new Intent(Intent.ACTION_VIEW, Uri.parse("xbl://codescan")).putExtra("autoRedirect", true)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Each open gets its own copy of ask, which carries autoRedirect true.
        Activity scan = Screens.open(new Intent(ask));
        assertTrue(CameraFrames.show(scan, CameraFrames.qr("https://www.example.com/a?b=1&c=2"), scan::isFinishing, 10000));
        // The http code is not handed back as a result; it is opened in the web container instead.
        Intent web = Screens.nextStarted();
        assertEquals("web", web.getData().getHost());
        assertEquals("https://www.example.com/a?b=1&c=2", web.getData().getQueryParameter("url"));

        scan = Screens.open(new Intent(ask));
        assertTrue(CameraFrames.show(scan, CameraFrames.qr("6901234567892"), scan::isFinishing, 10000));
        // A code that is not http finishes the scanner with result code 50001 and the code extra.
        assertEquals(50001, shadowOf(scan).getResultCode());
        assertEquals("6901234567892", shadowOf(scan).getResultIntent().getStringExtra("code"));
    }

    @Test
    public void shareScanOpensTheShareConfirmation() throws Exception {
        Activity scan = Screens.open("xbl://shareservice");
        assertTrue(CameraFrames.show(scan, CameraFrames.qr("SHARE-77&x=1"), started, 10000));
        assertEquals("web", started.intent.getData().getHost());
        // The code contains &, so it is Uri-encoded inside the confirmation URL before that URL is
        // itself encoded as the url parameter. Using startsWith leaves the shopid value after it
        // unchecked.
        assertTrue(started.intent.getDataString(), started.intent.getDataString().startsWith(
                "xbl://web?url=" + Uri.encode(AppUrls.shareConfirmUrl + "code=" + Uri.encode("SHARE-77&x=1") + "&shopid=")));
    }
}

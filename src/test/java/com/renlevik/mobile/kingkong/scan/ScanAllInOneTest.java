/*
 * Checks what the all-in-one scanner does with each kind of QR code shown to its camera through
 * CameraFrames: shop, commodity and category codes under /qr/s/, plain http links, unrecognised
 * text and a denied camera. Each test starts from the camera and location permissions granted in
 * grant. Most tests wait on the shared started condition, whose intent field then holds the screen
 * the scanner opened.
 */
package com.renlevik.mobile.kingkong.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.ViewGroup;

import com.renlevik.mobile.kingkong.CameraFrames;
import com.renlevik.mobile.kingkong.R;
import com.renlevik.mobile.kingkong.Screens;
import com.renlevik.mobile.kingkong.StandInApplication;
import com.renlevik.mobile.kingkong.biz.shop.LocationShopSource;
import com.renlevik.mobile.kingkong.biz.view.dialog.ShopLocationDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class ScanAllInOneTest {

    /**
     * Passed as the condition that CameraFrames.show and Screens.waitFor wait on. Once the
     * condition is met, its intent is the started screen's intent.
     */
    private final Screens.Started started = new Screens.Started();

    @Before
    public void grant() {
        // Granted before every test so the scanner can start its camera at once. The permission
        // test takes the camera back.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private Activity scan(String text) throws Exception {
        Activity scanner = Screens.open("xbl://scanallinone");
        // Fails unless the frame leads to a started screen within 15 seconds.
        assertTrue(CameraFrames.show(scanner, CameraFrames.qr(text), started, 15000));
        return scanner;
    }

    @Test
    public void shopCodeSelectsTheShopAndOpensShopping() throws Exception {
        Activity scanner = scan("https://qr.example/qr/s/SH1001");
        assertEquals(Uri.parse("xbl://onlineshopping?type=2"), started.intent.getData());
        // The shop id is the number after SH in the code, here 1001, and the scan stores it as the
        // current shop.
        assertEquals(1001, LocationShopSource.getInstance().shopInfo.shopid);
        assertTrue(scanner.isFinishing());
    }

    @Test
    public void commodityCodeOpensTheCommodity() throws Exception {
        scan("https://qr.example/qr/s/SH1001/i/6901234567892");
        assertEquals(Uri.parse("xbl://onlineshopping?type=2"), started.intent.getData());
        // The segment after /i/ becomes the commodityCode extra, while the screen opened stays the
        // same shopping link.
        assertEquals("6901234567892", started.intent.getStringExtra("commodityCode"));
    }

    @Test
    public void categoryCodeThatIsNotANumberIsRefused() throws Exception {
        Activity scanner = Screens.open("xbl://scanallinone");
        // Here the wait ends on the toast rather than on a start, because X1 is not a number and
        // nothing opens.
        assertTrue(CameraFrames.show(scanner, CameraFrames.qr("https://qr.example/qr/s/SH1001/c/X1"),
                () -> Screens.toasted("解码失败"), 15000));
        assertFalse(scanner.isFinishing());
    }

    @Test
    public void httpCodeOpensTheWebContainer() throws Exception {
        scan("https://www.example.com/promo?a=1&b=2");
        assertEquals("web", started.intent.getData().getHost());
        // The scanned URL, query included, travels unchanged as the url parameter.
        assertEquals("https://www.example.com/promo?a=1&b=2", started.intent.getData().getQueryParameter("url"));
    }

    @Test
    public void unknownCodeAsksWhereTheUserIs() throws Exception {
        Activity scanner = Screens.open("xbl://scanallinone");
        assertTrue(CameraFrames.show(scanner, CameraFrames.qr("no idea what this is"),
                () -> ShadowDialog.getLatestDialog() instanceof ShopLocationDialog, 15000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // No screen starts while the dialog waits for an answer.
        assertNull(Screens.nextStarted());

        // "I'm in a store": the store scanner takes over with the code.
        ((ViewGroup) dialog.findViewById(R.id.layout_content)).getChildAt(0).performClick();
        assertTrue(Screens.waitFor(started, 2000));
        // The store scanner gets the raw text as its code extra, with source type 1 in the link.
        assertEquals(Uri.parse("xbl://scanstore?ijupiterdatasource_key_sourcetype=1"), started.intent.getData());
        assertEquals("no idea what this is", started.intent.getStringExtra("code"));
        assertTrue(scanner.isFinishing());
    }

    @Test
    public void withoutCameraPermissionNothingIsScanned() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        Activity scanner = Screens.open("xbl://scanallinone");
        assertTrue(Arrays.asList(shadowOf(scanner).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.CAMERA));
        // Feeds the denial straight to the activity with request code 1000.
        scanner.onRequestPermissionsResult(1000, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        // Compares the toast shown after the denial with the expected text.
        assertEquals("\u8bf7\u524d\u5f80\u8bbe\u7f6e\u4e2d\u5f00\u542f\u76f8\u673a\u6743\u9650", ShadowToast.getTextOfLatestToast());
        // The system's permission screen was the one start so far.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, Screens.nextStarted().getAction());
        // With the camera denied, no shop code is acted on within 1.5 seconds, so show returns
        // false.
        assertFalse(CameraFrames.show(scanner, CameraFrames.qr("https://qr.example/qr/s/SH1001"), started, 1500));
    }
}

/*
 * Checks the store scanner opened from a link with source type 1. A shop code first makes its
 * check-mark view visible, and only afterwards does the scanner open shopping, store the shop as
 * current and finish. Because the check mark shows before the start, started is awaited
 * separately, for up to 5 seconds.
 */
package com.renlevik.mobile.kingkong.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.net.Uri;
import android.view.View;

import com.renlevik.mobile.kingkong.CameraFrames;
import com.renlevik.mobile.kingkong.R;
import com.renlevik.mobile.kingkong.Screens;
import com.renlevik.mobile.kingkong.StandInApplication;
import com.renlevik.mobile.kingkong.biz.shop.LocationShopSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class ScanStoreTest {

    private final Screens.Started started = new Screens.Started();

    @Test
    public void storeCodeShowsTheCheckMarkThenOpensShopping() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Activity scanner = Screens.open("xbl://scanstore?ijupiterdatasource_key_sourcetype=1");
        // The check-mark view, looked up once so the lambda below can poll its visibility.
        final View check = scanner.findViewById(R.id.view_right);
        assertTrue(CameraFrames.show(scanner, CameraFrames.qr("https://qr.example/qr/s/SH1002"),
                () -> check.getVisibility() == View.VISIBLE, 15000));
        assertTrue(Screens.waitFor(started, 5000));
        assertEquals(Uri.parse("xbl://onlineshopping?type=2"), started.intent.getData());
        // 1002 is the number in the scanned SH1002 code.
        assertEquals(1002, LocationShopSource.getInstance().shopInfo.shopid);
        assertTrue(scanner.isFinishing());
    }
}

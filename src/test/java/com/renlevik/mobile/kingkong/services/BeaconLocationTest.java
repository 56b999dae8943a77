/*
 * Checks that the beacon location service started by the app's launch, with BLE location switched
 * on, waits while Bluetooth is off and registers itself as the scan callback once Bluetooth turns
 * on. The nested shadow makes enable() leave the adapter turning on rather than on, and makes
 * startLeScan refuse while the adapter is off, so a scan can appear only after the state-changed
 * broadcast. The test builds the service from the Intent the launch recorded, runs its start
 * command with Bluetooth off, then switches the state on, broadcasts the change and idles the main
 * looper.
 */
package com.renlevik.mobile.kingkong.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.renlaria.jupiter.toolbox.PrefUtil;
import com.renlevik.mobile.kingkong.Screens;
import com.renlevik.mobile.kingkong.StandInApplication;
import com.renlevik.mobile.kingkong.base.service.XBLBLELocationService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.util.Collections;

/**
 * The beacon scan the start begins when the shop is to be found by Bluetooth. Its own class, so the
 * adapter is made under this shadow only (another test's late threads can't leave one behind).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class, shadows = BeaconLocationTest.ShadowSlowBluetooth.class)
public class BeaconLocationTest {

    /** Bluetooth as a device has it: enable() only starts switching it on, and it scans only when on. */
    @Implements(BluetoothAdapter.class)
    public static class ShadowSlowBluetooth extends ShadowBluetoothAdapter {
        @Implementation
        protected boolean enable() {
            // Reports success but leaves the adapter in STATE_TURNING_ON, so a caller that has
            // just enabled Bluetooth still cannot scan.
            setState(BluetoothAdapter.STATE_TURNING_ON);
            return true;
        }

        @Implementation
        protected boolean startLeScan(BluetoothAdapter.LeScanCallback callback) {
            // Refuses the scan unless the adapter is on; otherwise the base shadow records the
            // callback.
            return isEnabled() && super.startLeScan(callback);
        }
    }

    @After
    public void leaveTheApp() {
        // Closes every screen the launch opened, after each test.
        Screens.closeAll();
    }

    @Test
    public void scanStartedWithBluetoothOffBeginsOnceItIsOn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The preference set to 1 under config_ble_location and the BLE system feature are both in
        // place before launch, so the launch asks for the location service.
        PrefUtil.putInt(app, "config_ble_location", 1);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);

        Screens.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // Robolectric records started services instead of running them, so the test builds the
        // service itself from the recorded Intent.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(XBLBLELocationService.class.getName(), start.getComponent().getClassName());
        ServiceController<XBLBLELocationService> controller = Robolectric.buildService(XBLBLELocationService.class, start).create();
        XBLBLELocationService service = controller.get();
        ShadowBluetoothAdapter bluetooth = shadowOf(((BluetoothManager) service.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter());
        bluetooth.setState(BluetoothAdapter.STATE_OFF);
        // With the adapter off, the start command must leave no scan callback registered.
        controller.startCommand(0, 1);
        assertTrue(bluetooth.getLeScanCallbacks().isEmpty());

        bluetooth.setState(BluetoothAdapter.STATE_ON);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        // The broadcast is delivered on the main looper; idling it runs the receiver, after which
        // the service itself must be the only scan callback.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singleton(service), bluetooth.getLeScanCallbacks());
    }
}

/*
 * Scans for a nearby Bluetooth LE beacon in the background and, when it finds one advertising
 * BLE_UUID, asks the server for the matching shop and hands the result to LocationShopSource.
 * onStartCommand makes sure Bluetooth is on, waiting on a state broadcast if it has to switch it
 * on, then starts a scan that a delayed task on sHandler stops after SCAN_PERIOD. Each scan result
 * goes through fromScanData, which parses the advertisement bytes into a Beacon. A matching beacon
 * stops the scan, cancels the pending stop and calls loadShopInfo with the beacon's major value.
 * loadShopInfo allows one request per SCAN_PERIOD and sends it on the shared JupiterVolley queue.
 */
package com.renlevik.mobile.kingkong.base.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;

import com.renlaria.jupiter.mapi.JupiterVolley;
import com.renlaria.jupiter.mapi.entity.ErrorMsg;
import com.renlaria.jupiter.mapi.entity.JupiterRequest;
import com.renlaria.jupiter.mapi.entity.JupiterResponse;
import com.renlaria.jupiter.mapi.entity.Request;
import com.renlaria.jupiter.mapi.entity.Response;
import com.renlaria.jupiter.statistics.ElementEventType;
import com.renlaria.jupiter.statistics.EventParams;
import com.renlaria.jupiter.statistics.GAHelper;
import com.renlaria.jupiter.toolbox.MapBuilder;
import com.renlaria.jupiter.toolbox.c.Logger;
import com.renlevik.mobile.kingkong.biz.config.AppUrls;
import com.renlevik.mobile.kingkong.biz.shop.LocationShopSource;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.ShopInfoModel;

public class XBLBLELocationService extends Service implements BluetoothAdapter.LeScanCallback{
    private static final String TAG = "XBLBLELocationService";

    // 设置蓝牙检测时间
    private static final long SCAN_PERIOD = 10 * 1000;
    /**
     * Only beacons whose parsed proximity UUID equals this, ignoring case, lead to a shop lookup;
     * the same value is sent as the bluetoothuuid request parameter.
     */
    public static final String BLE_UUID = "15BE5DFD-CEEF-4274-9CF8-18A34B840C76";

    /**
     * Shared by every instance of the service; onLeScan clears all of its pending callbacks, not
     * only the scan timeout.
     */
    private static Handler sHandler = new Handler();
    private BluetoothAdapter mBtAdapter;
    /**
     * Non-null only while a wait for Bluetooth to turn on is registered. The null check in
     * onStartCommand keeps a second start from registering another receiver, and onDestroy
     * unregisters one that is still waiting.
     */
    private BroadcastReceiver stateReceiver;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate(){
        super.onCreate();

        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        // The adapter is null on a device without Bluetooth, and onStartCommand then does nothing.
        mBtAdapter = bluetoothManager.getAdapter();
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        if (mBtAdapter != null) {
            if (!mBtAdapter.isEnabled()) {
                try {
                    mBtAdapter.enable();
                    // open_success is recorded as soon as enable() returns without throwing, which
                    // is before Bluetooth has actually come on.
                    GAHelper.trackEvent("location_ble_switch",
                            EventParams.create().put("switch", "false").put("action", "open_success")
                            , ElementEventType.VIEW);
                } catch (Exception e) {
                    GAHelper.trackEvent("location_ble_switch",
                            EventParams.create().put("switch", "false").put("action", "open_fail")
                            , ElementEventType.VIEW);
                    // If enable() throws, the service gives up without scanning.
                    return START_NOT_STICKY;
                }
                // enable() only starts switching Bluetooth on; the scan waits until it is on.
                if (!mBtAdapter.isEnabled()) {
                    if (stateReceiver == null) {
                        stateReceiver = new BroadcastReceiver() {
                            @Override
                            public void onReceive(Context context, Intent state) {
                                if (state.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_ON) {
                                    // The receiver removes itself and clears the field before it
                                    // re-runs onStartCommand with the original arguments. On that
                                    // second run Bluetooth is enabled, so control goes on to the
                                    // scan.
                                    unregisterReceiver(this);
                                    stateReceiver = null;
                                    onStartCommand(intent, flags, startId);
                                }
                            }
                        };
                        registerReceiver(stateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
                    }
                    // Returns without scanning; the receiver above restarts the flow once the
                    // adapter reports STATE_ON.
                    return START_NOT_STICKY;
                }
            } else {
                GAHelper.trackEvent("location_ble_switch",
                        EventParams.create().put("switch", "true")
                        , ElementEventType.VIEW);
            }

            // Without LE support the service returns without scanning.
            if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                // Stops any scan that an earlier start left running with this callback before
                // starting a fresh one.
                mBtAdapter.stopLeScan(this);

                startScan();
                // Ends the scan after SCAN_PERIOD (10 s) if no matching beacon turned up; onLeScan
                // removes this task when it finds a match.
                sHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        stopScan();
                    }
                }, SCAN_PERIOD);
            }
        }
        // START_NOT_STICKY means the system does not recreate the service on its own after killing
        // it.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A receiver still waiting for STATE_ON must be unregistered here, or it would outlive the
        // service.
        if (stateReceiver != null) {
            unregisterReceiver(stateReceiver);
            stateReceiver = null;
        }
    }

    private void startScan() {
        try {
            // Exceptions from starting the scan are logged and swallowed, so onStartCommand still
            // posts the delayed stop.
            mBtAdapter.startLeScan(this);
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    private void stopScan() {
        mBtAdapter.stopLeScan(this);
    }

    @Override
    public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
        // fromScanData returns null for records that match none of its patterns, and those are
        // skipped.
        Beacon beacon = fromScanData(device, rssi, scanRecord);
        if (beacon != null && BLE_UUID.equalsIgnoreCase(beacon.proximityUuid)) {
            stopScan();
            // Removes the pending stopScan task posted in onStartCommand, together with anything
            // else queued on the static handler.
            sHandler.removeCallbacksAndMessages(null);

            loadShopInfo(beacon.major);
        }
    }

    /**
     * Fields parsed from one advertisement. rssi, name and bluetoothAddress are set only on the
     * parsed-layout path, and name and address only when a device was passed.
     */
    private static class Beacon {
        private String name;
        private int major;
        private int minor;
        private int rssi;
        private int txPower;
        private String proximityUuid;
        private String bluetoothAddress;
    }

    /**
     * Tries start offsets 2 through 5 for one of three patterns. Bytes 0x02 and 0x15 at startByte
     * + 2 and + 3 select the layout parsed below. The two four-byte patterns at startByte to
     * startByte + 3 return at once with major and minor 0, a constant UUID and txPower -55. The
     * loop reads indexes up to 8 and the parsed path reads up to startByte + 24, so the record
     * must be at least that long.
     */
    public static Beacon fromScanData(BluetoothDevice device, int rssi, byte[] scanRecord) {
        int startByte = 2;
        boolean patternFound = false;
        while (startByte <= 5) {
            if (((int) scanRecord[startByte + 2] & 0xff) == 0x02 && //Identifies an iBeacon
                    ((int) scanRecord[startByte + 3] & 0xff) == 0x15) { //Identifies correct data length
                patternFound = true;
                break;
            }
            else if(((int)scanRecord[startByte] & 0xff) == 0x2d &&
                    ((int)scanRecord[startByte + 1] & 0xff) == 0x24 &&
                    ((int)scanRecord[startByte + 2] & 0xff) == 0xbf &&
                    ((int)scanRecord[startByte + 3] & 0xff) == 0x16){
                Beacon beacon = new Beacon();
                beacon.major = 0;
                beacon.minor = 0;
                beacon.proximityUuid = "00000000-0000-0000-0000-000000000000";
                beacon.txPower = -55;

                return beacon;
            }
            else if(((int)scanRecord[startByte] & 0xff) == 0xad &&
                    ((int)scanRecord[startByte + 1] & 0xff) == 0x77 &&
                    ((int)scanRecord[startByte + 2] & 0xff) == 0x00 &&
                    ((int)scanRecord[startByte + 3] & 0xff) == 0xc6){
                Beacon beacon = new Beacon();
                beacon.major = 0;
                beacon.minor = 0;
                beacon.proximityUuid = "00000000-0000-0000-0000-000000000000";
                beacon.txPower = -55;

                return beacon;
            }
            startByte++;
        }

        if (patternFound == false) {
            // Null when no offset matched any pattern.
            return null;
        } else {
            Beacon beacon = new Beacon();
            // major and minor are big-endian 16-bit values: bytes 0x01 and 0x2C give 1 * 256 + 44
            // = 300.
            beacon.major = (scanRecord[startByte + 20] & 0xff) * 0x100 + (scanRecord[startByte + 21] & 0xff);
            beacon.minor = (scanRecord[startByte + 22] & 0xff) * 0x100 + (scanRecord[startByte + 23] & 0xff);
            beacon.txPower = (int) scanRecord[startByte + 24]; //this one is signed
            beacon.rssi = rssi;

            byte[] proximityUuidBytes = new byte[16];
            // The 16 UUID bytes start right after the two marker bytes, at startByte + 4.
            System.arraycopy(scanRecord, startByte + 4, proximityUuidBytes, 0, 16);
            String hexString = bytesToHexString(proximityUuidBytes);
            // Splits the 32 hex characters into groups of 8-4-4-4-12 joined by dashes. The hex is
            // lowercase, which is why onLeScan compares with equalsIgnoreCase.
            StringBuilder sb = new StringBuilder();
            sb.append(hexString.substring(0, 8));
            sb.append("-");
            sb.append(hexString.substring(8, 12));
            sb.append("-");
            sb.append(hexString.substring(12, 16));
            sb.append("-");
            sb.append(hexString.substring(16, 20));
            sb.append("-");
            sb.append(hexString.substring(20, 32));
            beacon.proximityUuid = sb.toString();

            if (device != null) {
                beacon.bluetoothAddress = device.getAddress();
                beacon.name = device.getName();
            }

            return beacon;
        }
    }

    /**
     * Returns null for null or empty input. Each byte is masked to 0..255 so negative bytes do not
     * sign-extend, and single-digit values get a leading zero: 0x0A becomes 0a and 0xF3 becomes
     * f3, giving two characters per byte.
     */
    public static String bytesToHexString(byte[] bytes) {
        String result = null;
        if (bytes != null && bytes.length > 0) {
            StringBuilder stringBuilder = new StringBuilder("");
            for (int i = 0; i < bytes.length; i++) {
                int upper = bytes[i] & 0xff;
                String hexStr = Integer.toHexString(upper);
                if (hexStr.length() < 2) {
                    stringBuilder.append(0);
                }
                stringBuilder.append(hexStr);
            }
            result = stringBuilder.toString();
        }
        return result;
    }

    /**
     * Time of the last request loadShopInfo sent; the starting value of 0 lets the first call
     * through.
     */
    private long lastRequestTime = 0;

    /**
     * Drops calls that come within SCAN_PERIOD of the previous request. With a request at time t
     * and another match at t + 4000 ms, the difference 4000 is below 10000, so nothing is sent.
     * The timestamp changes only when a request goes out.
     */
    public void loadShopInfo(int major) {
        long nowTime = System.currentTimeMillis();
        long diffTime = nowTime - lastRequestTime;
        if (diffTime >= SCAN_PERIOD) {
            lastRequestTime = nowTime;
        } else {
            return;
        }

        MapBuilder params = MapBuilder.create();
        params.put("bluetoothuuid", BLE_UUID);
        params.put("bluetoothmajor", String.valueOf(major));

        GAHelper.trackEvent("location_ble_info",
                EventParams.create().put("blemajor", major)
                , ElementEventType.CLICK);

        // Sends a GET with bluetoothuuid and bluetoothmajor. When the response has data, it is
        // tagged with sourceType before LocationShopSource.updateShop receives it.
        JupiterRequest mapiRequest = new JupiterRequest<>(
                Request.GET,
                AppUrls.ApiEndpoints.bluetoothShopInfoUrl,
                params.getMap(),
                ShopInfoModel.class,
                new Response.Listener<JupiterResponse<ShopInfoModel>>() {
                    @Override
                    public void onResponse(JupiterResponse<ShopInfoModel> response) {
                        ShopInfoModel shopInfoModel = response.getData();
                        if (shopInfoModel != null) {
                            shopInfoModel.sourceType = "ShopInfoModel_d_from_ble";
                            LocationShopSource.getInstance().updateShop(shopInfoModel);
                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(ErrorMsg error) {
                // Failures are only logged and not retried; the throttle timestamp stays set, so
                // the next request waits for SCAN_PERIOD.
                Logger.error(TAG, error.content);
            }
        });

        JupiterVolley.getQueue().add(mapiRequest);
    }
}

/*
 * Steers the device onto one target Wi-Fi network and back onto it after losing it, driven by
 * system broadcasts. WifiStateService registers WifiStateBroadcastReceiver, which forwards scan
 * results and connect or disconnect events to the shared helper. After a connect the helper turns
 * Wi-Fi on and, if off target, writes a fresh configuration and enables it. Losing the target
 * starts a scan, whose results enable the saved network or queue another scan a minute later.
 * Outcomes go to the optional WifiCallback. A held context lacking coarse location permission
 * makes these paths report onPermissionDenied and stop.
 */
package com.renlaria.jupiter.toolbox.wifi;

import android.Manifest;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;

import com.renlaria.jupiter.toolbox.c.Logger;

import java.util.List;

public class XblWifiHelper {

    private static XblWifiHelper instance;
    private WifiManager wifiManager;
    private static String LOG_TAG = "###XblWifiHelper###: ";
    /**
     * Main-looper handler used for the delayed rescan; onScanResultsAvailable clears everything
     * queued on it, so at most one rescan from here is pending.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context context;
    private boolean wifiAutoEnabled = false;
    /**
     * Target SSID, held without quotes and compared with the current SSID on each event; password
     * and encryptType feed addNetwork, which throws unless encryptType is 0, 1 or 2.
     */
    private String targetSsid;
    private String password;
    private int encryptType;
    /**
     * Optional listener; each report is skipped when it is null.
     */
    private WifiCallback callback;

    /**
     * Outcomes called synchronously from within the connect and scan paths, on the thread that is
     * running them.
     */
    public interface WifiCallback {
        void onConnected(String ssid);

        void onConnectFailed(String ssid);

        void onNotFound(String ssid);

        void onPermissionDenied();
    }

    private XblWifiHelper() {
    }

    /**
     * Created on the first call and then shared by the broadcast receiver and any other caller.
     */
    public static XblWifiHelper getInstance() {
        if (instance == null) {
            instance = new XblWifiHelper();
        }
        return instance;
    }

    private WifiInfo getWifiInfo() {
        if (wifiManager == null) {
            Logger.error(LOG_TAG, "WifiManager is null");
            return null;
        }
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();

        return wifiInfo;
    }

    /**
     * Strips one leading and one trailing double quote, so a reported "\"Home\"" becomes "Home"
     * and can match targetSsid; without connection info it returns "".
     */
    private String getCurrentSsid() {
        if (getWifiInfo() == null) {
            Logger.error(LOG_TAG, "WifiInfo is null");
            return "";
        }
        String ssid = getWifiInfo().getSSID();
        if (!TextUtils.isEmpty(ssid)) {
            ssid = ssid.replaceAll("^\"|\"$", "");
        }
        return ssid;
    }

    /**
     * 添加wifi网络到配置文件
     *
     * @param encryptType 加密类型,0:不加密,1:wep,2:wpa
     * @return if <0,add failed
     */
    private int addNetwork(String ssid, String password, int encryptType) {
        // Bad input throws RuntimeException rather than returning a negative id: a null SSID or
        // password, an empty SSID, or a type outside 0 to 2. An empty password passes; type 0
        // ignores it anyway.
        if (ssid == null || password == null || "".equals(ssid)) {
            throw new RuntimeException("invalid parameters");
        }
        if (0 == encryptType || 1 == encryptType || 2 == encryptType) {

        } else {
            throw new RuntimeException("invalid encrypt type");
        }
        WifiConfiguration wifiConfiguration = createConfiguration(ssid, password, encryptType);
        // The id comes from WifiManager.addNetwork, which returns -1 when it rejects the
        // configuration.
        int netId = wifiConfiguration != null ? addAndSaveNetwork(wifiConfiguration) : -1;
        return netId;
    }

    /**
     * The configuration list is saved after every add, whether or not the add succeeded.
     */
    private int addAndSaveNetwork(WifiConfiguration wifiConfiguration) {
        int netId = wifiManager.addNetwork(wifiConfiguration);
        wifiManager.saveConfiguration();
        return netId;
    }

    /**
     * Builds a configuration with the SSID wrapped in quotes and priority 99999. Any saved network
     * with the same SSID is removed while building, so that entry is gone even if the later add
     * fails.
     */
    private WifiConfiguration createConfiguration(String ssid, String password, int encryptType) {
        WifiConfiguration wifiConfiguration = new WifiConfiguration();
        // Clearing every allowed set first means only the flags chosen in the switch below end up
        // enabled.
        wifiConfiguration.allowedAuthAlgorithms.clear();
        wifiConfiguration.allowedGroupCiphers.clear();
        wifiConfiguration.allowedKeyManagement.clear();
        wifiConfiguration.allowedPairwiseCiphers.clear();
        wifiConfiguration.allowedProtocols.clear();
        wifiConfiguration.SSID = "\"" + ssid + "\"";
        wifiConfiguration.priority = 99999;

        WifiConfiguration existWc = findConfiguredNetwork(ssid);

        if (existWc != null) {
            wifiManager.removeNetwork(existWc.networkId);
        }
        switch (encryptType) {
            case 0:
                // Type 0 is an open network: no key management and an empty WEP key slot.
                wifiConfiguration.wepKeys[0] = "";
                wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                wifiConfiguration.wepTxKeyIndex = 0;
                break;
            case 1:
                // Type 1 stores the quoted password as WEP key 0 with shared-key authentication
                // and marks the SSID hidden, so it is probed even when not broadcast.
                wifiConfiguration.hiddenSSID = true;
                wifiConfiguration.wepKeys[0] = "\"" + password + "\"";
                wifiConfiguration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
                wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
                wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
                wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
                wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                wifiConfiguration.wepTxKeyIndex = 0;
                break;
            case 2:
                // Type 2 is WPA-PSK: the quoted password becomes the pre-shared key, TKIP and CCMP
                // are allowed as group and pairwise ciphers, and the SSID is again marked hidden.
                wifiConfiguration.preSharedKey = "\"" + password + "\"";
                wifiConfiguration.hiddenSSID = true;
                wifiConfiguration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
                wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                wifiConfiguration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
                wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
                wifiConfiguration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                wifiConfiguration.status = WifiConfiguration.Status.ENABLED;
                break;
            default:
                break;
        }

        return wifiConfiguration;
    }

    /**
     * Returns the first saved network whose SSID equals the quoted form of ssid, or null when
     * there is no manager, no list or no match.
     */
    private WifiConfiguration findConfiguredNetwork(String ssid) {
        if (wifiManager == null) {
            return null;
        }
        List<WifiConfiguration> wifiConfigurationList = wifiManager.getConfiguredNetworks();
        if (wifiConfigurationList == null || wifiConfigurationList.size() == 0) {
            return null;
        }

        for (WifiConfiguration wifiConfiguration : wifiConfigurationList) {
            if (wifiConfiguration.SSID.equals("\"" + ssid + "\"")) {
                return wifiConfiguration;
            }
        }
        return null;
    }

    /**
     * Reached from the receiver two seconds after a CONNECTED broadcast; info is not read.
     * Re-enables Wi-Fi if it was off, reports onConnected when already on the target, and
     * otherwise starts a fresh connect.
     */
    public void onNetworkConnected(NetworkInfo info) {
        ensureWifiEnabled();
        if (getWifiInfo() == null) {
            Logger.error(LOG_TAG, "wifiInfo is null");
            return;
        }
        String currentSsid = getCurrentSsid();
        if (TextUtils.equals(currentSsid, targetSsid)) {
            Logger.error(LOG_TAG, "already connected to the wifi:" + targetSsid);
            if (callback != null) {
                callback.onConnected(targetSsid);
            }
            return;
        }
        connectToTarget();

    }

    /**
     * Public entry that also runs after each connect event. Being already on the target returns
     * silently, with no callback.
     */
    public void connectToTarget() {
        if (context != null && ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Logger.error(LOG_TAG, "lack of coarse location permission");
            if (callback != null) {
                callback.onPermissionDenied();
            }
            return;
        }
        if (getWifiInfo() == null) {
            Logger.error(LOG_TAG, "wifi info is null");
            return;
        }
        String currentSsid = getCurrentSsid();
        if (TextUtils.equals(currentSsid, targetSsid)) {
            return;
        }
        // This first add removes any old entry and saves a new one, so the lookup below usually
        // finds and enables it; the second add runs only when that lookup comes back empty.
        addNetwork(targetSsid, password, encryptType);
        WifiConfiguration existingConfiguration = findConfiguredNetwork(targetSsid);
        if (existingConfiguration != null) {
            if (enableConfiguredNetwork(targetSsid)) {
                if (callback != null) {
                    callback.onConnected(targetSsid);
                }
            } else {
                if (callback != null) {
                    callback.onConnectFailed(targetSsid);
                }
            }
        } else {
            // A negative id from this retry is only logged; no callback reports it.
            if (addNetwork(targetSsid, password, encryptType) < 0) {
                Logger.error(LOG_TAG, "write network failed");
            } else {
                if (enableConfiguredNetwork(targetSsid)) {
                    if (callback != null) {
                        callback.onConnected(targetSsid);
                    }
                } else {
                    if (callback != null) {
                        callback.onConnectFailed(targetSsid);
                    }
                }
            }
        }
    }

    /**
     * Returns true only when enableNetwork succeeds for the first saved entry matching the quoted
     * ssid; every other outcome returns false.
     */
    private boolean enableConfiguredNetwork(String ssid) {
        if (wifiManager == null) {
            Logger.error(LOG_TAG, "WifiManager is null");
            return false;
        }
        if (getWifiInfo() == null) {
            Logger.error(LOG_TAG, "WifiInfo is null");
            return false;
        }

        // Compares the SSID as WifiInfo reports it, quotes not stripped, with ssid; equality
        // returns false.
        if (TextUtils.equals(getWifiInfo().getSSID(), ssid)) {
            Logger.error(LOG_TAG, "already connected to the wifi: " + ssid);
            return false;
        }
        List<WifiConfiguration> wifiConfigurationList = wifiManager.getConfiguredNetworks();
        if (wifiConfigurationList == null || wifiConfigurationList.size() == 0) {
            Logger.error(LOG_TAG, "no configured wifi");
            return false;
        }
        for (WifiConfiguration wifiConfiguration : wifiConfigurationList) {
            // Entries without an SSID are skipped, and the loop stops at the first match whether
            // or not enabling it works.
            if (wifiConfiguration.SSID == null) {
                continue;
            }
            if (wifiConfiguration.SSID.equals("\"" + ssid + "\"")) {
                Log.e(LOG_TAG,
                        wifiConfiguration.SSID + " netId: " + wifiConfiguration.networkId);
                // Passing true asks the system to disable the other saved networks, so the device
                // attempts only this one.
                if (wifiManager.enableNetwork(wifiConfiguration.networkId, true)) {
                    Logger.error(LOG_TAG, "enableNetwork success");
                    return true;
                } else {
                    Logger.error(LOG_TAG, "enableNetwork failed");
                }
                // Reached only when enabling failed: asks the manager to reconnect and still
                // returns false.
                wifiManager.reconnect();
                return false;
            }
        }
        return false;
    }

    /**
     * Handles DISCONNECTED broadcasts. When the lost network, taken from the info's extra text
     * with quotes stripped, is the target, it starts a scan whose results arrive as
     * SCAN_RESULTS_AVAILABLE_ACTION and continue in onScanResultsAvailable.
     */
    private void onNetworkDisconnected(NetworkInfo info) {
        if (context != null && ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Logger.error(LOG_TAG, "lack of coarse location permission");
            if (callback != null) {
                callback.onPermissionDenied();
            }
            return;
        }
        String connectedSsid = info.getExtraInfo();
        if (!TextUtils.isEmpty(connectedSsid)) {
            connectedSsid = connectedSsid.replaceAll("^\"|\"$", "");
        }
        if (TextUtils.equals(connectedSsid, targetSsid)) {
            wifiManager.startScan();
        }
    }

    /**
     * Clearing the main handler first cancels any rescan still waiting from an earlier pass, so
     * delayed scans do not stack up.
     */
    private void onScanResultsAvailable() {
        mainHandler.removeCallbacksAndMessages(null);
        String currentSsid = getCurrentSsid();
        // Already on the target: nothing is reported and no rescan is queued.
        if (TextUtils.equals(currentSsid, targetSsid)) {
            return;
        }
        if (context != null && ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Logger.error(LOG_TAG, "lack of coarse location permission");
            if (callback != null) {
                callback.onPermissionDenied();
            }
            return;
        }
        if (wifiManager == null) {
            return;
        }

        List<ScanResult> scanResults = wifiManager.getScanResults();
        // A missing or empty result list ends the pass with no callback and no rescan.
        if (scanResults == null || scanResults.size() == 0) {
            return;
        }
        boolean targetWifiFound = false;
        // The loop keeps going after a match, but only the flag is used afterwards.
        for (ScanResult scanResult : scanResults) {
            if (TextUtils.equals(scanResult.SSID, targetSsid)) {
                targetWifiFound = true;
            }
        }
        if (targetWifiFound) {
            if (enableConfiguredNetwork(targetSsid)) {
                if (callback != null) {
                    callback.onConnected(targetSsid);
                }
            } else {
                if (callback != null) {
                    callback.onConnectFailed(targetSsid);
                }
            }
        } else {
            // A miss reports onNotFound, and the delayed scan below feeds its results back into
            // this method, so the check repeats about once a minute until the target is seen or
            // joined.
            if (callback != null) {
                callback.onNotFound(targetSsid);
            }
            // rescan after one minute if still not connected to the target
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!TextUtils.equals(getCurrentSsid(), targetSsid)) {
                        wifiManager.startScan();
                    }
                }
            }, 60000L);
        }
    }

    /**
     * Does nothing without a manager; otherwise switches Wi-Fi on when the manager reports it off.
     */
    private void ensureWifiEnabled() {
        if (wifiManager == null) {
            return;
        }
        if (!wifiManager.isWifiEnabled()) {
            Logger.error(LOG_TAG, "检测到 wifi 为关闭状态,已自动打开");
            wifiManager.setWifiEnabled(true);
        }
    }

    /**
     * Keeps the broadcast receiver registered for as long as the service lives; onBind returns
     * null, so binding yields no interface and it works only as a started service.
     */
    public static class WifiStateService extends Service {

        private WifiStateBroadcastReceiver receiver;

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }

        @Override
        public void onCreate() {
            super.onCreate();
            // Registers for scan results, Wi-Fi network state and connectivity changes; the
            // receiver's switch has no case for the connectivity action, so those broadcasts have
            // no effect.
            IntentFilter filter = new IntentFilter();
            filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
            filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            receiver = new WifiStateBroadcastReceiver();
            registerReceiver(receiver, filter);
        }

        @Override
        public void onStart(Intent intent, int startId) {

            super.onStart(intent, startId);
        }

        @Override
        public void onTaskRemoved(Intent rootIntent) {
            super.onTaskRemoved(rootIntent);
            // Nulling the field after unregistering lets both onTaskRemoved and onDestroy run
            // without unregistering twice, which would throw IllegalArgumentException.
            if (receiver != null) {
                unregisterReceiver(receiver);
                receiver = null;
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            if (receiver != null) {
                unregisterReceiver(receiver);
                receiver = null;
            }
        }
    }

    public static class WifiStateBroadcastReceiver extends BroadcastReceiver {

        /**
         * Hands each event to the shared helper, whose own target and state decide what happens.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }
            switch (action) {
                case WifiManager.SCAN_RESULTS_AVAILABLE_ACTION:
                    XblWifiHelper.getInstance().onScanResultsAvailable();
                    break;
                case WifiManager.NETWORK_STATE_CHANGED_ACTION:
                    final NetworkInfo networkInfo = intent
                            .getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                    // A DISCONNECTED state is passed to the helper at once.
                    if (networkInfo.getState().equals(NetworkInfo.State.DISCONNECTED)) {
                        Logger.error("WifiStateService: ",
                                networkInfo.getExtraInfo() + " disconnected!!!");
                        XblWifiHelper.getInstance().onNetworkDisconnected(networkInfo);
                    }

                    if (networkInfo.getState().equals(NetworkInfo.State.CONNECTED)) {
                        // CONNECTED is handled two seconds later through a Handler bound to the
                        // looper of the thread running onReceive; networkInfo is final so the
                        // Runnable can capture it.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                XblWifiHelper.getInstance().onNetworkConnected(networkInfo);
                            }
                        }, 2000);
                    }
                    break;
            }

        }
    }
}

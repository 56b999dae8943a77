/*
 * Queries the device's network state through the system connectivity, Wi-Fi and telephony
 * services. The network-type and Wi-Fi methods return an empty string on a null context or a
 * caught exception. getNetworkGeneration and the protected manager getters use the context stored
 * by AppConfig2.init instead, so they give 0 or null until init has run. getOperatorName reads the
 * subscriber ID through DeviceUtil and matches its prefix against fixed groups.
 */
package com.renlaria.jupiter.toolbox;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.renlaria.jupiter.toolbox.c.Logger;

/**
 * 网络相关工具函数
 *
 */
public class NetworkUtil {
    /**
     * 获取网络类型
     * @param context   当前上下文
     * @return 网络类型
     */
    public static String  getNetworkTypeName(Context context) {
        String netWorkType="";
        if(context==null){
            return "";
        }
        try {
            ConnectivityManager connectMgr =(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connectMgr.getActiveNetworkInfo();
            // No active network, or one not yet connected, yields "" rather than a type name.
            if (info == null || !info.isAvailable() || !info.isConnected()) {
                return "";
            }
            // Any connected type other than Wi-Fi, such as Ethernet or Bluetooth, is reported as
            // "MOBILE".
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                netWorkType = "WIFI";
            }else {
                netWorkType = "MOBILE";
            }
        }catch (Exception e){
            Logger.error("NetworkUtil","AppUtil - getNetWorkType:"+e.getMessage());
        }
        return netWorkType;
    }

    /**
     * 获取wifi的SSID
     * @param context 当前上下文
     * @return SSID
     */
    public static String getWifiSsid(Context context){
        String ssid = "";
        try{
            if(context==null){
                return "";
            }
            WifiManager wifiManager =(WifiManager)context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifiManager.getConnectionInfo();
            // getSSID wraps a UTF-8 name in double quotes; every quote character is removed,
            // including any inside the name itself.
            ssid = info.getSSID().replace("\"","");
        }catch(Exception e){
            Logger.error("NetworkUtil","AppUtil - getAPN:"+e.getMessage());
        }
        return ssid;
    }

    /**
     * 获取wifi的BSSID
     * @param context 当前上下文
     * @return BSSID
     */
    public static String getWifiBssid(Context context){
        String bssid = "";
        try{
            if(context==null){
                return "";
            }
            WifiManager wifiManager =(WifiManager)context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifiManager.getConnectionInfo();
            // Unlike the SSID, the BSSID is returned as given, with no stripping.
            bssid = info.getBSSID();
        }catch(Exception e){
            Logger.error("NetworkUtil","AppUtil - getAPN:"+e.getMessage());
        }
        return bssid;
    }

    /**
     * 获取Wifi的开关状态
     * @param ctx 当前上下文
     * @return Wifi开关状态
     */
    public static String getWifiState(Context ctx) {
        if (ctx == null) {
            return "";
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Reports "on" for connected or connecting and "off" for any other state; if the
            // device has no Wi-Fi network info, getNetworkInfo returns null, getState throws, and
            // the catch leads to "".
            NetworkInfo.State wf = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
            return (wf == NetworkInfo.State.CONNECTED || wf == NetworkInfo.State.CONNECTING) ? "on" : "off";
        } catch (Exception ex) {
        	Logger.error("NetworkUtil", "AppUtil - getWifiState:" + ex.getMessage());
        }
        return "";
    }
    
    /**
     * Exceptions, including the NullPointerException raised when AppConfig2 has no context yet,
     * are swallowed and null is returned.
     */
    protected static ConnectivityManager getConnectivityManager() {
        ConnectivityManager ret = null;
        try
        {
            ret = (ConnectivityManager) AppConfig2.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        catch (Exception ex)
        {
        }
        return ret;
    }

    /**
     * Same pattern as getConnectivityManager: any failure gives null.
     */
    protected static TelephonyManager getTelephonyManager() {
        TelephonyManager ret = null;
        try
        {
            ret = (TelephonyManager) AppConfig2.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
        }
        catch (Exception ex)
        {
        }
        return ret;
    }

    /**
     * 获取当前网络类型
     *
     * @return 0未知，1 WiFi，2/3/4 分别为2G/3G/4G
     */
    public static int getNetworkGeneration() {
        int ret = 0;
        ConnectivityManager m = NetworkUtil.getConnectivityManager();
        if (m != null) {

            try {
                NetworkInfo info = m.getActiveNetworkInfo();
                if (info != null)
                {
                    // Active types other than Wi-Fi and mobile leave ret at 0.
                    switch (info.getType()) {
                        case ConnectivityManager.TYPE_WIFI:
                            ret = 1;
                            break;
                        case ConnectivityManager.TYPE_MOBILE:
                            // If getTelephonyManager returned null this call throws, the catch
                            // below handles it, and the result stays 0.
                            switch (getTelephonyManager().getNetworkType()) {
                                case TelephonyManager.NETWORK_TYPE_GPRS:
                                case TelephonyManager.NETWORK_TYPE_EDGE:
                                case TelephonyManager.NETWORK_TYPE_CDMA:
                                case TelephonyManager.NETWORK_TYPE_1xRTT:
                                case TelephonyManager.NETWORK_TYPE_IDEN:
                                    // 2G
                                    ret = 2;
                                    break;
                                // These EVDO, HSPA and UMTS variants count as 3; only LTE counts
                                // as 4, and any other or newer type falls to 0.
                                case TelephonyManager.NETWORK_TYPE_EHRPD:
                                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                                case TelephonyManager.NETWORK_TYPE_HSDPA:
                                case TelephonyManager.NETWORK_TYPE_HSPA:
                                case TelephonyManager.NETWORK_TYPE_HSPAP:
                                case TelephonyManager.NETWORK_TYPE_HSUPA:
                                case TelephonyManager.NETWORK_TYPE_UMTS:
                                    ret = 3;
                                    break;
                                case TelephonyManager.NETWORK_TYPE_LTE:
                                    ret = 4;
                                    break;
                                default:
                                    ret = 0;
                                    break;
                            }
                            break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * 获取当前处于哪个运营商的网络之下
     * 中国移动  中国联通  中国电信
     *
     * @param context 当前上下文
     * @return 运营商名字
     */
    public static String getOperatorName(Context context) {
        String operatorName = "unknown";
        // A null or empty subscriber ID returns "unknown" without matching.
        String operatorId = DeviceUtil.getImsi(context);
        if (TextUtils.isEmpty(operatorId))
            return operatorName;

        // Each prefix group maps to one of three operator names; an ID that matches none keeps
        // "unknown".
        if (operatorId.startsWith("46000") || operatorId.startsWith("46002") || operatorId.startsWith("46004")
                || operatorId.startsWith("46007") || operatorId.startsWith("46008"))
            operatorName = "中国移动";
        else if (operatorId.startsWith("46001") || operatorId.startsWith("46006") || operatorId.startsWith("46009"))
            operatorName = "中国联通";
        else if (operatorId.startsWith("46003") || operatorId.startsWith("46005") || operatorId.startsWith("46011"))
            operatorName = "中国电信";

        return operatorName;
    }
}

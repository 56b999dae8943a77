/*
 * Static helpers for the statistics code: converting a param map to JSON, checking view visibility
 * and vertical containment, reporting a view as an element VIEW event, and finding the device's
 * IPv4 address.
 */
package com.renlaria.jupiter.statistics;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.view.View;

import com.renlaria.jupiter.statistics.d.GATrackable;
import com.renlaria.jupiter.toolbox.NetworkUtil;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GAUtils {

    /**
     * A null or empty map gives an empty object. A key whose put throws JSONException is printed
     * and skipped, and the rest are still added.
     */
    public static JSONObject toJson(Map<String, String> params) {
        JSONObject object = new JSONObject();
        if (params == null || params.isEmpty()) {
            return object;
        }
        for (String key : params.keySet()) {
            try {
                object.put(key, params.get(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return object;
    }

    /**
     * Checks the vertical axis only: the view's on-screen top and bottom must lie within the
     * container's. Example: a container at top 100 with height 500 ends at 600, so a view at y 550
     * with height 80 (ends at 630) is outside.
     */
    public static boolean isViewInside(View view, View containerView) {
        if (view == null || containerView == null) {
            return false;
        }
        if (!isVisible(view) || !isVisible(containerView)) {
            return false;
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);//获取在整个屏幕内的绝对坐标
        int y = location[1];
        containerView.getLocationOnScreen(location);
        int containerTop = location[1];
        int containerBottom = containerTop + containerView.getMeasuredHeight();
        if (y < containerTop || (y + view.getMeasuredHeight()) > containerBottom) {
            return false;
        }
        return true;
    }

    /**
     * A view that has not been measured yet (height or width 0) counts as not visible.
     */
    public static boolean isVisible(View view) {
        return view != null && view.getVisibility() == View.VISIBLE && view.getMeasuredHeight() != 0 && view.getMeasuredWidth() != 0;
    }


    /**
     * A GATrackable view goes through trackClick with its own params and the default index. Any
     * other view is reported by its element id alone.
     */
    public static void reportView(View v) {
        if (v instanceof GATrackable) {
            GAHelper.trackClick(v, ElementEventType.VIEW);
        } else {
            String eleId = GAHelper.getElementId(v);
            GAHelper.trackEvent(eleId, ElementEventType.VIEW);
        }
    }

    public static String getIpAddress(Context context) {
        // A result of 1 selects the Wi-Fi address, and any other value scans the network
        // interfaces.
        boolean isWifi = NetworkUtil.getNetworkGeneration() == 1;
        if (isWifi) {
            return getWifiIp(context);
        }
        return getLocalIp();
    }

    /**
     * Returns null when Wi-Fi is disabled.
     */
    public static String getWifiIp(Context context) {
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        String ip = null;
        if (wm.isWifiEnabled()) {
            int ipAddress = wm.getConnectionInfo().getIpAddress();
            ip = (ipAddress & 0xFF) + "." + ((ipAddress >> 8) & 0xFF) + "."
                    + ((ipAddress >> 16) & 0xFF) + "." + (ipAddress >> 24 & 0xFF);
        }

        return ip;
    }

    /**
     * Returns the first non-loopback IPv4 address in interface enumeration order, or null when
     * there is none or a SocketException occurs.
     */
    public static String getLocalIp() {
        Enumeration<NetworkInterface> en;
        try {
            en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {
                NetworkInterface nif = en.nextElement();
                Enumeration<InetAddress> inet = nif.getInetAddresses();
                while (inet.hasMoreElements()) {
                    InetAddress ip = inet.nextElement();
                    if (!ip.isLoopbackAddress() && ip instanceof Inet4Address) {
                        return ip.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return null;
    }

}

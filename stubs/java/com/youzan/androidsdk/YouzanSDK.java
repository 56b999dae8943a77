/*
 * Stand-in for the Youzan SDK's YouzanSDK (com.youzan.androidsdk), which cannot be had as a
 * library. Written from the app's callers only. There is no Youzan service behind it: it keeps
 * the client id and the synced session token for the YouzanBrowser stand-in; a new browser
 * starts with the last synced token.
 */
package com.youzan.androidsdk;

import android.content.Context;

import com.youzan.androidsdk.basic.YouzanBasicSDKAdapter;

public class YouzanSDK {
    private static String clientId;
    private static YouzanBasicSDKAdapter adapter;
    private static YouzanToken token;

    private YouzanSDK() {
    }

    public static void init(Context context, String clientId, YouzanBasicSDKAdapter adapter) {
        YouzanSDK.clientId = clientId;
        YouzanSDK.adapter = adapter;
    }

    public static boolean isInited() {
        return clientId != null;
    }

    public static String getClientId() {
        return clientId;
    }

    public static void sync(Context context, YouzanToken token) {
        YouzanSDK.token = token;
    }

    public static YouzanToken getToken() {
        return token;
    }

    public static void userLogout(Context context) {
        token = null;
    }
}

/*
 * Starts the JPush client after checking the app manifest. start reads the application's meta-data
 * and requires a non-empty JPUSH_APPKEY entry. If the entry is absent or empty, it throws
 * IllegalArgumentException out of the method; only a NameNotFoundException is caught and printed.
 * After JPushInterface.init it asks for the current registration ID and forwards it to
 * JupiterPushManager only when non-empty, so an empty ID at this point is not reported from here.
 */
package com.renlaria.jupiter.push.channel;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.renlaria.jupiter.push.BasePushClient;
import com.renlaria.jupiter.push.JupiterPushManager;

public class JPushChannel extends BasePushClient {

    public JPushChannel(Context context) {
        super(context);
    }

    @Override
    public void start() {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (!ai.metaData.containsKey("JPUSH_APPKEY")) {
                throw new IllegalArgumentException("no jpush appkey found");
            }
            if (TextUtils.isEmpty(ai.metaData.getString("JPUSH_APPKEY"))) {
                throw new IllegalArgumentException("parse jpush appkey failed");
            }

            JPushInterface.init(context);
            String registrationID = JPushInterface.getRegistrationID(context);
            if (!TextUtils.isEmpty(registrationID)) {
                JupiterPushManager.onRegistrationId(registrationID);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}

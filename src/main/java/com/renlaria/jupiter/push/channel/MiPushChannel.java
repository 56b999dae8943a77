/*
 * Registers the app with Xiaomi push using credentials read from the manifest meta-data. start
 * needs both MIPUSH_APPID and MIPUSH_APPKEY present and non-empty; otherwise it throws
 * IllegalArgumentException to the caller, while a NameNotFoundException is only printed. Unlike
 * the JPush channel, it reports no registration ID here: registerPush receives the context, id and
 * key, and nothing further is done.
 */
package com.renlaria.jupiter.push.channel;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.renlaria.jupiter.push.BasePushClient;

public class MiPushChannel extends BasePushClient {

    public MiPushChannel(Context context) {
        super(context);
    }

    @Override
    public void start() {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (!ai.metaData.containsKey("MIPUSH_APPID") || !ai.metaData.containsKey("MIPUSH_APPKEY")) {
                throw new IllegalArgumentException("no mipush appid or appkey found");
            }

            String appId = ai.metaData.getString("MIPUSH_APPID");
            String appKey = ai.metaData.getString("MIPUSH_APPKEY");

            if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
                throw new IllegalArgumentException("parse mipush appid or appkey failed");
            }

            com.xiaomi.mipush.sdk.MiPushClient.registerPush(context, appId, appKey);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}

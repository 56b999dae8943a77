/*
 * Stand-in for MiPush's MiPushClient (com.xiaomi.mipush.sdk), which cannot be had as a library.
 * Written from the app's callers only. There is no push server: registerPush creates a
 * registration id (kept in prefs) and reports it to the app's PushMessageReceiver as a successful
 * "register" command, broadcast on the main looper after the call returns.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.UUID;

public class MiPushClient {
    private MiPushClient() {
    }

    /**
     * The MiPush SDK registers appId and appKey with Xiaomi's push service; this stub ignores both
     * and reports a locally made random id, kept in prefs so later calls repeat it.
     */
    public static void registerPush(Context context, String appId, String appKey) {
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                SharedPreferences prefs = app.getSharedPreferences("mipush_standin", Context.MODE_PRIVATE);
                String id = prefs.getString("regId", "");
                if (TextUtils.isEmpty(id)) {
                    id = UUID.randomUUID().toString();
                    prefs.edit().putString("regId", id).commit();
                }
                ArrayList<String> args = new ArrayList<>();
                args.add(id);
                Intent intent = new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE);
                intent.setPackage(app.getPackageName());
                intent.putExtra(PushMessageReceiver.EXTRA_KIND, PushMessageReceiver.KIND_REGISTER);
                intent.putExtra("command", "register");
                intent.putStringArrayListExtra("arguments", args);
                intent.putExtra("resultCode", 0L);
                app.sendBroadcast(intent);
            }
        });
    }
}

/*
 * Stand-in for MiPush's PushMessageReceiver (com.xiaomi.mipush.sdk), which cannot be had as a
 * library. Written from the app's callers only: the callbacks the app overrides. The stand-in SDK
 * (MiPushClient) broadcasts ACTION_RECEIVE_MESSAGE bound to the app's package; onReceive turns it
 * into the callback named by its "kind" extra.
 */
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    public static final String EXTRA_KIND = "kind";
    public static final String KIND_REGISTER = "register";
    public static final String KIND_COMMAND = "command";
    public static final String KIND_PASSTHROUGH = "passthrough";
    public static final String KIND_ARRIVED = "arrived";
    public static final String KIND_CLICKED = "clicked";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only RECEIVE_MESSAGE is acted on here, and every other action is dropped without a
        // callback; the SDK's receiver is also declared for its MESSAGE_ARRIVED and ERROR actions
        // and hands those to the SDK's own message processing, which this stub lacks.
        if (intent == null || !ACTION_RECEIVE_MESSAGE.equals(intent.getAction())) {
            return;
        }
        String kind = intent.getStringExtra(EXTRA_KIND);
        if (KIND_REGISTER.equals(kind) || KIND_COMMAND.equals(kind)) {
            ArrayList<String> args = intent.getStringArrayListExtra("arguments");
            MiPushCommandMessage command = new MiPushCommandMessage(intent.getStringExtra("command"), args,
                    intent.getLongExtra("resultCode", 0));
            if (KIND_REGISTER.equals(kind)) {
                onReceiveRegisterResult(context, command);
            } else {
                onCommandResult(context, command);
            }
            return;
        }
        @SuppressWarnings("unchecked")
        HashMap<String, String> extra = (HashMap<String, String>) intent.getSerializableExtra("extra");
        MiPushMessage message = new MiPushMessage(intent.getStringExtra("messageId"), intent.getStringExtra("title"),
                intent.getStringExtra("content"), extra, intent.getIntExtra("notifyType", 0));
        if (KIND_PASSTHROUGH.equals(kind)) {
            onReceivePassThroughMessage(context, message);
        } else if (KIND_ARRIVED.equals(kind)) {
            onNotificationMessageArrived(context, message);
        } else if (KIND_CLICKED.equals(kind)) {
            onNotificationMessageClicked(context, message);
        }
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }
}

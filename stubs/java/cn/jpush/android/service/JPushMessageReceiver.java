/*
 * Stand-in for JPush's JPushMessageReceiver (cn.jpush.android.service), which cannot be had as a
 * library. Written from the app's callers only. The stand-in SDK reports an alias operation by
 * broadcasting JPushInterface.ACTION_ALIAS_RESULT to the app's receiver (package-bound, no
 * category); this base class turns the broadcast into onAliasOperatorResult.
 */
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushMessage;

public abstract class JPushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only alias results reach a callback; the JPush class also dispatches messages,
        // notifications, registration and tag results.
        if (intent != null && JPushInterface.ACTION_ALIAS_RESULT.equals(intent.getAction())) {
            onAliasOperatorResult(context, new JPushMessage(
                    intent.getIntExtra(JPushInterface.EXTRA_ERROR_CODE, 0),
                    intent.getIntExtra(JPushInterface.EXTRA_SEQUENCE, 0),
                    intent.getStringExtra(JPushInterface.EXTRA_ALIAS)));
        }
    }

    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
    }
}

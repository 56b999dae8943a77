/*
 * Turns JPush alias-operation results into JupiterPushManager alias callbacks.
 */
package com.renlaria.jupiter.push;

import android.content.Context;

import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.service.JPushMessageReceiver;

public class JPMessageReceiver extends JPushMessageReceiver {

	@Override
	public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
		super.onAliasOperatorResult(context, jPushMessage);
		// Success needs error code 0 and sequence 1130; a successful result with any other
		// sequence is still reported as a failure.
		if (jPushMessage.getErrorCode() == 0 && jPushMessage.getSequence() == 1130) {
			JupiterPushManager.onAliasSet(jPushMessage.getAlias());
		} else {
			JupiterPushManager.onAliasFailed();
		}
	}

}

/*
 * Handles JPush broadcast intents. A registration becomes a registration callback, custom messages
 * and received notifications become arrivals, and opened notifications become openings, each sent
 * to JupiterPushManager. parseMessage builds every message and sets passthrough to true only for
 * custom messages.
 */
package com.renlaria.jupiter.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

public class JPushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Bundle bundle = intent.getExtras();
		// Debug mode logs every extra; a null extra value would throw here.
		if (JupiterPushManager.debugEnabled) {
			for (String key : bundle.keySet()) {
				JupiterPushManager.debugLog("extra:\t" + key + "=" + bundle.get(key).toString());
			}
		}
		switch (action) {
		case "cn.jpush.android.intent.REGISTRATION":
			String id = bundle.getString("cn.jpush.android.REGISTRATION_ID");
			// A missing or empty registration id is reported as a registration failure.
			if (!TextUtils.isEmpty(id)) {
				JupiterPushManager.onRegistrationId(id);
			} else {
				JupiterPushManager.onRegistrationFailed();
			}
			break;
		case "cn.jpush.android.intent.MESSAGE_RECEIVED":
			JupiterPushMessage message = parseMessage(bundle, true);
			JupiterPushManager.dispatchArrived(message);
			break;
		case "cn.jpush.android.intent.NOTIFICATION_RECEIVED":
			message = parseMessage(bundle, false);
			JupiterPushManager.dispatchArrived(message);
			break;
		case "cn.jpush.android.intent.NOTIFICATION_OPENED":
			message = parseMessage(bundle, false);
			JupiterPushManager.dispatchOpened(message);
			break;
		default:
			break;
		}
	}

	/**
	 * Fields are set in order inside one try, so an exception such as a missing MSG_ID or EXTRA
	 * leaves the later fields unset. The partly filled message is still returned and dispatched.
	 */
	private JupiterPushMessage parseMessage(Bundle bundle, boolean passthrough) {
		JupiterPushMessage message = new JupiterPushMessage();
		message.setPassthrough(passthrough);
		try {
			message.setTitle(bundle.getString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE"));
			message.setContent(bundle.getString("cn.jpush.android.ALERT"));
			message.setNotificationId(bundle.getInt("cn.jpush.android.NOTIFICATION_ID"));
			message.setMsgId(bundle.get("cn.jpush.android.MSG_ID").toString());
			message.setExtra(JupiterPushManager.parseExtras(bundle.get("cn.jpush.android.EXTRA").toString()));
			// A notificationID extra overrides the SDK's id. The cast works because parseExtras
			// stores every value as a string, and a non-numeric value makes parseLong throw into
			// the catch below.
			if (message.getExtra().containsKey("notificationID")) {
				// 若有统一的id，则取该id
				message.setNotificationId(Long.parseLong((String) message.getExtra().get("notificationID")));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return message;
	}

}

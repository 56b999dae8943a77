/*
 * Static hub for push. init stores the callbacks, the listener list, the app id and a set of seen
 * message ids, then creates the channel client. Channel receivers call in with registration ids,
 * alias results and messages. A registration id goes to the server through PushIdRegistrar.
 * Message events are tracked with GAHelper and then delivered to listeners on the main thread
 * through mainHandler. init must run before addListener, removeListener and dispatchArrived, which
 * use the fields it creates.
 */
package com.renlaria.jupiter.push;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.data.JPushLocalNotification;

import com.renlaria.jupiter.push.callback.PushMessageListener;
import com.renlaria.jupiter.push.callback.RegistrationCallback;
import com.renlaria.jupiter.push.callback.RegistrationListener;
import com.renlaria.jupiter.statistics.ElementEventType;
import com.renlaria.jupiter.statistics.EventParams;
import com.renlaria.jupiter.statistics.GAHelper;
import com.renlaria.jupiter.toolbox.c.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public final class JupiterPushManager {

	static PushClient pushClient;
	static RegistrationListener initCallback;
	static RegistrationCallback pushCallback;

	static List<PushMessageListener> messageListeners;

	static String appId;

	static Set<String> arrivedMsgIds;

	public static void init(Context context, String appId, RegistrationListener initCallback, PushMessageListener listener) {

		JupiterPushManager.initCallback = initCallback;
		// The same listener object also receives alias results, because onAliasSet and
		// onAliasFailed call pushCallback.
		JupiterPushManager.pushCallback = initCallback;
		JupiterPushManager.messageListeners = new ArrayList<>();
		// Runs after messageListeners is created; before that, addListener throws.
		addListener(listener);
		JupiterPushManager.appId = appId;
		JupiterPushManager.arrivedMsgIds = new HashSet<>();
		// Created last because constructing a client calls start, and the callbacks that start can
		// trigger need the fields set above.
		JupiterPushManager.pushClient = BasePushClient.createPushClient(context);
	}

	public static void onRegistrationId(final String registrationId) {
		JupiterPushManager.debugLog("third part reg id is " + registrationId);
		// Sends the default channel's numeric id as a string, which is "1" for JIGUANG.
		PushIdRegistrar.register(registrationId, JupiterPushManager.appId,
								 String.valueOf(PushChannel.getDefault().id), JupiterPushManager.initCallback);
	}

	static void onRegistrationFailed() {
		if (initCallback != null) {
			JupiterPushManager.mainHandler.post(new Runnable() {
				@Override
				public void run() {
					initCallback.onFailure();
				}
			});
		}
	}

	static boolean debugEnabled = false;

	public static void debugLog(String message) {
		if (debugEnabled && !TextUtils.isEmpty(message)) {
			Logger.info("JupiterPushManager", message);
		}
	}

	/**
	 * Bound to the main Looper, so every listener and callback posted through it runs on the main
	 * thread whichever thread dispatched it.
	 */
	static Handler mainHandler = new Handler(Looper.getMainLooper());

	static void onAliasSet(final String alias) {
		if (pushCallback != null) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					pushCallback.onSuccess(alias);
				}
			});
		}
	}

	static void onAliasFailed() {
		if (pushCallback != null) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					pushCallback.onFailure();
				}
			});
		}
	}

	static void dispatchArrived(final JupiterPushMessage message) {
		// Messages are deduplicated by id: the second arrival of the same msgId is neither tracked
		// nor delivered. The set is only cleared when init runs again.
		if (!JupiterPushManager.arrivedMsgIds.contains(message.getMsgId())) {
			GAHelper.trackEvent("push_msg_arrive", EventParams.create().put("notificationId", message.getNotificationId()), ElementEventType.VIEW);
			JupiterPushManager.arrivedMsgIds.add(message.getMsgId());
			if (messageListeners != null) {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// Listeners are read when the post runs, so a listener added or removed
						// before then changes who is notified.
						for (PushMessageListener listener : messageListeners) {
							listener.onMessageReceived(message);
						}
					}
				});
			}
		}
	}

	static void dispatchOpened(final JupiterPushMessage message) {
		// Openings are not deduplicated; each open is tracked and delivered.
		GAHelper.trackEvent("push_msg_open", EventParams.create().put("notificationId", message.getNotificationId()), ElementEventType.CLICK);
		if (messageListeners != null) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					for (PushMessageListener listener : messageListeners) {
						listener.onNotificationClicked(message);
					}
				}
			});
		}
	}

	public static void setDebug(boolean debug) {
		debugEnabled = debug;
		// Also switches ServerConfig.baseUrl, so call this before registration to choose which
		// server PushIdRegistrar contacts.
		ServerConfig.baseUrl = debug ? "https://e.test.example/commercial" : "https://e.prod.example/commercial";
	}

	/**
	 * Filled by PushIdRegistrar after a successful registration; an empty string until then.
	 */
	static String pushId = "";

	public static String getPushId() {
		return pushId;
	}

	/**
	 * Every value is stored through toString, so {"notificationID":42} becomes notificationID to
	 * "42". Invalid JSON is caught and returns whatever keys were read before the error.
	 */
	static Map parseExtras(String extra) {
		Map result = new HashMap();
		if (!TextUtils.isEmpty(extra)) {
			try {
				JSONObject extraJson = new JSONObject(extra);
				Iterator it = extraJson.keys();
				while(it.hasNext()) {
					String curKey = (String)it.next();
					result.put(curKey, extraJson.get(curKey).toString());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public static void showLocalNotification(Context context, JupiterPushMessage message) {
		// A null context skips the notification silently.
		if (context != null) {
			JPushLocalNotification jPushLocalNotification = PushMessageMapper.toLocalNotification(message);
			JPushInterface.addLocalNotification(context, jPushLocalNotification);
		}
	}


	/**
	 * 将PushListener实例添加到监听事件列表中
	 * @param listener PushMessageListener实例
	 */
	public static void addListener(PushMessageListener listener) {
		if (messageListeners == null) {
			throw new IllegalStateException("make sure you have initialized the push sdk by using \"init\"");
		}
		if (listener != null) {
			messageListeners.add(listener);
		}
	}

	/**
	 * 将PushListener实例从监听事件列表中移除
	 * @param listener PushMessageListener实例
	 */
	public static void removeListener(PushMessageListener listener) {
		if (messageListeners == null) {
			throw new IllegalStateException("make sure you have initialized the push sdk by using \"init\"");
		}
		messageListeners.remove(listener);
	}
}

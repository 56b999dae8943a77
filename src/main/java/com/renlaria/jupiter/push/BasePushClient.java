/*
 * Base for push channel clients. The constructor stores the context and immediately calls start.
 * createPushClient picks the subclass for PushChannel.getDefault().
 */
package com.renlaria.jupiter.push;

import android.content.Context;

import com.renlaria.jupiter.push.channel.JPushChannel;
import com.renlaria.jupiter.push.channel.MiPushChannel;

public abstract class BasePushClient implements PushClient {

	protected Context context;

	public BasePushClient(Context context) {
		this.context = context;
		// start runs inside this constructor, before a subclass's own field initializers have run.
		start();
	}

	protected static PushClient createPushClient(Context context) {
		PushClient client = null;
		PushChannel defaultEnum = PushChannel.getDefault();
		switch (defaultEnum) {
		case XIAOMI:
			client = new MiPushChannel(context);
			break;
		// default falls through into JIGUANG, so any channel without its own case gets a
		// JPushChannel.
		default:
		case JIGUANG:
			client = new JPushChannel(context);
			break;
		}
		return client;
	}
}

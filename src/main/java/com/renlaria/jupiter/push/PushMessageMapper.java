/*
 * Converts a JupiterPushMessage into a JPush local notification by copying content, title and
 * notification id and writing the extras map as a JSON string.
 */
package com.renlaria.jupiter.push;

import cn.jpush.android.data.JPushLocalNotification;

public class PushMessageMapper {

	public static JPushLocalNotification toLocalNotification(JupiterPushMessage message) {
		JPushLocalNotification localNotification = new JPushLocalNotification();
		localNotification.setContent(message.getContent());
		// fastjson turns the extras map into the JSON text that the local notification carries.
		localNotification.setExtras(com.alibaba.fastjson.JSON.toJSONString(message.getExtra()));
		localNotification.setTitle(message.getTitle());
		localNotification.setNotificationId(message.getNotificationId());
		return localNotification;
	}

}

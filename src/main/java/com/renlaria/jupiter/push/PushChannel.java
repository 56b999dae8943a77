/*
 * Push providers, each with the numeric id sent to the server; getDefault returns JIGUANG.
 */
package com.renlaria.jupiter.push;

public enum PushChannel {

	/**
	 * 小米推送
	 */
	XIAOMI(2),

	/**
	 * 极光推送
	 */
	JIGUANG(1);

	int id = 0;

	PushChannel(int id) {
		this.id = id;
	}

	public static PushChannel getDefault() {
		return PushChannel.JIGUANG;
	}

}

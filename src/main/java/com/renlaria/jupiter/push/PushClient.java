/*
 * Implemented by each push channel; BasePushClient's constructor calls start.
 */
package com.renlaria.jupiter.push;

public interface PushClient {
	void start();
}

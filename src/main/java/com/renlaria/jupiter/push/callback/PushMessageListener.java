/*
 * Callbacks that receive a push message when it arrives or when its notification is clicked.
 */
package com.renlaria.jupiter.push.callback;

import com.renlaria.jupiter.push.JupiterPushMessage;

public interface PushMessageListener {
    void onNotificationClicked(JupiterPushMessage message);
    void onMessageReceived(JupiterPushMessage message);
}

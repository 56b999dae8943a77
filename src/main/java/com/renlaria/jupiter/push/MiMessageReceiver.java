/*
 * Adapts Xiaomi push callbacks to JupiterPushManager. Pass-through messages count as arrivals,
 * clicked notifications count as openings, and the results of the register and set-alias commands
 * become registration and alias callbacks.
 */
package com.renlaria.jupiter.push;

import android.content.Context;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

public class MiMessageReceiver extends PushMessageReceiver {

	@Override
	public void onReceivePassThroughMessage(Context context, MiPushMessage miPushMessage) {
		JupiterPushMessage message = parseMessage(miPushMessage, true);
		JupiterPushManager.dispatchArrived(message);
	}

	@Override
	public void onNotificationMessageClicked(Context context, MiPushMessage miPushMessage) {
		JupiterPushMessage message = parseMessage(miPushMessage, false);
		JupiterPushManager.dispatchOpened(message);
	}

	/**
	 * Arrived notification messages are not dispatched; on this channel only pass-through messages
	 * count as arrivals.
	 */
	@Override
	public void onNotificationMessageArrived(Context context, MiPushMessage miPushMessage) {
	}

	@Override
	public void onCommandResult(Context context, MiPushCommandMessage miPushCommandMessage) {
		// The first argument of a set-alias result is taken as the alias; a non-zero result
		// code or no arguments means failure.
		if ("set-alias".equals(miPushCommandMessage.getCommand())) {
			List<String> args = miPushCommandMessage.getCommandArguments();
			if (miPushCommandMessage.getResultCode() == 0 && args != null && args.size() > 0) {
				JupiterPushManager.onAliasSet(args.get(0));
			} else {
				JupiterPushManager.onAliasFailed();
			}
		}
	}

	@Override
	public void onReceiveRegisterResult(Context context, MiPushCommandMessage miPushCommandMessage) {
		String command = miPushCommandMessage.getCommand();
		List<String> args = miPushCommandMessage.getCommandArguments();
		// The first argument holds the registration id; a non-zero result code or no arguments is
		// reported as a failure.
		if ("register".equals(command)) {
			if (miPushCommandMessage.getResultCode() == 0) {
				if (args != null && args.size() > 0) {
					JupiterPushManager.onRegistrationId(args.get(0));
				} else {
					JupiterPushManager.onRegistrationFailed();
				}
			} else {
				JupiterPushManager.onRegistrationFailed();
			}
		}
	}

	/**
	 * Unlike the JPush parser, this one takes the extras map straight from the SDK message and
	 * also copies notifyType.
	 */
	JupiterPushMessage parseMessage(MiPushMessage miPushMessage, boolean passthrough) {
		JupiterPushMessage message = new JupiterPushMessage();
		message.setMsgId(miPushMessage.getMessageId());
		message.setTitle(miPushMessage.getTitle());
		message.setContent(miPushMessage.getContent());
		message.setExtra(miPushMessage.getExtra());
		message.setNotifyType(miPushMessage.getNotifyType());
		message.setPassthrough(passthrough);
		return message;
	}

}

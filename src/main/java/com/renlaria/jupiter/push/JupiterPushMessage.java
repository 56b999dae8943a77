/*
 * Mutable bean for one push message, with plain getters and setters. A receiver fills it field by
 * field, so any field that is not set keeps its default of null, false or 0.
 */
package com.renlaria.jupiter.push;

import java.util.Map;

/**
 * A push message from any channel, as the receivers parse it: passthrough (custom) messages are
 * shown by the app itself, notifications by the channel. Extras carry the link under "url".
 */
public class JupiterPushMessage {
	private boolean passthrough;
	private String title;
	private String content;
	private String msgId;
	private long notificationId;
	/**
	 * Null until setExtra is called, so anything reading the url entry must check for null first.
	 */
	private Map<String, String> extra;
	private int notifyType;

	public boolean isPassthrough() {
		return passthrough;
	}

	public void setPassthrough(boolean passthrough) {
		this.passthrough = passthrough;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public long getNotificationId() {
		return notificationId;
	}

	public void setNotificationId(long notificationId) {
		this.notificationId = notificationId;
	}

	public Map<String, String> getExtra() {
		return extra;
	}

	public void setExtra(Map<String, String> extra) {
		this.extra = extra;
	}

	public int getNotifyType() {
		return notifyType;
	}

	public void setNotifyType(int notifyType) {
		this.notifyType = notifyType;
	}

	@Override
	public String toString() {
		// Lists every field except notifyType.
		return "JupiterPushMessage{passthrough=" + passthrough + ", title=" + title + ", content=" + content
				+ ", msgId=" + msgId + ", notificationId=" + notificationId + ", extra=" + extra + "}";
	}
}

/*
 * Stand-in for MiPush's MiPushMessage (com.xiaomi.mipush.sdk), which cannot be had as a library.
 * Written from the app's callers only, which call the SDK's public getters:
 * getMessageId(), getTitle(), getContent(), getExtra(), getNotifyType().
 */
package com.xiaomi.mipush.sdk;

import java.util.HashMap;
import java.util.Map;

public class MiPushMessage {
    private final String messageId;
    private final String title;
    private final String content;
    private final Map<String, String> extra;
    private final int notifyType;

    public MiPushMessage(String messageId, String title, String content, Map<String, String> extra, int notifyType) {
        this.messageId = messageId;
        this.title = title;
        this.content = content;
        this.extra = extra == null ? new HashMap<String, String>() : extra;
        this.notifyType = notifyType;
    }

    /** Message id. */
    public String getMessageId() {
        return messageId;
    }

    /** Title. */
    public String getTitle() {
        return title;
    }

    /** Content. */
    public String getContent() {
        return content;
    }

    /** Extras. */
    public Map<String, String> getExtra() {
        return extra;
    }

    /** Notify type. */
    public int getNotifyType() {
        return notifyType;
    }
}

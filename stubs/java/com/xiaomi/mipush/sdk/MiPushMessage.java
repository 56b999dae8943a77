/*
 * Stand-in for MiPush's MiPushMessage (com.xiaomi.mipush.sdk), which cannot be had as a library.
 * Written from the app's callers only, which call the SDK's short getter names:
 * a() = message id, j() = title, c() = content, m() = extras, f() = notify type.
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
    public String a() {
        return messageId;
    }

    /** Title. */
    public String j() {
        return title;
    }

    /** Content. */
    public String c() {
        return content;
    }

    /** Extras. */
    public Map<String, String> m() {
        return extra;
    }

    /** Notify type. */
    public int f() {
        return notifyType;
    }
}

/*
 * Stand-in for MiPush's MiPushCommandMessage (com.xiaomi.mipush.sdk), which cannot be had as a
 * library. Written from the app's callers only, which call the SDK's public getters:
 * getCommand(), getCommandArguments(), getResultCode() (0 = success).
 */
package com.xiaomi.mipush.sdk;

import java.util.List;

public class MiPushCommandMessage {
    private final String command;
    private final List<String> arguments;
    private final long resultCode;

    public MiPushCommandMessage(String command, List<String> arguments, long resultCode) {
        this.command = command;
        this.arguments = arguments;
        this.resultCode = resultCode;
    }

    /** The command, e.g. "register" or "set-alias". */
    public String getCommand() {
        return command;
    }

    /** The command's arguments, e.g. the registration id. */
    public List<String> getCommandArguments() {
        return arguments;
    }

    /** The result code, 0 on success. */
    public long getResultCode() {
        return resultCode;
    }
}

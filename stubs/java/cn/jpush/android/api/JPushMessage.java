/*
 * Stand-in for JPush's JPushMessage (cn.jpush.android.api), which cannot be had as a library.
 * Written from the app's callers only: the result of an alias operation.
 */
package cn.jpush.android.api;

/**
 * Holds alias results only; the JPush class also carries tags.
 */
public class JPushMessage {
    private int errorCode;
    private int sequence;
    private String alias;

    public JPushMessage() {
    }

    public JPushMessage(int errorCode, int sequence, String alias) {
        this.errorCode = errorCode;
        this.sequence = sequence;
        this.alias = alias;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getSequence() {
        return sequence;
    }

    public String getAlias() {
        return alias;
    }
}

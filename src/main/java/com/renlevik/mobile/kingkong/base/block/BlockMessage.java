package com.renlevik.mobile.kingkong.base.block;

/**
 * Message with an int type, which dispatchMessage uses to route it to bound blocks, and an untyped
 * payload that notifyBlocks leaves null.
 */
public class BlockMessage {

    private int type;
    private Object data;
    public BlockMessage(int type, Object data) {
        this.type = type;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public Object getData() {
        return data;
    }
}

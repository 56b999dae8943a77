/*
 * Holds the number of push messages reported for the user.
 */
package com.renlevik.mobile.kingkong.biz.datasource.entity.mapi;

public class PushMessage {
    public int messageCount;
}

/*
 * Describes one selectable channel with its name, code, balance and selection flag, and builds its
 * label.
 */
package com.renlevik.mobile.kingkong.biz.datasource.entity.mapi;

import android.text.TextUtils;

public class ChannelModel {
    public String channelName = null;
    public int channelCode = 0;
    public String balanceAmount = null;//剩余金额
    public boolean isSelected = false;

    /**
     * Appends the balance in brackets only when it is non-empty and not exactly "0". For example,
     * name X with "12.5" gives "X ( 12.5元)", while "0.00" is still shown.
     */
    public String getText() {
        return TextUtils.isEmpty(balanceAmount) || balanceAmount.equals("0") ? channelName : channelName + " ( " + balanceAmount + "元)";
    }
}

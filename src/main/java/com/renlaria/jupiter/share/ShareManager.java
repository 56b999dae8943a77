/*
 * Stages one share request and launches ShareActivity to carry it out. share stores the ShareInfo
 * and a wrapping listener on the singleton. ShareActivity later reads both through getShareMessage
 * and getListener, so share must run before that activity starts. The wrapper logs an analytics
 * event with a mapped channel code, forwards to the caller's callback when one was given, then
 * clears the stored listener.
 */
package com.renlaria.jupiter.share;

import android.app.Activity;
import android.content.Intent;

import com.renlaria.jupiter.share.icon.ShareInfo;
import com.renlaria.jupiter.statistics.ElementEventType;
import com.renlaria.jupiter.statistics.EventParams;
import com.renlaria.jupiter.statistics.GAHelper;

public class ShareManager {

    private static ShareManager instance;
    private Activity activity;
    private ShareInfo shareMessage;
    private ShareResultListener listener;

    private ShareManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * The latest non-null activity passed in is kept. Later calls return the same instance.
     */
    public static ShareManager getInstance(Activity activity) {
        if (instance == null) {
            instance = new ShareManager(activity);
        } else if (activity != null) {
            instance.activity = activity;
        }
        return instance;
    }

    public void share(ShareInfo info, final ShareResultListener callback) {
        shareMessage = info;
        // Each call builds a new wrapper that replaces any earlier one, so getListener only
        // reaches the latest request's callback.
        this.listener = new ShareResultListener() {
            @Override
            public void onSuccess(int channel) {
                GAHelper.trackEvent("share_success",
                                    EventParams.create().put("channel", toChannelCode(channel)),
                                    ElementEventType.CLICK);
                if (callback != null) {
                    callback.onSuccess(channel);
                }

                ShareManager.this.listener = null;
            }

            @Override
            public void onCancel(int channel) {
                GAHelper.trackEvent("share_cancel",
                                    EventParams.create().put("channel", toChannelCode(channel)),
                                    ElementEventType.CLICK);
                if (callback != null) {
                    callback.onCancel(channel);
                }

                ShareManager.this.listener = null;
            }
        };

        // The launcher is the most recent non-null activity passed to getInstance; the enter
        // animation is set on that activity.
        Intent intent = new Intent(activity, ShareActivity.class);
        activity.overridePendingTransition(ShareResources.Anim.share_bottom_in, 0);
        activity.startActivity(intent);

        GAHelper.trackEvent("share_start", ElementEventType.VIEW);
    }

    public ShareInfo getShareMessage() {
        return this.shareMessage;
    }

    public ShareResultListener getListener() {
        return this.listener;
    }

    /**
     * Maps WeChatSender's channel to the analytics code: 1 (friends) becomes 10, 2 (moments)
     * becomes 20, and anything else becomes -1.
     */
    public int toChannelCode(int channel) {
        switch (channel) {
            case 1:
                return 10;
            case 2:
                return 20;
            default:
                return -1;
        }
    }
}

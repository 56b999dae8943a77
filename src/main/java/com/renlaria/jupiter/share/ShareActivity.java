/*
 * Screen that lets the user pick a WeChat target for the content staged in ShareManager.
 * setupViews pulls the ShareInfo and the result listener from the ShareManager singleton, hands
 * the listener to the WeChatSender singleton and shows one row per enabled target. onClick sends
 * through WeChatSender and finishes right away without waiting for a result. The overridden finish
 * plays the slide-out animation on every close.
 */
package com.renlaria.jupiter.share;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.renlaria.jupiter.share.channel.WeChatSender;
import com.renlaria.jupiter.share.icon.ShareInfo;
import com.renlaria.jupiter.statistics.ElementEventType;
import com.renlaria.jupiter.statistics.GAHelper;
import com.renlaria.jupiter.toolbox.c.Logger;

/**
 * 分享到微信的跳板页面
 *
 */
public class ShareActivity extends Activity implements View.OnClickListener {

    private final static String TAG = ShareActivity.class.getSimpleName();

    private ShareInfo shareMessage;
    private WeChatSender wxSender;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature has to be requested before any content is set, which is why this
        // comes ahead of setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(ShareResources.Layout2.activity_share);

        setupViews();
    }

    private void setupViews() {
        // Nothing was staged through ShareManager.share, so there is nothing to send and the
        // screen closes at once.
        if (ShareManager.getInstance(this).getShareMessage() == null) {
            Logger.error(TAG, "shareMessage is null object");
            finish();
            return;
        }

        shareMessage = ShareManager.getInstance(this).getShareMessage();
        wxSender = WeChatSender.getInstance(this);

        if (ShareManager.getInstance(this).getListener() != null) {
            ShareResultListener shareListener = ShareManager.getInstance(this).getListener();
            wxSender.setListener(shareListener);
        }

        // sortIndex is a bit mask: bit value 1 enables the friends row and bit value 2 the moments
        // row. For example, 3 shows both, 2 hides friends and keeps moments, and 0 leaves only the
        // close controls.
        if ((shareMessage.sortIndex & 1) != 0) {
            findViewById(ShareResources.Id.wx_contact_layout).setOnClickListener(this);
        } else {
            findViewById(ShareResources.Id.wx_contact_layout).setVisibility(View.GONE);
        }

        if ((shareMessage.sortIndex & 2) != 0) {
            findViewById(ShareResources.Id.wx_moments_layout).setOnClickListener(this);
        } else {
            findViewById(ShareResources.Id.wx_moments_layout).setVisibility(View.GONE);
        }

        findViewById(ShareResources.Id.empty).setOnClickListener(this);
        findViewById(ShareResources.Id.close_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (shareMessage == null) {
            Logger.error(TAG, "shareMessage is null object");
            return;
        }

        // Scene 0 targets a friends chat and 1 the moments timeline; WeChatSender turns these into
        // channels 1 and 2.
        if (v.getId() == ShareResources.Id.wx_contact_layout) {
            wxSender.send(shareMessage, 0);
        } else if (v.getId() == ShareResources.Id.wx_moments_layout) {
            wxSender.send(shareMessage, 1);
        } else if (v.getId() == ShareResources.Id.empty || v.getId() == ShareResources.Id.close_btn) {
            GAHelper.trackEvent("share_dismiss", ElementEventType.CLICK);
            finish();
            return;
        }

        finish();
    }

    @Override
    public void finish() {
        findViewById(ShareResources.Id.empty).setVisibility(View.INVISIBLE);
        super.finish();
        // overridePendingTransition only applies when called right after finish, so it follows
        // super.finish; 0 means no enter animation for the screen beneath.
        overridePendingTransition(0, ShareResources.Anim.share_bottom_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}

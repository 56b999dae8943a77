// The WeChat open SDK's host part, kept minimal: WeChat answers a share by starting
// <app package>.wxapi.WXEntryActivity; the SDK reads the answer out of the intent (handleIntent)
// and calls onResp, which hands the result code to WeChatSender.onResponse. (Pay answers go to
// .wxapi.WXPayEntryActivity, declared in the manifest as an alias of WXPayCallbackActivity.)
package com.renlevik.mobile.kingkong.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.renlaria.jupiter.share.ShareResources;
import com.renlaria.jupiter.share.channel.WeChatSender;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * A transparent hand-off screen: every path through it ends in finish(), whether the intent is
 * rejected, a request arrives, or a response is handled.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before the intent is handled, because handling may finish the activity
        // at once.
        setContentView(ShareResources.Layout2.activity_wxshare_call_back);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent replaces the stored intent, so later getIntent calls see the newest callback
        // rather than the one that first created the activity.
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        // No share was sent from this process (no registered api) or the intent is not WeChat's.
        if (WeChatSender.api == null || !WeChatSender.api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only responses to a send-message call are forwarded as share results. Other response
        // types are dropped, and the screen still closes.
        if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            WeChatSender.getInstance(this).onResponse(resp.errCode);
        }
        finish();
    }
}

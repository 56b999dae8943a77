/*
 * Receives the intents that the WeChat SDK returns and hands them to the IWXAPI of the existing
 * WxPayManager. That API then calls onResp. A payment response passes its errCode to onWxPayResult
 * and closes the activity. A login response passes its code to onWxAuthCode.
 * WxPayManager.getInstance must have run earlier, otherwise onCreate finishes at once without
 * handling anything.
 */
package com.renlaria.jupiter.pay.wxpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.renlaria.jupiter.pay.ResourceIds;
import com.renlaria.jupiter.toolbox.c.Logger;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * WXPayCallbackActivity
 *
 */

public class WXPayCallbackActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = WXPayCallbackActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.Layout.activity_wxpay_call_back);
        if (WxPayManager.getExistingInstance() != null) {
            WxPayManager.getExistingInstance().getApi().handleIntent(getIntent(), this);
        } else {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that a later getIntent returns this newest one rather than
        // the one that started the activity.
        setIntent(intent);
        if (WxPayManager.getExistingInstance() != null) {
            WxPayManager.getExistingInstance().getApi().handleIntent(intent, this);
        }
    }

    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp) {
        // Only types 5 and 1 are handled; other response types are dropped and the activity stays
        // open.
        if (resp.getType() == 5) {
            // 支付后的回调
            if (resp.errStr != null) {
                Logger.error(TAG, "pay Error.errStr = " + resp.errStr);
            }
            WxPayManager.getExistingInstance().onWxPayResult(resp.errCode);
            finish();
        } else if (resp.getType() == 1) {
            // 登录后的回调
            String code = ((SendAuth.Resp) resp).code;
            // Unlike the payment branch, this branch leaves the activity open after forwarding the
            // code.
            WxPayManager.getExistingInstance().onWxAuthCode(code);
        }
    }

}

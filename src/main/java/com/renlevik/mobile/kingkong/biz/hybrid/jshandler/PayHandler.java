/*
 * Starts a payment with the channel and payParams sent by the page and reports its outcome.
 * Channel 2 passes payParams unchanged to PayManager.payAlipay; channel 1 parses it as JSON into a
 * PayParam for payWeixin. In both cases success reports success, error and cancel both report an
 * error, and pending sends nothing; any other channel value sends no report at all.
 */
package com.renlevik.mobile.kingkong.biz.hybrid.jshandler;

import android.support.v4.app.FragmentActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renlaria.jupiter.hybridbase.bridge.handler.JsHandlerBase;
import com.renlaria.jupiter.pay.PayManager;
import com.renlaria.jupiter.pay.callback.PayCallback;
import com.renlaria.jupiter.pay.param.PayParam;
import com.renlaria.jupiter.toolbox.AppConfig2;

public class PayHandler extends JsHandlerBase {
    @Override
    public void execute() {
        startPay();
    }

    private void startPay() {
        int channel = getRequest().params.optInt("channel");
        String payParams = getRequest().params.optString("payParams");

        if (channel == 2) {
            PayCallback callback = new PayCallback() {
                @Override
                public void onSuccess() {
                    reportSuccess(null, false, null);
                }

                @Override
                public void onError(int errorCode) {
                    reportError(null);
                }

                @Override
                public void onCancel() {
                    reportError(null);
                }

                @Override
                public void onPending() {
                }
            };
            // This path needs the hybrid view's context to be a FragmentActivity, while the
            // channel 1 path uses the application context.
            PayManager.getInstance().payAlipay((FragmentActivity) getHybridView().getContext(), payParams, callback);
        } else if (channel == 1) {
            // payParams must be a JSON object holding appid, partnerid, prepayid, package,
            // noncestr, timestamp and sign; a missing key leaves that PayParam field null.
            JSONObject extraParams = JSON.parseObject(payParams);
            String appId = extraParams.getString("appid");
            String partnerId = extraParams.getString("partnerid");
            String prepayId = extraParams.getString("prepayid");
            String packageValue = extraParams.getString("package");
            String nonceStr = extraParams.getString("noncestr");
            String timeStamp = extraParams.getString("timestamp");
            String sign = extraParams.getString("sign");
            // Arguments follow the PayParam constructor order, so reordering these locals changes
            // which value lands in which field.
            PayParam payParam = new PayParam(appId, partnerId, prepayId, packageValue, nonceStr, timeStamp, sign);
            PayCallback callback = new PayCallback() {
                @Override
                public void onSuccess() {
                    reportSuccess(null, false, null);
                }

                @Override
                public void onError(int errorCode) {
                    reportError(null);
                }

                @Override
                public void onCancel() {
                    reportError(null);
                }

                @Override
                public void onPending() {
                }
            };
            PayManager.getInstance().payWeixin(AppConfig2.getAppContext(), payParam, callback);
        }
    }
}

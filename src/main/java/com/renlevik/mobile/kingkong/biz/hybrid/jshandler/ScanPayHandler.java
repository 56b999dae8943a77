/*
 * Starts a signing flow at the signUrl given by the page, either through an external VIEW intent
 * or as an OpenWebview request sent through IWXAPI, and reports failures as error 202 with an
 * errCode in the data. A successful launch sends no callback from this code.
 */
package com.renlevik.mobile.kingkong.biz.hybrid.jshandler;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.renlaria.jupiter.hybridbase.bridge.handler.JsHandlerBase;
import com.renlaria.jupiter.pay.wxpay.WxPayManager;
import com.renlaria.jupiter.toolbox.AppConfig2;
import com.renlaria.jupiter.toolbox.c.Logger;
import com.tencent.mm.opensdk.modelbiz.OpenWebview;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.json.JSONException;
import org.json.JSONObject;

public class ScanPayHandler extends JsHandlerBase {
    /**
     * signChannel values understood by startSignPay: 10 goes through IWXAPI, 20 through a VIEW
     * intent.
     */
    private final int channelWechat = 10;
    private final int channelBrowser = 20;

    @Override
    public void execute() {
        startSignPay();
    }

    private void startSignPay() {
        int errorCode;
        String errorMessage;
        JSONObject data;

        int signChannel = getRequest().params.optInt("signChannel", 0);
        String signUrl = getRequest().params.optString("signUrl", "");
        // Needs both a known channel and a non-empty signUrl; signChannel defaults to 0, so a
        // request without it takes the parameter error path with errCode 10.
        if ((signChannel == channelBrowser || signChannel == channelWechat) && !TextUtils.isEmpty(signUrl)) {
            try {
                if (signChannel == channelBrowser) {
                    Uri uri = Uri.parse(signUrl);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    getHybridView().startActivity(intent);
                } else if (signChannel == channelWechat) {
                    OpenWebview.Req req = new OpenWebview.Req();
                    req.url = signUrl;
                    IWXAPI api = WxPayManager.getExistingInstance().getInstance(AppConfig2.getAppContext()).getApi();
                    api.sendReq(req);
                }
            } catch (Exception ex) {
                // Any exception while launching, from the intent or the IWXAPI lookup, is reported
                // through reportHandle with errCode 20.
                data = new JSONObject();
                try {
                    data.put("errCode", 20);
                } catch (JSONException e) {
                    Logger.error("ScanPayJsHandler", e);
                }
                errorCode = 202;
                errorMessage = "启动支付失败";
                reportHandle(errorCode, errorMessage, true, data);
                Logger.error("ScanPayJsHandler", ex);
            }
        } else {
            data = new JSONObject();
            try {
                data.put("errCode", 10);
            } catch (JSONException e) {
                Logger.error("ScanPayJsHandler", e);
            }
            errorCode = 202;
            errorMessage = "参数错误";
            sendCallback("error", errorCode, errorMessage, true, data);
        }
    }
}

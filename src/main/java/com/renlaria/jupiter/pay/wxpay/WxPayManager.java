/*
 * Wraps the WeChat SDK's IWXAPI to send payment requests and relays results back to the caller.
 * getInstance creates one shared instance and registers it with the app id read from the manifest
 * key wx_app_id. WXPayCallbackActivity later reaches the same instance through
 * getExistingInstance. pay stores the callback, checks that WeChat is available and the parameters
 * are valid, then sends a PayReq. The result arrives later through onWxPayResult, which maps
 * errCode to a callback and clears the callback.
 */
package com.renlaria.jupiter.pay.wxpay;

import android.content.Context;
import android.text.TextUtils;

import com.renlaria.jupiter.pay.callback.AuthCallback;
import com.renlaria.jupiter.pay.callback.PayCallback;
import com.renlaria.jupiter.pay.param.PayParam;
import com.renlaria.jupiter.toolbox.AppInfo;
import com.renlaria.jupiter.toolbox.ToastUtil;
import com.renlaria.jupiter.toolbox.c.Logger;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WXPayManager
 *
 */

public class WxPayManager {

    private static final String TAG = WxPayManager.class.getSimpleName();

    private IWXAPI api;

    private String appId;

    private PayCallback payCallback;
    private AuthCallback authCallback;
    /**
     * Set only by getInstance, so getExistingInstance returns null until the first getInstance
     * call.
     */
    private static WxPayManager INSTANCE;

    public static WxPayManager getInstance(Context context) {
        if (INSTANCE == null) {
            // Only the first call's context is used; later calls ignore the context they pass.
            INSTANCE = new WxPayManager(context);
        }
        return INSTANCE;
    }

    public static WxPayManager getExistingInstance() {
        return INSTANCE;
    }

    private WxPayManager(Context context) {
        this.api = WXAPIFactory.createWXAPI(context, null);
        this.appId = AppInfo.getManifestValue(context, "wx_app_id", "");
        // With an empty app id the api is still created but never registered, so pay gets past its
        // api null check.
        if (TextUtils.isEmpty(appId)) {
            Logger.error(TAG, "Please set WXAppId or WXSecret in the manifest file.");
        } else {
            this.api.registerApp(appId);
        }
    }

    public IWXAPI getApi() {
        return api;
    }

    public synchronized void pay(PayParam param, PayCallback callback) {
        if (api == null) {
            Logger.error(TAG, "WXAppid must not null");
            return;
        }

        if (param == null) {
            Logger.error(TAG, "WXPayParam object must not null");
            return;
        }

        // Stored before the checks so that the errors below and the later onWxPayResult all use
        // the same callback field.
        this.payCallback = callback;
        if (!isWxAvailable()) {
            if (payCallback != null) {
                // onError(1) means WeChat is missing or too old; onError(2) below means
                // param.isValid() was false.
                payCallback.onError(1);
            }
            ToastUtil.showShortNew("支付失败，请安装微信APP");
            return;
        }

        if (!param.isValid()) {
            if (payCallback != null) {
                payCallback.onError(2);
            }
        } else {
            PayReq req = param.toPayReq();
            api.sendReq(req);
        }
    }

    public void onWxAuthCode(String code) {
        if (authCallback != null) {
            authCallback.onAuthCode(code);
        }
    }

    public void onWxPayResult(int errCode) {
        if (payCallback != null) {
            if (errCode == 0) {
                payCallback.onSuccess();
            } else if (errCode == -1) {
                payCallback.onError(3);
            } else if (errCode == -2) {
                payCallback.onCancel();
            }
            // Cleared after every errCode, including unmatched ones, so a repeated result for the
            // same payment calls nothing.
            payCallback = null;
        }
    }

    // WeChat must be installed and new enough to support payment
    private boolean isWxAvailable() {
        return api.isWXAppInstalled() && api.getWXAppSupportAPI() >= 570425345;
    }

}

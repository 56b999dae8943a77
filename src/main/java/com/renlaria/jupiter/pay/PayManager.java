package com.renlaria.jupiter.pay;

import android.app.Activity;
import android.content.Context;

import com.renlaria.jupiter.pay.alipay.AlipayManager;
import com.renlaria.jupiter.pay.callback.PayCallback;
import com.renlaria.jupiter.pay.param.PayParam;
import com.renlaria.jupiter.pay.wxpay.WxPayManager;

/**
 * PayManager
 *
 */
public class PayManager {

    /**
     * Holder idiom: the JVM creates INSTANCE lazily and thread-safely on the first getInstance
     * call.
     */
    private static class SingletonHolder {
        private static final PayManager INSTANCE = new PayManager();
    }

    public static final PayManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private PayManager() {
    }

    /**
     * 微信支付
     * @param context context
     * @param param 支付参数
     * @param callback 支付回调
     */
    public void payWeixin(Context context, PayParam param, PayCallback callback) {
        WxPayManager.getExistingInstance();
        // The WeChat manager keeps the context from its first creation; contexts passed in later
        // calls are ignored.
        WxPayManager.getInstance(context).pay(param, callback);
    }

    /**
     * 支付宝支付
     * @param activity activity
     * @param orderInfo orderInfo
     * @param callback 支付回调
     */
    public void payAlipay(Activity activity, String orderInfo, PayCallback callback) {
        // The payment task is rebuilt from the activity passed on each call.
        AlipayManager instance = AlipayManager.getInstance(activity);
        instance.pay(orderInfo, callback);
    }

}

/*
 * Runs an Alipay payment off the calling thread and reports the outcome through a PayCallback.
 * getInstance must be given an activity before pay, because pay uses the PayTask built from that
 * activity. pay stores the callback in a shared field and starts a thread running PayRunnable.
 * That thread calls payTask.payV2 and then posts to a Handler on the thread that called pay, where
 * the resultStatus string picks the callback method.
 */
package com.renlaria.jupiter.pay.alipay;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import com.renlaria.jupiter.pay.callback.PayCallback;

import java.util.Map;

/**
 * Lazily created singleton, unsynchronized; payTask is rebuilt from the activity given on each call.
 */
public class AlipayManager {

    private PayCallback callback;
    private com.alipay.sdk.app.PayTask payTask;
    private static AlipayManager INSTANCE;

    public static AlipayManager getInstance(Activity activity) {
        if (INSTANCE == null) {
            INSTANCE = new AlipayManager(activity);
        } else {
            INSTANCE.payTask = new com.alipay.sdk.app.PayTask(activity);
        }
        return INSTANCE;
    }

    private AlipayManager(Activity activity) {
        this.payTask = new com.alipay.sdk.app.PayTask(activity);
    }

    public synchronized void pay(String orderInfo, PayCallback callback) {
        this.callback = callback;
        Thread payThread = new Thread(new PayRunnable(orderInfo));
        payThread.start();
    }

    private class PayRunnable implements Runnable {

        /**
         * Built when pay constructs the runnable, so the Handler binds to the Looper of the thread
         * calling pay and results come back on that thread. pay therefore has to be called from a
         * thread that has a Looper.
         */
        private final Handler handler = new Handler();

        private String orderInfo;

        PayRunnable(String orderInfo) {
            this.orderInfo = orderInfo;
        }

        @Override
        public void run() {
            // Blocking SDK call; it runs on the started thread so the caller's thread stays free
            // while the payment runs.
            final Map<String, String> result = payTask.payV2(orderInfo, true);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The callback field is read when the post runs, not when pay ran, so a newer
                    // pay call made in between receives this result.
                    if (callback != null) {
                        if (result == null) {
                            callback.onError(1);
                        } else {
                            // A null result maps to onError(1), status 6002 to onError(3) and 4000
                            // to onError(2); a status other than the five checked calls no
                            // callback at all.
                            String resultStatus = result.get("resultStatus");
                            if (TextUtils.equals(resultStatus, "9000")) {
                                callback.onSuccess();
                            } else if (TextUtils.equals(resultStatus, "8000")) {
                                callback.onPending();
                            } else if (TextUtils.equals(resultStatus, "6001")) {
                                callback.onCancel();
                            } else if (TextUtils.equals(resultStatus, "6002")) {
                                callback.onError(3);
                            } else if (TextUtils.equals(resultStatus, "4000")) {
                                callback.onError(2);
                            }
                        }
                    }
                }
            });
        }

    }

}

/*
 * Receives a WeChat or Alipay payment outcome; onError gets 1, 2 or 3 here.
 */
package com.renlaria.jupiter.pay.callback;

public interface PayCallback {

    void onSuccess();

    void onError(int state);

    void onPending();

    void onCancel();
}

/*
 * Receives the code from a WeChat login response, passed on by WxPayManager.onWxAuthCode.
 */
package com.renlaria.jupiter.pay.callback;

public interface AuthCallback {
    void onAuthCode(String code);
}

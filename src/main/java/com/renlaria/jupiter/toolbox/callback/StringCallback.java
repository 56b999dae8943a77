/*
 * Abstract callback whose single hook, onResult, receives one string.
 */
package com.renlaria.jupiter.toolbox.callback;

/**
 * Description: 不传递错误信息,完全由调用者解决
 */

public abstract class StringCallback {

    protected abstract void onResult(String result);
}

/*
 * Shows toasts through the AppConfig2 context, either reusing one cached Toast so a new message
 * replaces its text, or creating a fresh Toast each time.
 */
package com.renlaria.jupiter.toolbox;

import android.widget.Toast;

/**
 * Toast显示工具类
 */
public class ToastUtil {
    private static Toast cachedToast = null;

    public static void showShort(String msg) {
        getSingleToast(msg, Toast.LENGTH_SHORT).show();
    }

    public static void showLong(String msg) {
        getSingleToast(msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Later calls change only the text: the cached toast keeps the duration from its first
     * creation, so showLong after showShort still shows briefly.
     */
    public static Toast getSingleToast(String msg, int length) {
        if (cachedToast == null) {
            cachedToast = Toast.makeText(AppConfig2.getAppContext(), msg, length);
        } else {
            cachedToast.setText(msg);
        }
        return cachedToast;
    }

    public static void showShortNew(String msg) {
        createToast(msg, Toast.LENGTH_SHORT).show();
    }

    public static void showLongNew(String msg) {
        createToast(msg, Toast.LENGTH_LONG).show();
    }

    public static Toast createToast(String msg, int length) {
        return Toast.makeText(AppConfig2.getAppContext(), msg, length);
    }
}

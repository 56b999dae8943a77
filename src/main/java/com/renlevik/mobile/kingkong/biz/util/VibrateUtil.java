/*
 * Vibrates the device once for 150 ms through the system vibrator service, using the application
 * context.
 */
package com.renlevik.mobile.kingkong.biz.util;

import android.content.Context;
import android.os.Vibrator;

import com.renlaria.jupiter.toolbox.AppConfig2;

public class VibrateUtil {
    public static void vibrate() {
        Vibrator vibrator = (Vibrator) AppConfig2.getAppContext().getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(150);
    }
}

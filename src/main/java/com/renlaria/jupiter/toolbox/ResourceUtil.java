/*
 * Looks up drawables and colors by resource ID through the application context stored by
 * AppConfig2, so AppConfig2.init must have run first.
 */
package com.renlaria.jupiter.toolbox;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

/**
 * ResourceUtil
 */
public class ResourceUtil {

    public static Drawable getDrawable(int res) {
        return ContextCompat.getDrawable(AppConfig2.getAppContext().getApplicationContext(), res);
    }

    public static int getColor(int res) {
        return ContextCompat.getColor(AppConfig2.getAppContext().getApplicationContext(), res);
    }
}

/*
 * Sets or clears the brightness override on an activity's window by editing its
 * WindowManager.LayoutParams and writing them back. A null activity or window is ignored.
 */
package com.renlevik.mobile.kingkong.biz.util;

import android.app.Activity;
import android.view.WindowManager;

/**
 * 调节当前页面（窗口）的屏幕亮度，不改系统设置。
 */
public class BrightnessUtil {

    /**
     * @param brightness 亮度百分比 0~100，超出范围按边界处理
     */
    public static void setBrightness(Activity activity, int brightness) {
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        // Example: 150 becomes 100 and so 1.0f, -5 becomes 0 and so 0.0f, and 40 gives 0.4f.
        int value = Math.max(0, Math.min(100, brightness));
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.screenBrightness = value / 100f;
        // The change only takes effect once the edited params are set back on the window.
        activity.getWindow().setAttributes(lp);
    }

    /**
     * 恢复为跟随系统亮度
     */
    public static void resetBrightness(Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        activity.getWindow().setAttributes(lp);
    }
}

/*
 * Converts dp and sp to whole pixels using the display metrics of the given context. The three
 * alias methods all delegate to dpToPx.
 */
package com.renlaria.jupiter.toolbox;

import android.content.Context;

/**
 * dp/sp 与像素的换算. dip2px, dipToPx, dp2px 都是 dpToPx.
 */
public class DensityUtil {

    /**
     * dp 转为像素, 四舍五入
     */
    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds the result; for example, 10dp at density 2.75 is
        // 27.5, and adding 0.5 gives 28.
        return (int) (dp * density + 0.5f);
    }

    public static int dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dip2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dipToPx(Context context, float dp) {
        return dpToPx(context, dp);
    }

    /**
     * sp 转为像素 (随系统字体缩放), 四舍五入
     */
    public static int spToPx(float sp, Context context) {
        // Takes sp before the context, the reverse of the argument order in dpToPx.
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (sp * scaledDensity + 0.5f);
    }
}

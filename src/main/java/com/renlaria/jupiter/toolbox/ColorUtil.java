/*
 * Turns a color string into an Android color int, falling back to black instead of throwing.
 */
package com.renlaria.jupiter.toolbox;

import android.graphics.Color;
import android.text.TextUtils;

import com.renlaria.jupiter.toolbox.c.Logger;

/**
 * 颜色工具
 */
public class ColorUtil {

    /**
     * 解析 "#RRGGBB" / "#AARRGGBB" 等颜色; 空值或无法解析时返回黑色 (颜色常来自服务器配置).
     */
    public static int parseColor(String color) {
        if (TextUtils.isEmpty(color)) {
            return Color.BLACK;
        }
        try {
            // Trimmed first, because Color.parseColor rejects surrounding spaces with an
            // IllegalArgumentException.
            return Color.parseColor(color.trim());
        } catch (IllegalArgumentException e) {
            Logger.error("ColorUtil", "Unknown color " + color);
            return Color.BLACK;
        }
    }
}

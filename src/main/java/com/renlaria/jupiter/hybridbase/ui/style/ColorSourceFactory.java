/*
 * forName maps a style name to a ColorSource holding one fixed color. Anything that is not a "#"
 * color resolves to black.
 */
package com.renlaria.jupiter.hybridbase.ui.style;

import android.graphics.Color;
import android.text.TextUtils;

/**
 * Maps the "titlestyle" argument of the web container to its status bar color. A style given as a
 * color ("#RRGGBB" or "#AARRGGBB") is used as is; any other style, or none, gives black.
 */
public class ColorSourceFactory {

    public ColorSource forName(String name) {
        int color = Color.BLACK;
        if (!TextUtils.isEmpty(name) && name.startsWith("#")) {
            try {
                // Color.parseColor throws for a malformed value such as "#12345" (five digits),
                // and that also falls back to black.
                color = Color.parseColor(name);
            } catch (IllegalArgumentException e) {
                color = Color.BLACK;
            }
        }
        // The color is copied into a final local so the anonymous ColorSource can capture it.
        final int result = color;
        return new ColorSource() {
            @Override
            public int getColor() {
                return result;
            }
        };
    }
}

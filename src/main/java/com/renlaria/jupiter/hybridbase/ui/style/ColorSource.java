/*
 * ColorSourceFactory's instances return the one color fixed when they were created.
 */
package com.renlaria.jupiter.hybridbase.ui.style;

/**
 * A packed ARGB color for the web container's status bar.
 */
public interface ColorSource {
    int getColor();
}

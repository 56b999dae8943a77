/*
 * Callback telling a page that an Exposable has registered a trackable view.
 */
package com.renlaria.jupiter.statistics.d;

/**
 * 曝光量监听.
 */

public interface ExposureListener {
    public void onExposableAdded(Exposable exposable);
}

/*
 * Contract for switching a refresh header into its loading display.
 */
package com.renlaria.jupiter.hybridbase.widget.swipeloadlayout;

public interface HeaderLoadingStarter {

    void startLoading();
}

/*
 * One-method interface with the same startLoading signature as HeaderLoadingStarter.
 */
package com.renlaria.jupiter.hybridbase.widget.swipeloadlayout;

public interface LoadingStarter {

    void startLoading();
}

/*
 * Hooks a pull-to-refresh header receives: pull start, drag progress, release, success, reset.
 */
package com.renlaria.jupiter.hybridbase.widget.swipeloadlayout;

public interface RefreshHeaderCallback {

    void onPullStart();

    void onPullProgress(int scrollDistance, boolean isDragging, boolean onReleaseEvent);

    void onRelease();

    void showSuccess();

    void reset();
}

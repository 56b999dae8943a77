/*
 * Lets a tab fragment learn when a tab switch hides it or shows it again.
 */
package com.renlevik.mobile.kingkong.base.tab;

/**
 *
 * TabFragment的生命周期回调接口
 *
 */
public interface TabVisibilityListener {
    void onShow();
    void onHide();
}

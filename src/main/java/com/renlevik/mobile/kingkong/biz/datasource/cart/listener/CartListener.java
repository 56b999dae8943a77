/*
 * Single-method callback for code that must react when data changes.
 */
package com.renlevik.mobile.kingkong.biz.datasource.cart.listener;

public interface CartListener {
    /**
     * 数据改变
     */
    public void onChanged();
}

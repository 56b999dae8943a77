/*
 * Supplies an item count and, for each position, its data object and the view showing it.
 */
package com.renlaria.jupiter.widget;

import android.view.View;

public interface PortableScrollViewAdapter<T> {

    /**
     * 返回数据总数
     */
    public int getCount();

    /**
     * 根据位置返回对象
     */
    public T getItem(int position);

    /**
     * 根据View位置返回视图
     */
    public View getView(int position);
}

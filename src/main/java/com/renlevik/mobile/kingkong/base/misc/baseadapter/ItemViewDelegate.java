/*
 * Contract for one kind of row: its layout, the items it claims and how it binds them.
 */
package com.renlevik.mobile.kingkong.base.misc.baseadapter;

/**
 * delegate的接口
 * @param <T>
 */
public interface ItemViewDelegate<T>
{
    int getItemViewLayoutId();

    boolean isForViewType(T item, int position);

    void convert(ViewHolder holder, T t, int position);
}

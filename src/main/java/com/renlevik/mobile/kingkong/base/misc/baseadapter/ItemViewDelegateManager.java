package com.renlevik.mobile.kingkong.base.misc.baseadapter;

import android.support.v4.util.SparseArrayCompat;

/**
 * delegate的管理，分發通知
 *
 * 每個adpter持有一個itemViewDelegateManager，作為控制中心，部分事情會委派給其完成
 *
 */
public class ItemViewDelegateManager<T>
{
    SparseArrayCompat<ItemViewDelegate<T>> delegates = new SparseArrayCompat();

    //獲取delegate的數量
    public int size() {
        return delegates.size();
    }

    /**
     * 添加itemViewDelegate
     * @param itemViewDelegate
     * @return
     */
    public ItemViewDelegateManager<T> addDelegate(ItemViewDelegate<T> itemViewDelegate) {

        // The key is the count at insertion time: the first delegate gets 0, the second 1. A null
        // delegate is ignored and takes no key.
        int viewType = delegates.size();
        if (itemViewDelegate != null) {
            delegates.put(viewType++, itemViewDelegate);
        }

        return this;
    }

    /**
     * 通過delegates確定每個位置對應的viewtype
     * @param item
     * @param position
     * @return
     */
    public int getItemViewType(T item, int position) {
        int viewType;
        // Scans from the last added, so later delegates win. Returns -1 when none matches.
        for (viewType = delegates.size() - 1; viewType >= 0; viewType--) {
            ItemViewDelegate<T> delegate = delegates.valueAt(viewType);
            if (delegate.isForViewType(item, position)) {
                return delegates.keyAt(viewType);
            }
        }
        return -1;
    }

    /**
     * 具體轉化的委托方法
     * @param holder
     * @param item
     * @param position
     */
    public void convert(ViewHolder holder, T item, int position) {
        int size = delegates.size();
        // Scans from the last added, as getItemViewType does, so the delegate that made the view
        // also binds it. If nothing matches, nothing is bound.
        for (int viewType = size - 1; viewType >= 0; viewType--) {
            ItemViewDelegate<T> delegate = delegates.valueAt(viewType);
            if (delegate.isForViewType(item, position)) {
                delegate.convert(holder, item, position);
                return;
            }
        }
        return;
    }
    
    public ItemViewDelegate getDelegate(int viewType)
    {
        // Returns null for a viewType with no delegate.
        return delegates.get(viewType);
    }
}

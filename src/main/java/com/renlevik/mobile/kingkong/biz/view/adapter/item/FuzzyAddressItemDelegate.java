/*
 * Adapter delegate for fuzzy address results whose shopStatus is 10. It shows receiveAddress and
 * receiveContext in the available-address layout.
 */
package com.renlevik.mobile.kingkong.biz.view.adapter.item;

import com.renlevik.mobile.kingkong.R;
import com.renlevik.mobile.kingkong.base.misc.baseadapter.ItemViewDelegate;
import com.renlevik.mobile.kingkong.base.misc.baseadapter.ViewHolder;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.BaseFuzzyAddressModel;

public class FuzzyAddressItemDelegate implements ItemViewDelegate<BaseFuzzyAddressModel> {

    @Override
    public int getItemViewLayoutId() {
        return R.layout.item_fuzzy_search_address_available;
    }

    @Override
    public boolean isForViewType(BaseFuzzyAddressModel item, int position) {
        // Exact match on 10; an item with any other status needs another delegate, such as the one
        // that matches 20.
        return item.shopStatus == 10;
    }

    @Override
    public void convert(ViewHolder holder, BaseFuzzyAddressModel item, int position) {
        holder.setText(R.id.text_address, item.receiveAddress);
        holder.setText(R.id.text_address_detail, item.receiveContext);
    }
}

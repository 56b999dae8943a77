/*
 * Adapter delegate for fuzzy address results whose shopStatus is 20. It binds the same two text
 * fields as the status-10 delegate, but into the unavailable-address layout.
 */
package com.renlevik.mobile.kingkong.biz.view.adapter.item;

import com.renlevik.mobile.kingkong.R;
import com.renlevik.mobile.kingkong.base.misc.baseadapter.ItemViewDelegate;
import com.renlevik.mobile.kingkong.base.misc.baseadapter.ViewHolder;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.BaseFuzzyAddressModel;

public class FuzzyAddressTipDelegate implements ItemViewDelegate<BaseFuzzyAddressModel> {

    @Override
    public int getItemViewLayoutId() {
        return R.layout.item_fuzzy_search_address_unavailable;
    }

    @Override
    public boolean isForViewType(BaseFuzzyAddressModel item, int position) {
        // Only status 20 matches; the two address delegates differ only in this test and in the
        // layout id.
        return item.shopStatus == 20;
    }

    @Override
    public void convert(ViewHolder holder, BaseFuzzyAddressModel item, int position) {
        holder.setText(R.id.text_address, item.receiveAddress);
        holder.setText(R.id.text_address_detail, item.receiveContext);

    }
}

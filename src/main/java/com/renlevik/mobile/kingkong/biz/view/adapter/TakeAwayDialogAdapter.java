/*
 * Shows only each TakeawayAddressModel's receiveAddress as a row's text, with the constructor
 * passing null context, layout 0 and null data to CommonAdapter.
 */
package com.renlevik.mobile.kingkong.biz.view.adapter;

import com.renlevik.mobile.kingkong.R;
import com.renlevik.mobile.kingkong.base.misc.baseadapter.CommonAdapter;
import com.renlevik.mobile.kingkong.base.misc.baseadapter.ViewHolder;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.TakeawayAddressModel;

public class TakeAwayDialogAdapter extends CommonAdapter<TakeawayAddressModel> {
    @Override
    protected void convert(ViewHolder holder, TakeawayAddressModel takeawayAddressModel, int position) {
        holder.setText(R.id.address_tv,takeawayAddressModel.receiveAddress);
    }

    protected TakeAwayDialogAdapter() {
        super(null, 0, null);
    }
}

/*
 * Feeds fuzzy address search models to the multi-type base adapter. Each row is drawn by one of
 * the two delegates registered here: the address item delegate or the tip delegate.
 */
package com.renlevik.mobile.kingkong.biz.view.adapter;

import android.content.Context;

import com.renlevik.mobile.kingkong.base.misc.baseadapter.MultiItemTypeAdapter;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.BaseFuzzyAddressModel;
import com.renlevik.mobile.kingkong.biz.view.adapter.item.FuzzyAddressItemDelegate;
import com.renlevik.mobile.kingkong.biz.view.adapter.item.FuzzyAddressTipDelegate;

import java.util.List;

public class FuzzySearchAddressAdapter extends MultiItemTypeAdapter<BaseFuzzyAddressModel> {

    public FuzzySearchAddressAdapter(Context context, List<BaseFuzzyAddressModel> datas) {
        super(context, datas);

        addItemViewDelegate(new FuzzyAddressItemDelegate());
        addItemViewDelegate(new FuzzyAddressTipDelegate());
    }
}

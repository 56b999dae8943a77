/*
 * Binds shop records into list rows through CommonAdapter, filling each row with the shop's name,
 * address and distance text.
 */
package com.renlevik.mobile.kingkong.biz.view.adapter;

import android.content.Context;

import com.renlevik.mobile.kingkong.R;
import com.renlevik.mobile.kingkong.base.misc.baseadapter.CommonAdapter;
import com.renlevik.mobile.kingkong.base.misc.baseadapter.ViewHolder;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.ShopDetailVO;

import java.util.List;

public class AddressAdapter extends CommonAdapter<ShopDetailVO> {

    public AddressAdapter(Context context, int layoutId, List<ShopDetailVO> datas) {
        super(context, layoutId, datas);
    }

    @Override
    public void convert(ViewHolder holder, ShopDetailVO shop, int position) {
        holder.setText(R.id.text_store_name, shop.storeName);
        holder.setText(R.id.text_store_address, shop.storeAddress);
        holder.setText(R.id.text_distance, shop.distanceDesc);
    }

}

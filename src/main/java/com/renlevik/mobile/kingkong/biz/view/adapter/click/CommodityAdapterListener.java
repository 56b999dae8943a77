/*
 * Callback for adapter item clicks, passing the clicked item, its position, the clicked view and
 * its GaCommodityModel.
 */
package com.renlevik.mobile.kingkong.biz.view.adapter.click;

import android.view.View;

import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item.BaseItem;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.GaCommodityModel;

public interface CommodityAdapterListener {
    void onItemClick(BaseItem baseItem, int position, View view, GaCommodityModel gaModel);
}

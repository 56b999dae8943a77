/*
 * Package commodity entry with type code 30, the packageType ItemAdapter switches on to build it.
 * Its list view model is always marked deletable, whereas SingleItem is marked deletable only when
 * it has no features.
 */
package com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item;

import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.commodityviewmodel.CommodityListViewModel;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.SkuModel;

import java.util.List;

public class PackageItem extends BaseItem {

    public List<SkuModel> skuViews;

    @Override
    public int getItemType() {
        return 30;
    }

    @Override
    public CommodityListViewModel getlistviewmodel() {
        CommodityListViewModel listViewModel = super.getlistviewmodel();
        listViewModel.canDeleteInList = true;
        return listViewModel;
    }
}

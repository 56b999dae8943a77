/*
 * Self-selection package entry with type code 40, created by ItemAdapter for packageType 40
 * together with its SkuModel list.
 */
package com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item;

import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.SkuModel;

import java.util.List;

public class SelfSelectionItem extends BaseItem {
    public List<SkuModel> skuViews;

    @Override
    public int getItemType() {
        return 40;
    }
}

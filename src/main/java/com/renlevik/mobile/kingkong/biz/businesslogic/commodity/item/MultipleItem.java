/*
 * Multi-spec commodity entry with type code 20, the code ItemHelper also uses; ItemAdapter fills
 * its sort and SkuModel list.
 */
package com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item;

import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.SkuModel;

import java.util.List;

public class MultipleItem extends BaseItem {

    public int itemSort;// 排序

    public List<SkuModel> skuViews;

    @Override
    public int getItemType() {
        return 20;
    }

}

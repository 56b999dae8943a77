package com.renlevik.mobile.kingkong.biz.datasource.entity.presenter;

import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item.BaseItem;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.itemwrap.BaseItemWrap;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.itemwrap.PackageItemWrap;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.itemwrap.SingleItemWrap;

import java.util.ArrayList;
import java.util.List;

public class H5TakeAwayInputCartModel {
    public int shopId;
    public List<H5TakeAwaySkuModel> skuModels;
    public List<H5TakeAwaySkuModel> packageModels;

    public H5TakeAwayInputCartModel() {
        skuModels = new ArrayList<>();
        packageModels = new ArrayList<>();
    }

    /**
     * Items of type 10 are cast to SingleItemWrap and added to skuModels. Other package items are
     * added to packageModels; any other items are not added.
     */
    public void add(BaseItemWrap item) {
        if (item.item.getItemType() == BaseItem.ITEMTYPE.SINGLEITEM_TYPE) {
            skuModels.add(H5TakeAwaySkuModel.build((SingleItemWrap) item));
        }  else if (item instanceof PackageItemWrap) {
            packageModels.add(H5TakeAwaySkuModel.build((PackageItemWrap) item));
        }
    }
}

/*
 * Holds the SKU models to add and to delete for one shop, with getters and setters over the public
 * fields. Both lists start empty, but the setters accept any list, including null, so readers
 * cannot assume they are non-null after a set.
 */
package com.renlevik.mobile.kingkong.biz.datasource.entity.presenter;

import java.util.ArrayList;
import java.util.List;

public class H5TakeAwayOutputCartModel {

    public List<H5TakeAwaySkuModel> addSkuList;
    public List<H5TakeAwaySkuModel> deleteSkuList;
    public int shopId;

    public H5TakeAwayOutputCartModel() {
        addSkuList = new ArrayList<>();
        deleteSkuList = new ArrayList<>();
    }

    public List<H5TakeAwaySkuModel> getAddSkuList() {
        return addSkuList;
    }

    public void setAddSkuList(List<H5TakeAwaySkuModel> addSkuList) {
        this.addSkuList = addSkuList;
    }

    public List<H5TakeAwaySkuModel> getDeleteSkuList() {
        return deleteSkuList;
    }

    public void setDeleteSkuList(List<H5TakeAwaySkuModel> deleteSkuList) {
        this.deleteSkuList = deleteSkuList;
    }

    public int getShopId() {
        return shopId;
    }

    public void setShopId(int shopId) {
        this.shopId = shopId;
    }
}

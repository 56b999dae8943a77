/*
 * Presents a combination product to the H5 layer. The converting constructor copies a SpuVOModel's
 * identity, prices and type and wraps each sku in an H5SkuModel, and syncSpuValue later refreshes
 * the display fields from an updated SpuVOModel.
 */
package com.renlevik.mobile.kingkong.biz.datasource.entity.presenter;

import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.SkuVOModel;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.SpuVOModel;

import java.util.ArrayList;
import java.util.List;

public class H5PackageModel {
    public int type;
    public String spuName;
    public int spuId;
    public int count;
    public String spuThumb;
    public String spuDesc;
    public String spuOriginalPrice;
    public String spuActualPrice;
    public List<H5SkuModel> skuVOs;

    public H5PackageModel() {

    }

    public H5PackageModel(SpuVOModel spuVOModel) {
        this.spuId = spuVOModel.spuId;
        this.count = spuVOModel.count;
        this.spuThumb = spuVOModel.spuThumb;
        this.spuDesc = spuVOModel.spuDesc;
        this.spuOriginalPrice = spuVOModel.spuOriginalPrice;
        this.spuActualPrice = spuVOModel.spuNewActualPrice;
        this.spuName = spuVOModel.spuName;
        this.type = spuVOModel.spuType;
        List<H5SkuModel> h5SkuModels = new ArrayList<>();
        // spuVOModel.skuVOs must be non-null; the sku order is kept.
        for (SkuVOModel skuVOModel : spuVOModel.skuVOs) {
            h5SkuModels.add(new H5SkuModel(skuVOModel));
        }
        this.skuVOs = h5SkuModels;
    }

    public int getLocalSpuId() {
        // type and spuId are added as ints before becoming a string, so type 30 with spuId 5 gives
        // "35", whose hash is the key.
        return ((type + spuId) + "").hashCode();
    }

    public void syncSpuValue(SpuVOModel spuVOModel) {
        // Updates only name, thumbnail and both prices; count, type and skus stay unchanged.
        spuName = spuVOModel.spuName;
        spuThumb = spuVOModel.spuThumb;
        spuOriginalPrice = spuVOModel.spuOriginalPrice;
        spuActualPrice = spuVOModel.spuNewActualPrice;
    }


}

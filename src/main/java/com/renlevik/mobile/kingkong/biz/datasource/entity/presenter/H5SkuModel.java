/*
 * Flattens a SkuVOModel into the plain form the H5 layer uses. It copies ids, names, prices, count
 * and status, turns the selected-feature map into a list, and copies the category ids into this
 * model's own list.
 */
package com.renlevik.mobile.kingkong.biz.datasource.entity.presenter;

import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.SkuVOModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class H5SkuModel {

    public int count;
    public int skuId;
    public int localSkuId;
    public String skuName;
    public String skuThumb;
    public String skuOriginalPrice;
    public String skuNewActualPrice;
    public String spuName;
    public String skuDesc;
    public String skuShortName;
    public String unit;
    public int status;
    public List<Integer> categoryIds = new ArrayList<>();
    public List<H5Feature> features; //选择的属性
    public int spuType;

    public H5SkuModel(SkuVOModel skuVOModel) {
        this.skuId = skuVOModel.skuId;
        this.skuName = skuVOModel.skuName;
        this.skuThumb = skuVOModel.skuThumb;
        this.skuOriginalPrice = skuVOModel.skuOriginalPrice;
        this.skuNewActualPrice = skuVOModel.skuNewActualPrice;
        this.unit = skuVOModel.skuUnit;
        this.count = skuVOModel.count;
        this.localSkuId = skuVOModel.localSkuId;
        this.spuName = skuVOModel.spuName;
        this.status = skuVOModel.status;
        // features stays null when the sku has no selFeatures map; otherwise each key/value entry
        // becomes one H5Feature, in the map's iteration order.
        if (skuVOModel.selFeatures != null) {
            List<H5Feature> featureList = new ArrayList<>();
            for (Map.Entry<String, String> feature : skuVOModel.selFeatures.entrySet()) {
                featureList.add(new H5Feature(feature.getKey(), feature.getValue()));
            }
            this.features = featureList;
        }
        this.skuDesc = skuVOModel.getDesc();
        this.skuShortName = skuVOModel.skuShortName;
        // Clearing first leaves only the sku's ids in the list. The list is this model's own, so
        // later changes to the sku's categoryIds do not show here. The source list must be
        // non-null.
        this.categoryIds.clear();
        this.categoryIds.addAll(skuVOModel.categoryIds);
        this.spuType = skuVOModel.spuType;
    }

    public H5SkuModel() {
    }
}

/*
 * Builds flat cart-entry models from single-item and package wrappers, each holding a merchant id,
 * a count and feature pairs. The single-item overload copies each entry of featureSelected into an
 * H5TakeAwayFeatureModel. The package overload copies only count and merchId, leaving features as
 * the empty list made by the constructor.
 */
package com.renlevik.mobile.kingkong.biz.datasource.entity.presenter;

import com.renlaria.jupiter.toolbox.CollectionUtil;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item.PackageItem;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item.SingleItem;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.itemwrap.PackageItemWrap;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.itemwrap.SingleItemWrap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class H5TakeAwaySkuModel {
    public List<H5TakeAwayFeatureModel> features;
    public int merchId;
    public int count;

    public H5TakeAwaySkuModel() {
        features = new ArrayList<>();
    }

    public static H5TakeAwaySkuModel build(SingleItemWrap item) {
        H5TakeAwaySkuModel model = new H5TakeAwaySkuModel();

        // When CollectionUtil.isEmpty reports the map empty, features stays empty; otherwise pairs
        // are added in the map's own iteration order.
        if (!CollectionUtil.isEmpty(item.featureSelected)) {
            for (Map.Entry<String, String> feature : item.featureSelected.entrySet()) {
                H5TakeAwayFeatureModel f = new H5TakeAwayFeatureModel();
                f.name = feature.getKey();
                f.value = feature.getValue();
                model.features.add(f);
            }

        }
        // item.item must be a SingleItem, or this cast throws ClassCastException.
        SingleItem singleItem = (SingleItem) item.item;
        model.merchId = singleItem.merchId;
        model.count = item.count;
        return model;
    }

    public static class H5TakeAwayFeatureModel {
        public String name;
        public String value;
    }

    public static H5TakeAwaySkuModel build(PackageItemWrap packageItemWrap) {
        H5TakeAwaySkuModel h5TakeAwaySkuModel = new H5TakeAwaySkuModel();
        h5TakeAwaySkuModel.count = packageItemWrap.count;
        // packageItemWrap.item must be a PackageItem, or this cast throws ClassCastException.
        PackageItem packageItem = (PackageItem) packageItemWrap.item;
        h5TakeAwaySkuModel.merchId = packageItem.merchId;
        return h5TakeAwaySkuModel;
    }
}

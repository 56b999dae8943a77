/*
 * Wraps a single sku together with the feature options chosen for it. Its identity comes from
 * merchId, item type and the chosen features, and its prices are per-unit item prices times count.
 * Refreshing against a cache model copies fresh fields from each cart single item with the same
 * merchId and salesType 0. It also picks a default feature if none is chosen, and marks the wrap
 * found only when that sku's status is 10.
 */
package com.renlevik.mobile.kingkong.biz.businesslogic.commodity.itemwrap;

import com.renlaria.jupiter.toolbox.CollectionUtil;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item.SingleItem;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.BaseFeaturesVO;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.CacheModel;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.SkuModel;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @brief 单品Wrap
 */
public class SingleItemWrap extends BaseItemWrap<SingleItem> {

    /**
     * Maps a feature name to its chosen value. makeWrapSelectDefaultFeature fills it when it is
     * empty, and getUniqueId and getSubTitle read it.
     */
    public HashMap<String, String> featureSelected = new HashMap<>();

    public SingleItemWrap() {

    }

    public SingleItemWrap(SingleItem item) {
        this.item = item;
        // The wrap starts with the item's own status rather than the base default.
        this.status = item.status;
    }

    @Override
    public int getUniqueId() {
        StringBuffer uniqueIdSb = new StringBuffer();
        uniqueIdSb.append(item.merchId).append("k").append(item.getItemType());
        if (featureSelected == null) {
            return uniqueIdSb.toString().hashCode();
        }
        for (Map.Entry<String, String> feature: featureSelected.entrySet()) {
            uniqueIdSb.append(feature.getKey()).append(",").append(feature.getValue());

        }
        return uniqueIdSb.toString().hashCode();
    }

    @Override
    public BigDecimal getOriginalPrice() {
        return new BigDecimal(item.originalPrice).multiply(new BigDecimal(count)).setScale(2, BigDecimal.ROUND_HALF_UP);
    }

    @Override
    public BigDecimal getActualPrice() {
        return new BigDecimal(item.actualPrice).multiply(new BigDecimal(count)).setScale(2, BigDecimal.ROUND_HALF_UP);
    }

    @Override
    public String getSubTitle() {
        StringBuffer subTitleSb = new StringBuffer();
        // Example: unit "500g" with a single feature value "large" gives "500g+large".
        subTitleSb.append(item.skuUnit);
        for (Map.Entry<String, String> feature: featureSelected.entrySet()) {
            subTitleSb.append("+").append(feature.getValue());
        }
        return subTitleSb.toString();
    }

    @Override
    public void findValidModelAndRefreshData(CacheModel model) {
        boolean isFind = false;
        if(CollectionUtil.isEmpty(model.cartSingleItems)) {
            // 当前库存没有该单品 100%找不到匹配
        } else {
            for (SkuModel skuModel : model.cartSingleItems) {
                if (skuModel.merchId == item.merchId && skuModel.salesType == 0) {
                    // The item is updated in place even when skuStatus is not 10, so prices and
                    // text are refreshed while the wrap still ends with status 20.
                    item.id = skuModel.skuId;
                    item.originalPrice = skuModel.skuOriginalPrice;
                    item.actualPrice = skuModel.skuActualPrice;
                    makeWrapSelectDefaultFeature(skuModel.featuresVOs);
                    item.title = skuModel.skuName;
                    item.subTitle = skuModel.skuUnit;
                    item.skuDesc = skuModel.skuDesc;
                    item.skuShortName = skuModel.skuShortName;
                    item.skuUnit = skuModel.skuUnit;
                    item.thumb = skuModel.skuThumb;
                    item.marks = skuModel.itemMarks;
                    if (skuModel.skuStatus == 10) {
                        isFind = true;
                        status = 10;
                        selected = true;
                    }
                }
            }
        }
        if (!isFind) {
            status = 20;
        }
    }

    /**
     * Sets a default only when nothing is selected yet and the first feature group has values; it
     * takes the first value of the first group.
     */
    public void makeWrapSelectDefaultFeature(List<BaseFeaturesVO> featuresVOs) {
        if (!CollectionUtil.isEmpty(featuresVOs) && !CollectionUtil.isEmpty(featuresVOs.get(0).values)) {
            if (CollectionUtil.isEmpty(featureSelected)) {
                featureSelected.put(featuresVOs.get(0).name, featuresVOs.get(0).values.get(0));
            }
        }
    }
}

/*
 * Cart entry for a clearance-sale commodity. Prices are the item's unit prices times `count`,
 * rounded half-up to 2 decimals. The subtitle and unique id include the chosen feature values.
 * `findValidModelAndRefreshData` copies every field of the matching cached sku (same `merchId`,
 * `salesType` 10) into the item, rebuilds its marks as a single clearance tag, and marks the entry
 * valid only when that sku's status is 10; otherwise status becomes 20.
 */
package com.renlevik.mobile.kingkong.biz.businesslogic.commodity.itemwrap;

import com.renlaria.jupiter.toolbox.CollectionUtil;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item.ClearanceSaleItem;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.BaseCommodityMarkListVo;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.BaseFeaturesVO;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.CacheModel;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.SkuModel;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClearanceSaleItemWrap extends BaseItemWrap<ClearanceSaleItem>{
    /**
     * Feature name to chosen value; `HashMap` iteration order decides the order of values in both
     * the subtitle and the unique-id key.
     */
    public HashMap<String, String> featureSelected = new HashMap<>();
    public ClearanceSaleItemWrap(){

    }
    public ClearanceSaleItemWrap(ClearanceSaleItem item){
        this.item = item;
        // Status is taken from the item rather than the default 10.
        this.status = item.status;

    }
    @Override
    public BigDecimal getOriginalPrice() {
        // For example, unit price 12.5 and count 3 give 37.50.
        return new BigDecimal(item.originalPrice).multiply(new BigDecimal(count)).setScale(2, BigDecimal.ROUND_HALF_UP);
    }

    @Override
    public BigDecimal getActualPrice() {
        return new BigDecimal(item.actualPrice).multiply(new BigDecimal(count)).setScale(2, BigDecimal.ROUND_HALF_UP);
    }

    @Override
    public String getSubTitle() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(item.skuUnit);
        // For example, unit "box" with one chosen value "spicy" gives "box+spicy"; with no
        // features it is just the unit.
        for(Map.Entry<String, String> entry: featureSelected.entrySet()){
            buffer.append("+").append(entry.getValue());
        }
        return buffer.toString();
    }

    @Override
    public void findValidModelAndRefreshData(CacheModel cacheModel) {

        boolean found = false;
        if (!CollectionUtil.isEmpty(cacheModel.cartSingleItems)) {
            for (SkuModel skuModel : cacheModel.cartSingleItems) {
                // Every matching sku overwrites the item's fields, so the last match supplies the
                // data, while `found` becomes true if any match has status 10.
                if (skuModel.merchId == item.merchId && skuModel.salesType == 10) {
                    item.id = skuModel.skuId;
                    item.originalPrice = skuModel.skuOriginalPrice;
                    item.actualPrice = skuModel.skuActualPrice;
                    // Picks a default feature only when none is chosen yet, so an existing choice
                    // survives a refresh.
                    makeWrapSelectDefaultFeature(skuModel.featuresVOs);
                    item.title = skuModel.skuName;
                    item.subTitle = skuModel.skuUnit;
                    item.skuDesc = skuModel.skuDesc;
                    item.skuShortName = skuModel.skuShortName;
                    item.skuUnit = skuModel.skuUnit;
                    item.thumb = skuModel.skuThumb;
                    // Replaces any existing marks, so `getScoreTag` afterwards returns the
                    // clearance tag's score.
                    initClearanceTag();
                    if (skuModel.skuStatus == 10) {
                        found = true;
                        // Only this path re-selects the entry; the not-found path sets status 20
                        // and leaves `selected` as it was.
                        status = 10;
                        selected = true;
                    }
                }
            }
        }

        if (!found) {
            status = 20;
        }
    }

    @Override
    public int getUniqueId() {
        // The key is `merchId`, "k", the item type, then "name,value" for each chosen feature.
        // Items differing only in feature choice get different ids.
        StringBuffer buffer = new StringBuffer();
        buffer.append(item.merchId);

        buffer.append("k").append(item.getItemType());
        if (featureSelected == null) {
            return buffer.toString().hashCode();
        } else {
            for (Map.Entry<String, String> entry : featureSelected.entrySet()) {
                buffer.append(entry.getKey()).append(",").append(entry.getValue());
            }
            return buffer.toString().hashCode();
        }
    }

    /**
     * Takes the first value of the first feature group, and only when that group has values.
     */
    public void makeWrapSelectDefaultFeature(List<BaseFeaturesVO> featuresVOs) {
        if (!CollectionUtil.isEmpty(featuresVOs)
                && !CollectionUtil.isEmpty(featuresVOs.get(0).values)) {
            if (CollectionUtil.isEmpty(featureSelected))
                featureSelected.put(featuresVOs.get(0).name, featuresVOs.get(0).values.get(0));
        }
    }

    public void initClearanceTag(){
        item.marks = new ArrayList<>();
        BaseCommodityMarkListVo clearanceTag = new BaseCommodityMarkListVo();
        clearanceTag.initClearanceScoreTag();
        item.marks.add(clearanceTag);
    }

}

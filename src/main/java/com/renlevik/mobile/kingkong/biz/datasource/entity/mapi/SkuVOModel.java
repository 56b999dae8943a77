/*
 * One purchasable SKU variant with its chosen feature values, filled from H5 SKU or coupon-package
 * data and refreshed through syncValue. The selected features live in a name-to-value map. That
 * map drives both the display text from getDesc and the local ids from getScanLocalSkuId and
 * getTakeawayLocalSkuId. Identity is localSkuId alone: equals and hashCode both use it, so it must
 * be assigned before instances go into sets or maps. clone gives the copy its own feature map,
 * while other references stay shared.
 */
package com.renlevik.mobile.kingkong.biz.datasource.entity.mapi;

import com.renlevik.mobile.kingkong.biz.datasource.entity.presenter.H5Feature;
import com.renlevik.mobile.kingkong.biz.datasource.entity.presenter.H5PackageGroupModel;
import com.renlevik.mobile.kingkong.biz.datasource.entity.presenter.H5SkuModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SkuVOModel implements Serializable, Cloneable {
    public List<String> skuTags = null;
    /**
     * Starts as an empty list so the H5 constructor can clear and refill it.
     */
    public List<Integer> categoryIds = new ArrayList<Integer>();
    public String skuShortName;
    public String skuThumb;
    public String skuOriginalPrice;
    public String skuNewActualPrice;
    public String skuUnit;
    /**
     * Maps each selected option name to its value; the H5 paths replace it with a fresh map, and
     * the local-id methods hash its entries.
     */
    public Map<String, String> selFeatures = new HashMap<String, String>();
    public List<FeaturesVOModel> featuresVOs;
    public int skuId;
    public String skuDesc;
    public int count;
    public int localSkuId;
    public String spuName;
    public String skuName;
    public int status;
    public int spuType;

    public int merchId;
    
    public boolean check;
    public int amiBtnMode = 0;

    public SkuVOModel() {

    }

    public SkuVOModel(H5SkuModel h5SkuModel) {
        skuId = h5SkuModel.skuId;
        skuName = h5SkuModel.skuName;
        skuThumb = h5SkuModel.skuThumb;
        skuOriginalPrice = h5SkuModel.skuOriginalPrice;
        skuNewActualPrice = h5SkuModel.skuNewActualPrice;
        skuUnit = h5SkuModel.unit;
        // An empty features list makes needShowSkuDialog return false for models built from H5
        // data.
        featuresVOs = new ArrayList<FeaturesVOModel>();
        count = h5SkuModel.count;
        Map<String, String> selected = new HashMap<String, String>();
        // A repeated feature name keeps the last value; null features leave the map empty.
        if (h5SkuModel.features != null) {
            for (H5Feature item : h5SkuModel.features) {
                selected.put(item.name, item.value);
            }
        }
        selFeatures = selected;
        localSkuId = h5SkuModel.localSkuId;
        spuName = h5SkuModel.spuName;
        status = h5SkuModel.status;
        skuDesc = h5SkuModel.skuDesc;
        skuShortName = h5SkuModel.skuShortName;
        categoryIds.clear();
        // The H5 category list is copied into this model's own list; a null list makes addAll
        // throw.
        categoryIds.addAll(h5SkuModel.categoryIds);
        spuType = h5SkuModel.spuType;
    }

    /**
     * Copies only the basic SKU fields. selFeatures stays the initial empty map, featuresVOs stays
     * null and localSkuId stays 0.
     */
    public SkuVOModel(H5PackageGroupModel.CouponSku couponSku) {
        skuId = couponSku.skuId;
        count = couponSku.count;
        skuName = couponSku.skuName;
        skuThumb = couponSku.skuThumb;
        skuOriginalPrice = couponSku.skuOriginalPrice;
        skuNewActualPrice = couponSku.skuActualPrice;
        skuUnit = couponSku.skuUnit;
        spuName = couponSku.spuName;
        status = couponSku.status;
        skuDesc = couponSku.skuDesc;
    }

    /**
     * Refreshes the same fields as the H5 constructor except skuShortName, categoryIds and
     * spuType, which keep their current values.
     */
    public void syncValue(H5SkuModel h5SkuModel) {
        skuId = h5SkuModel.skuId;
        skuName = h5SkuModel.skuName;
        skuThumb = h5SkuModel.skuThumb;
        skuOriginalPrice = h5SkuModel.skuOriginalPrice;
        skuNewActualPrice = h5SkuModel.skuNewActualPrice;
        skuUnit = h5SkuModel.unit;
        featuresVOs = new ArrayList<FeaturesVOModel>();
        count = h5SkuModel.count;
        Map<String, String> selected = new HashMap<String, String>();
        if (h5SkuModel.features != null) {
            for (H5Feature item : h5SkuModel.features) {
                selected.put(item.name, item.value);
            }
        }
        selFeatures = selected;
        localSkuId = h5SkuModel.localSkuId;
        spuName = h5SkuModel.spuName;
        status = h5SkuModel.status;
        skuDesc = h5SkuModel.skuDesc;
    }

    public boolean needShowSkuDialog() {
        return featuresVOs != null && featuresVOs.size() > 0;
    }

    /**
     * Updates only the two prices, leaving identity and selections untouched.
     */
    public void syncValue(SkuVOModel skuVOModel) {
        skuOriginalPrice = skuVOModel.skuOriginalPrice;
        skuNewActualPrice = skuVOModel.skuNewActualPrice;
    }

    public String getDesc() {
        String desc;
        // Without selections, spuType 20 shows the short name and other types show skuDesc.
        if (selFeatures == null || selFeatures.size() == 0) {
            if (spuType == 20) {
                desc = skuShortName;
            } else {
                desc = skuDesc;
            }
        } else {
            // Joins the short name and each selected value with '+': short name "Latte" with
            // values "L" and "hot" gives "Latte+L+hot", with the values in map iteration order.
            // The final substring drops the trailing '+'.
            StringBuffer sb = new StringBuffer();
            sb.append(skuShortName + "+");
            Iterator iter = selFeatures.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                String val = (String) entry.getValue();
                sb.append(val + "+");
            }
            desc = sb.substring(0, sb.length() - 1);
        }
        return desc;
    }

    /**
     * 生成本地Id,本地Id必须是唯一的，如果同样一个商品，选择不同的选项，属于不同的本地Id 的商品
     */
    public int getScanLocalSkuId() {
        int localId;
        String hashString;
        // The id string is skuId followed by each key,value pair, with no separator between pairs:
        // skuId 12 with {size=L} hashes "12size,L". An empty map hashes just "12", as null does,
        // so a different feature choice gives the same SKU a different id.
        hashString = "" + skuId;
        if (selFeatures == null) {
            localId = hashString.hashCode();
        } else {
            Iterator<Map.Entry<String, String>> iter = selFeatures.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, String> entry = (Map.Entry<String, String>) iter.next();
                hashString += (String) entry.getKey() + "," + (String) entry.getValue();
            }
            localId = hashString.hashCode();
        }
        return localId;

    }

    /**
     * 生成外卖本地Id,本地Id必须是唯一的，如果同样一个商品，选择不同的选项，属于不同的本地Id 的商品
     */
    public int getTakeawayLocalSkuId() {
        int localId;
        String hashString;
        // Same scheme as getScanLocalSkuId, but seeded with merchId instead of skuId.
        hashString = "" + merchId;
        if (selFeatures == null) {
            localId = hashString.hashCode();
        } else {
            Iterator<Map.Entry<String, String>> iter = selFeatures.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, String> entry = (Map.Entry<String, String>) iter.next();
                hashString += (String) entry.getKey() + "," + (String) entry.getValue();
            }
            localId = hashString.hashCode();
        }
        return localId;

    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o != null) {
            if(this==o){
                result=true;
            }else if(this.getClass()==o.getClass()){
                SkuVOModel skuVOModel=(SkuVOModel)o;
                // Only localSkuId is compared, matching hashCode below.
                result=localSkuId==(skuVOModel).localSkuId;
            }
        }
        return result;
    }

    
    @Override
    public int hashCode() {
        return localSkuId;
    }
    
    
    public SkuVOModel clone() throws CloneNotSupportedException {
        // super.clone copies the fields shallowly. The feature map is rebuilt, so changing the
        // copy's selections leaves the original alone, while lists such as categoryIds and
        // featuresVOs remain shared. selFeatures must be non-null here.
        Object copySkuVo = super.clone();
        Map<String, String> selectedCopy = new HashMap<String, String>();
        if (selectedCopy != null) {
            Iterator<Map.Entry<String, String>> iter = selFeatures.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, String> entry = (Map.Entry<String, String>) iter.next();
                selectedCopy.put(entry.getKey(), entry.getValue());
            }
        }
        ((SkuVOModel) copySkuVo).selFeatures = selectedCopy;
        return (SkuVOModel) copySkuVo;
    }
}

/*
 * Cart entry for a fast-food combo built from groups of selected skus. The unit original price is
 * the sum of the group totals. The unit actual price comes from the coupon's sale amount and falls
 * back to the original price when that amount cannot be read. Both are multiplied by `count`.
 * `findValidModelAndRefreshData` re-adapts the cached package items, swaps in the fast-food item
 * with the same id whose selected groups all validate, and otherwise marks status 20.
 */
package com.renlevik.mobile.kingkong.biz.businesslogic.commodity.itemwrap;

import com.renlaria.jupiter.toolbox.CollectionUtil;
import com.renlaria.jupiter.toolbox.c.Logger;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item.BaseItem;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item.FastFoodItem;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item.ItemAdapter;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item.ItemCacheHelper;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.CacheModel;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.FastFoodGroup;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class FastFoodItemWrap extends BaseItemWrap<FastFoodItem> {
    /**
     * Pricing and validation iterate this list without a null check, so it must be set before
     * those calls.
     */
    public ArrayList<FastFoodGroup> fastFoodGroups;

    public FastFoodItemWrap() {
    }
    public FastFoodItemWrap(FastFoodItem item){
        this.item = item;
    }

    @Override
    public int getUniqueId() {
        // The key joins `merchId`, actual price, each selected sku's `merchId` and count, and each
        // group's `commoditySign` with "kkk", so a different selection or quantity gives a
        // different id.
        StringBuffer idKey = new StringBuffer(item.merchId+"kkk"+item.actualPrice);
        if (fastFoodGroups != null) {
            for (FastFoodGroup groups : fastFoodGroups) {
                for (SkuWrapper skuWrapper : groups.selectedSkus) {
                    idKey.append(skuWrapper.skuModel.merchId);
                    idKey.append("kkk");
                    idKey.append(skuWrapper.count);
                }
                idKey.append("kkk");
                idKey.append(groups.commoditySign);
            }
        }
        return idKey.toString().hashCode();
    }

    /**
     * Counts selected sku entries across groups, not their individual quantities.
     */
    private int getFastFoodTotalCount(){
        int count = 0;
        if (fastFoodGroups != null) {
            for (FastFoodGroup groups : fastFoodGroups) {
                count = count + groups.selectedSkus.size();
            }
        }
        return count;
    }

    @Override
    public BigDecimal getOriginalPrice() {
        return getOriginalPriceByOne().multiply(new BigDecimal(count)).setScale(2, BigDecimal.ROUND_HALF_UP);
    }

    @Override
    public BigDecimal getActualPrice() {
        return getActualPriceByOne().multiply(new BigDecimal(count)).setScale(2, BigDecimal.ROUND_HALF_UP);
    }

    public BigDecimal getActualPriceByOne() {
        BigDecimal price;
        try{
            // Any failure here, such as a null link in the coupon chain or an unparsable amount,
            // falls back to the original unit price.
            price = new BigDecimal("0").add(new BigDecimal(item.huiCouponDetailVO.huiBaseCompute.huiSaleCompute.saleAmount));
        } catch (Exception e){
            Logger.error("FastFoodItemWrap", e);
            price = getOriginalPriceByOne();
        }
        return price.setScale(2, BigDecimal.ROUND_HALF_UP);
    }

    public BigDecimal getOriginalPriceByOne(){
        BigDecimal origin = new BigDecimal("0");
        for (FastFoodGroup group : fastFoodGroups) {
            origin = origin.add(group.getTotal());
        }
        return origin.setScale(2, BigDecimal.ROUND_HALF_UP);
    }

    @Override
    public String getSubTitle() {
        String subtitle = "";
        if (fastFoodGroups != null && !fastFoodGroups.isEmpty()) {
            if (fastFoodGroups.get(0).selectedSkus != null && !fastFoodGroups.get(0).selectedSkus.isEmpty()) {
                // For example, first sku "Burger" with 3 selected entries in total gives "Burger
                // 等共3件"; no groups or an empty first group give "".
                subtitle = fastFoodGroups.get(0).selectedSkus.get(0).skuModel.skuName + " 等共" + getFastFoodTotalCount() + "件";
            }
        }
        return subtitle;
    }

    @Override
    public void findValidModelAndRefreshData(CacheModel cacheModel) {
        // The cache's package items are adapted into items so they can be matched by type and id.
        LinkedList<BaseItem> items = ItemAdapter.adapter(null, null, cacheModel.packageItems);
        boolean found = false;
        if (!CollectionUtil.isEmpty(cacheModel.packageItems)) {
            for (BaseItem searchItem : items) {
                // When several valid matches exist, the last one replaces the item.
                if (searchItem.getItemType() == BaseItem.ITEMTYPE.FASTFOOD_TYPE && searchItem.id == item.id) {
                    if (checkIfselectedGroupValid((FastFoodItem) searchItem)) {
                        item = (FastFoodItem) searchItem;
                        selected = true;
                        status = 10;
                        found = true;
                    }
                }
            }
        }

        if (!found) {
            status = 20;
        }
    }
    /**
     * Stops at the first group whose selected skus fail against the candidate's skus.
     */
    private boolean checkIfselectedGroupValid(FastFoodItem fastFoodItem){
        for( FastFoodGroup group: fastFoodGroups){
            if(!ItemCacheHelper.checkIfSelectedSkuValidAndRefresh(group.selectedSkus, fastFoodItem.skus)){
                return false;
            }
        }
        return true;
    }

    /**
     * Fast-food entries never count as non-score, whatever the category list.
     */
    @Override
    public boolean isNonScoreItemWrap(List<Integer> nonScoreCatidList) {
        return false;
    }
}

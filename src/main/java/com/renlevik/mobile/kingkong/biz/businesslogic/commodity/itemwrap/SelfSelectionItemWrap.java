/*
 * Wraps a self-selected combination, in which the user picks several skus, each with its own
 * count. The original price is the sum of each sku's original price times its count. The per-unit
 * actual price applies the item's discount rule to that sum, and both prices are then scaled by
 * the wrap count. Refreshing against a cache model needs an entry of the self-selection type with
 * the same id whose sku views pass ItemCacheHelper's check of the selected skus.
 */
package com.renlevik.mobile.kingkong.biz.businesslogic.commodity.itemwrap;

import com.renlaria.jupiter.toolbox.CollectionUtil;
import com.renlaria.jupiter.toolbox.c.Logger;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item.BaseItem;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item.ItemAdapter;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item.ItemCacheHelper;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item.SelfSelectionItem;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.CacheModel;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class SelfSelectionItemWrap extends BaseItemWrap<SelfSelectionItem> {

    /**
     * The chosen skus are read by the identity key, both prices and the subtitle, so editing this
     * list changes the wrap's identity as well as its prices.
     */
    public List<SkuWrapper> selectedSkus = new ArrayList<>();
    public int availableCouponCount = Integer.MAX_VALUE;

    public SelfSelectionItemWrap() {

    }

    public SelfSelectionItemWrap(SelfSelectionItem item) {
        this.item = item;
    }

    /**
     * Adds original price times count over every selected sku and then rounds half-up to two
     * places; an empty list gives 0.00. Example: skus at 5 x2 and 3.5 x1 give 13.50.
     */
    public BigDecimal getSelectedOriginalPrice() {
        BigDecimal selfSelectionPrice = new BigDecimal("0");
        for (SkuWrapper skuWrapper : selectedSkus) {
            selfSelectionPrice = selfSelectionPrice
                    .add(new BigDecimal(skuWrapper.skuModel.skuOriginalPrice)
                            .multiply(new BigDecimal(skuWrapper.count)));
        }
        selfSelectionPrice = selfSelectionPrice.setScale(2, BigDecimal.ROUND_HALF_UP);
        return selfSelectionPrice;
    }

    @Override
    public int getUniqueId() {
        StringBuffer uniqueIdSb = new StringBuffer();
        // Hashes merchId, the actual price and each selected sku's merchId and count in list
        // order. The same item with a different sku mix, or the same skus in another order, gets a
        // different id.
        uniqueIdSb.append(item.merchId).append("kk").append(item.actualPrice);
        if (selectedSkus != null) {
            for (SkuWrapper skuWrapper : selectedSkus) {
                uniqueIdSb.append(skuWrapper.skuModel.merchId).append("k").append(skuWrapper.count);
            }
        }
        return uniqueIdSb.toString().hashCode();
    }

    @Override
    public BigDecimal getOriginalPrice() {
        return getSelectedOriginalPrice().multiply(new BigDecimal(count));
    }

    @Override
    public BigDecimal getActualPrice() {
        return getActualPriceByOne().multiply(new BigDecimal(count)).setScale(2, BigDecimal.ROUND_HALF_UP);
    }

    public BigDecimal getActualPriceByOne() {
        BigDecimal sku = getSelectedOriginalPrice();
        // Any exception while reading the nested coupon fields, such as a null huiCouponDetailVO,
        // is logged, and the undiscounted sum is returned.
        try {
            // Type 10 multiplies by a ratio, 30 subtracts a fixed amount and 20 replaces the sum
            // with a sale amount; any other type leaves the sum unchanged. Example: sum 20.00 with
            // ratio "0.8" gives 16.00.
            if  (item.huiCouponDetailVO.huiBaseCompute.computeType == 10 && item.huiCouponDetailVO.huiBaseCompute.huiDiscountCompute != null) {
                sku = sku.multiply(new BigDecimal(item.huiCouponDetailVO.huiBaseCompute.huiDiscountCompute.ratio)).setScale(2, BigDecimal.ROUND_HALF_UP);
            } else if (item.huiCouponDetailVO.huiBaseCompute.computeType == 30 && item.huiCouponDetailVO.huiBaseCompute.huiMinusCompute != null) {
                sku = sku.subtract(new BigDecimal(item.huiCouponDetailVO.huiBaseCompute.huiMinusCompute.minusAmount)).setScale(2, BigDecimal.ROUND_HALF_UP);
            } else if (item.huiCouponDetailVO.huiBaseCompute.computeType == 20) {
                sku = new BigDecimal(item.huiCouponDetailVO.huiBaseCompute.huiSaleCompute.saleAmount);
            }
        } catch (Exception ex) {
            Logger.error("SelfSelectionItemWrap", ex);
        }
        return sku;
    }

    @Override
    public String getSubTitle() {
        int itemCount = 0;
        for (SkuWrapper skuWrapper : selectedSkus) {
            itemCount += skuWrapper.count;
        }
        // Combines the first selected sku's name with the total count over all selected skus, so
        // at least one sku must be selected.
        return selectedSkus.get(0).skuModel.skuName + " 等共" + itemCount + "件";
    }

    @Override
    public void findValidModelAndRefreshData(CacheModel model) {
        boolean isFind = false;
        List<BaseItem> packageItems = ItemAdapter.adapter(null, null, model.packageItems);
        if (CollectionUtil.isEmpty(model.packageItems)) {
            // 没找到
        } else {
            for(BaseItem pITem: packageItems) {
                if (pITem.getItemType() == BaseItem.ITEMTYPE.SELFSELECTION_TYPE && pITem.id == item.id
                        && ItemCacheHelper.checkIfSelectedSkuValidAndRefresh(selectedSkus, ((SelfSelectionItem)pITem).skuViews)) {
                    isFind = true;
                    item = (SelfSelectionItem)pITem;
                    status = 10;
                    selected = true;
                }
            }
        }
        if (!isFind) {
            status = 20;
        }
    }

    @Override
    public boolean isNonScoreItemWrap(List<Integer> store) {
        return false;
    }

}

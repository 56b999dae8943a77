/*
 * Cart entry for a commodity with several skus. Prices, subtitle, unique id, score tag and the
 * category check all read the chosen `selectedSku` and `featureSelected`, not the wrapped item, so
 * `selectedSku` must be set before any of them runs. `ItemWrapHelper` sets it only for single-sku
 * items. `findValidModelAndRefreshData` swaps in the cached sku model with the same `merchId` and
 * marks the entry valid only when that model's status is 10.
 */
package com.renlevik.mobile.kingkong.biz.businesslogic.commodity.itemwrap;

import com.renlaria.jupiter.toolbox.CollectionUtil;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item.MultipleItem;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.CacheModel;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.SkuModel;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MultipleItemWrap extends BaseItemWrap<MultipleItem>{
    /**
     * The sku chosen in the dialog, or preselected by `ItemWrapHelper`.
     */
    public SkuWrapper selectedSku;
    public HashMap<String, String> featureSelected = new HashMap<>();

    public MultipleItemWrap(){

    }
    public MultipleItemWrap(MultipleItem item){
        this.item = item;
    }
    @Override
    public int getUniqueId() {
        // Unlike the clearance wrapper, the key omits the item type: it is the sku's `merchId`
        // followed by "name,value" pairs in `HashMap` order.
        StringBuffer buffer = new StringBuffer();
        buffer.append(selectedSku.skuModel.merchId);
        if (featureSelected == null) {
            return buffer.toString().hashCode();
        } else {
            for (Map.Entry<String, String> entry : featureSelected.entrySet()) {
                buffer.append(entry.getKey()).append(",").append(entry.getValue());
            }
            return buffer.toString().hashCode();
        }
    }

    @Override
    public BigDecimal getOriginalPrice() {
        // For example, sku original price 8 and count 2 give 16.00.
        return new BigDecimal(selectedSku.skuModel.skuOriginalPrice).multiply(new BigDecimal(count)).setScale(2, BigDecimal.ROUND_HALF_UP);
    }

    @Override
    public BigDecimal getActualPrice() {
        return new BigDecimal(selectedSku.skuModel.skuActualPrice).multiply(new BigDecimal(count)).setScale(2, BigDecimal.ROUND_HALF_UP);
    }

    @Override
    public String getSubTitle() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(selectedSku.skuModel.skuUnit);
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
                if (skuModel.merchId == selectedSku.skuModel.merchId) {
                    // The model is replaced on any `merchId` match, even an inactive one; only an
                    // active one (status 10) makes the entry valid.
                    this.selectedSku.skuModel = skuModel;
                    if (skuModel.skuStatus == 10) {
                        found = true;
                        selected = true;
                        status = 10;
                    }
                }
            }
        }
        if (!found) {
            status = 20;
        }
    }

    @Override
    public String getScoreTag() {
        // Reads the score tag from the selected sku's marks instead of the item's.
        return CollectionUtil.isEmpty(selectedSku.skuModel.itemMarks) ? "" : selectedSku.skuModel.itemMarks.get(0).getScoreTag();
    }
    @Override
    public boolean isNonScoreItemWrap(List<Integer> nonScoreCatidList) {
        // Same rule as the base class but applied to the sku's categories. No categories gives
        // true; categories with an empty list gives false. For example, categories [3, 7] with
        // list [7] gives true.
        boolean result = CollectionUtil.isEmpty(selectedSku.skuModel.backCategoryIds);
        if(!CollectionUtil.isEmpty(selectedSku.skuModel.backCategoryIds) && !CollectionUtil.isEmpty(nonScoreCatidList)) {

            List<Integer> backCategoryIds = new ArrayList<>(selectedSku.skuModel.backCategoryIds);
            backCategoryIds.retainAll(nonScoreCatidList);
            result = !backCategoryIds.isEmpty();
        }
        return result;
    }
}

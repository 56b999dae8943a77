/*
 * Models one selectable group of SKUs, together with the choices made so far and their summed
 * price.
 */
package com.renlevik.mobile.kingkong.biz.datasource.entity.mapi;

import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.itemwrap.SkuWrapper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class FastFoodGroup {


    public String title;
    public String subtitle;
    public String commoditySign;
    public int haveToSelected;
    public int availableCount;
    public List<SkuWrapper> selectedSkus = new ArrayList<>();
    public List<SkuWrapper> skus = new ArrayList<>();

    /**
     * Matches on merchId rather than object identity, returning the first matching index in
     * selectedSkus, or -1 when none matches.
     */
    public int indexOfSku(SkuWrapper skuWrapper) {
        for (int i = 0; i < selectedSkus.size(); i++) {
            if (selectedSkus.get(i).skuModel.merchId == skuWrapper.skuModel.merchId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Sums skuOriginalPrice over every selected SKU with BigDecimal. For example, 12.5 and 3 give
     * 15.5, and an empty selection gives 0.
     */
    public BigDecimal getTotal() {
        BigDecimal decimal = new BigDecimal(0);
        for (SkuWrapper wrapper : selectedSkus) {
            decimal = decimal.add(new BigDecimal(wrapper.skuModel.skuOriginalPrice));
        }
        return decimal;
    }
}

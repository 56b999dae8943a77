/*
 * Holds clearance-sale wraps: it accepts only wraps whose item type is CLEARANCESALE_TYPE. It
 * takes part in H5 coupon calculation, so the inherited getActualPrice totals original prices.
 * Both payload methods emit one entry per selected status-10 wrap, in list order. The submit key
 * and the remove key are the same string.
 */
package com.renlevik.mobile.kingkong.biz.businesslogic.commodity.commodityholder;

import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.commodityh5model.SkuCouponH5Model;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item.BaseItem;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item.ClearanceSaleItem;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.itemwrap.BaseItemWrap;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.itemwrap.ClearanceSaleItemWrap;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.H5SingleItemForSubmit;

import java.util.LinkedList;
import java.util.List;

public class ClearanceSaleItemHolder extends BaseItemHolder<ClearanceSaleItemWrap> {

    public ClearanceSaleItemHolder() {
        this.type = BaseItem.ITEMTYPE.CLEARANCESALE_TYPE;
    }

    @Override
    public boolean isCurrentItemType(BaseItemWrap itemWrap) {
        return itemWrap.item.getItemType() == BaseItem.ITEMTYPE.CLEARANCESALE_TYPE;
    }

    @Override
    public boolean includeH5CouponCalculation() {
        return true;
    }

    @Override
    public String submitH5DataKey() {
        return "clearanceSaleItems";
    }

    @Override
    public String removeWrapsKey() {
        return "clearanceSaleItems";
    }

    @Override
    public Object submitDataForH5() {
        // Each entry is built by H5SingleItemForSubmit from the whole wrap. Unselected wraps and
        // wraps of other statuses are left out, so an empty list means nothing can be submitted.
        List<H5SingleItemForSubmit> result = new LinkedList<H5SingleItemForSubmit>();
        for (ClearanceSaleItemWrap itemWrap : itemWraps) {
            if ((itemWrap.status == 10) && itemWrap.selected) {
                final H5SingleItemForSubmit h5Item = H5SingleItemForSubmit.buildH5ClearanceSaleItemForSubmit(itemWrap);
                result.add(h5Item);
            }
        }

        return result;
    }

    @Override
    public Object calculateCouponDataForH5() {
        List<SkuCouponH5Model> result = new LinkedList<SkuCouponH5Model>();
        for (ClearanceSaleItemWrap itemWrap : itemWraps) {
            if ((itemWrap.status == 10) && itemWrap.selected) {
                SkuCouponH5Model item = new SkuCouponH5Model();
                // The price is the item's original price string as stored, and the quantity comes
                // from the wrap; e.g. a selected wrap of count 2 yields one model with count 2,
                // not two models.
                item.skuOriginPrice = ((ClearanceSaleItem) itemWrap.item).originalPrice;
                item.count = itemWrap.count;
                item.skuId = ((ClearanceSaleItem) itemWrap.item).id;
                result.add(item);
            }
        }

        return result;
    }
}

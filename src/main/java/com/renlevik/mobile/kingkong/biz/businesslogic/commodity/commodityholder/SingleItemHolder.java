/*
 * Collects the single-item wraps of a cart-like holder and turns them into data for an H5 page.
 * Submission records and coupon-calculation inputs come only from wraps that are selected and have
 * status 10. Both methods read the shared itemWraps list inherited from BaseItemHolder. After a
 * refresh, refreshItemWrap first runs the base refresh and then drops every wrap whose item id is
 * 0.
 */
package com.renlevik.mobile.kingkong.biz.businesslogic.commodity.commodityholder;

import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.commodityh5model.SkuCouponH5Model;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item.BaseItem;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item.SingleItem;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.itemwrap.BaseItemWrap;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.itemwrap.SingleItemWrap;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.CacheModel;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.H5SingleItemForSubmit;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class SingleItemHolder extends BaseItemHolder<SingleItemWrap> {
    /**
     * Fixes the holder's type code to SINGLEITEM_TYPE, which is 10.
     */
    public SingleItemHolder() { type = BaseItem.ITEMTYPE.SINGLEITEM_TYPE; }

    @Override
    public boolean isCurrentItemType(BaseItemWrap itemWrap) {
        // The match is exact: a ClearanceSaleItem reports 1000, so it is not matched here even
        // though it extends SingleItem.
        return itemWrap.item.getItemType() == BaseItem.ITEMTYPE.SINGLEITEM_TYPE;
    }

    @Override
    public Object submitDataForH5() {
        List<H5SingleItemForSubmit> submitlist = new LinkedList<>();

        for (SingleItemWrap itemWrap : itemWraps) {
            // Skips any wrap that is unselected or whose status is not 10;
            // calculateCouponDataForH5 applies the same filter, so both outputs cover the same
            // wraps.
            if (itemWrap.status != 10 || !itemWrap.selected) {
                continue;
            }

            H5SingleItemForSubmit submit = H5SingleItemForSubmit.buildH5SingleItemForSubmit(itemWrap);

            submitlist.add(submit);
        }

        return submitlist;
    }

    @Override
    public boolean includeH5CouponCalculation() {
        return true;
    }

    @Override
    public String submitH5DataKey() {
        return "singleItems";
    }

    @Override
    public String removeWrapsKey() {
        return "singleItemLocalIds";
    }

    @Override
    public List<SkuCouponH5Model> calculateCouponDataForH5() {
        List<SkuCouponH5Model> skuModels = new LinkedList<>();

        for (SingleItemWrap singleItemWrap : itemWraps) {
            if (singleItemWrap.status != 10 || !singleItemWrap.selected) {
                continue;
            }

            SkuCouponH5Model skuCouponH5Model = new SkuCouponH5Model();
            // The cast assumes every wrap in this holder holds a SingleItem or a subclass; the
            // price is copied as its string form, which defaults to "0".
            skuCouponH5Model.skuOriginPrice = ((SingleItem) singleItemWrap.item).originalPrice;
            skuCouponH5Model.count = singleItemWrap.count;
            skuCouponH5Model.skuId = ((SingleItem) singleItemWrap.item).id;

            skuModels.add(skuCouponH5Model);
        }

        return skuModels;
    }

    @Override
    public void refreshItemWrap(CacheModel cacheModel) {
        // The base refresh runs first so the pruning below sees the refreshed items.
        super.refreshItemWrap(cacheModel);

        removeNonexistentWrapFromTakeAway();
    }

    private void removeNonexistentWrapFromTakeAway() {
        Iterator<SingleItemWrap> takeAwayWrapIterator = itemWraps.iterator();
        while (takeAwayWrapIterator.hasNext()) {
            SingleItemWrap takeAwayitemWrap = takeAwayWrapIterator.next();
            SingleItem singleItem = (SingleItem) takeAwayitemWrap.item;
            // Wraps whose item id is 0 are removed through the iterator, because removing from the
            // list inside a for-each loop would throw ConcurrentModificationException.
            if (singleItem.id == 0) {
                takeAwayWrapIterator.remove();
            }
        }
    }

}

/*
 * Holds fast-food wraps and opts out of H5 coupon calculation, so the inherited getActualPrice
 * sums actual prices and calculateCouponDataForH5 returns null.
 */
package com.renlevik.mobile.kingkong.biz.businesslogic.commodity.commodityholder;

import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item.BaseItem;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.itemwrap.BaseItemWrap;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.itemwrap.FastFoodItemWrap;
import com.renlevik.mobile.kingkong.biz.datasource.entity.presenter.H5FastFoodItemForSubmit;

import java.util.List;

public class FastFoodItemHolder extends BaseItemHolder<FastFoodItemWrap> {

    public FastFoodItemHolder() {
        this.type = BaseItem.ITEMTYPE.FASTFOOD_TYPE;
    }

    @Override
    public List submitDataForH5() {
        // Unlike the other holders, no status or selection filter is applied here; the whole list
        // goes to H5FastFoodItemForSubmit.
        return H5FastFoodItemForSubmit.buildH5FastFoodModels(itemWraps);
    }

    @Override
    public Object calculateCouponDataForH5() {
        return null;
    }

    @Override
    public boolean isCurrentItemType(BaseItemWrap itemWrap) {
        return itemWrap.item.getItemType() == BaseItem.ITEMTYPE.FASTFOOD_TYPE;
    }

    @Override
    public boolean includeH5CouponCalculation() {
        return false;
    }

    @Override
    public String submitH5DataKey() {
        return "packageGroupsPools";
    }

    /**
     * The remove key differs from the submit key, unlike in the clearance-sale holder.
     */
    @Override
    public String removeWrapsKey() {
        return "packageGroupsPoolsIds";
    }
}

/*
 * Holds package wraps: it accepts PACKAGE_TYPE items and includes them in H5 coupon calculation.
 * Its coupon payload differs from the SKU-based holders. It describes each selected status-10 wrap
 * by SPU id and the item's original price. It returns the list already serialized as a JSON string
 * instead of as a list.
 */
package com.renlevik.mobile.kingkong.biz.businesslogic.commodity.commodityholder;

import com.alibaba.fastjson.JSONArray;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.commodityh5model.SpuCouponH5Model;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item.BaseItem;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item.PackageItem;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.itemwrap.BaseItemWrap;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.itemwrap.PackageItemWrap;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.H5PackageItemForSubmit;

import java.util.LinkedList;
import java.util.List;

public class PackageItemHolder extends BaseItemHolder<PackageItemWrap> {

    public PackageItemHolder() {
        this.type = BaseItem.ITEMTYPE.PACKAGE_TYPE;
    }

    @Override
    public Object submitDataForH5() {
        // One H5PackageItemForSubmit per selected status-10 wrap, in list order.
        List<H5PackageItemForSubmit> result = new LinkedList<H5PackageItemForSubmit>();
        for (PackageItemWrap itemWrap : itemWraps) {
            if ((itemWrap.status == 10) && itemWrap.selected) {
                final H5PackageItemForSubmit h5Item = H5PackageItemForSubmit.buildH5PackageItemForSubmit(itemWrap);
                result.add(h5Item);
            }
        }
        return result;
    }

    @Override
    public String calculateCouponDataForH5() {
        // fastjson's JSONArray collects the SpuCouponH5Model objects, and toJSONString serializes
        // them. With no qualifying wraps the result is the string of an empty array, not null.
        JSONArray builder  = new JSONArray();
        for (PackageItemWrap itemWrap : itemWraps) {
            if ((itemWrap.status == 10) && itemWrap.selected) {
                SpuCouponH5Model item = new SpuCouponH5Model();
                item.count = itemWrap.count;
                // The package item's id is sent as spuId, next to the wrap's unit count.
                item.spuId = ((PackageItem) itemWrap.item).id;
                item.spuOriginPrice = ((PackageItem) itemWrap.item).originalPrice;
                builder.add(item);
            }
        }
        return builder.toJSONString();
    }

    @Override
    public boolean isCurrentItemType(BaseItemWrap itemWrap) {
        return itemWrap.item.getItemType() == BaseItem.ITEMTYPE.PACKAGE_TYPE;
    }

    @Override
    public boolean includeH5CouponCalculation() {
        return true;
    }

    @Override
    public String submitH5DataKey() {
        return "packageModels";
    }

    @Override
    public String removeWrapsKey() {
        return "packageIds";
    }

}

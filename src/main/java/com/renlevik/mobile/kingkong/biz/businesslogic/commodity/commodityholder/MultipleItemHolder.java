/*
 * Holds multi-SKU wraps: it accepts wraps whose item type is MULTIPLE_TYPE and includes them in H5
 * coupon calculation. Both payloads cover only selected status-10 wraps, in list order. The coupon
 * payload describes each wrap by the SKU chosen on it rather than by the item.
 */
package com.renlevik.mobile.kingkong.biz.businesslogic.commodity.commodityholder;

import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.commodityh5model.SkuCouponH5Model;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item.BaseItem;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.itemwrap.BaseItemWrap;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.itemwrap.MultipleItemWrap;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.H5MultipleItemForSubmit;

import java.util.LinkedList;
import java.util.List;

public class MultipleItemHolder extends BaseItemHolder<MultipleItemWrap> {

    public MultipleItemHolder() {
        this.type = BaseItem.ITEMTYPE.MULTIPLE_TYPE;
    }

    @Override
    public Object submitDataForH5() {
        // One H5MultipleItemForSubmit per qualifying wrap, each built from the whole wrap.
        List<H5MultipleItemForSubmit> result = new LinkedList<H5MultipleItemForSubmit>();
        for (MultipleItemWrap itemWrap : itemWraps) {
            if ((itemWrap.status == 10) && itemWrap.selected) {
                final H5MultipleItemForSubmit h5Item = H5MultipleItemForSubmit.buildH5MultipleItemForSubmit(itemWrap);
                result.add(h5Item);
            }
        }
        return result;
    }

    /**
     * Declared with a typed list return, narrower than the Object the other holders return.
     */
    @Override
    public List<SkuCouponH5Model> calculateCouponDataForH5() {
        List<SkuCouponH5Model> result = new LinkedList<SkuCouponH5Model>();
        for (MultipleItemWrap itemWrap : itemWraps) {
            if ((itemWrap.status == 10) && itemWrap.selected) {
                SkuCouponH5Model item = new SkuCouponH5Model();
                // Price and id come from selectedSku.skuModel, so two wraps of one item with
                // different SKUs give separate models, each carrying its own wrap's unit count.
                item.skuOriginPrice = itemWrap.selectedSku.skuModel.skuOriginalPrice;
                item.count = itemWrap.count;
                item.skuId = itemWrap.selectedSku.skuModel.skuId;
                result.add(item);
            }
        }
        return result;
    }

    @Override
    public boolean isCurrentItemType(BaseItemWrap itemWrap) {
        return itemWrap.item.getItemType() == BaseItem.ITEMTYPE.MULTIPLE_TYPE;
    }

    @Override
    public boolean includeH5CouponCalculation() {
        return true;
    }

    @Override
    public String submitH5DataKey() {
        return "multiItems";
    }


    @Override
    public String removeWrapsKey() {
        return "multiItemLocalIds";
    }
}

/*
 * Turns a commodity item into its cart wrapper by item type, and wraps single skus for selection.
 * For multiple items that need no dialog, which is the same condition
 * `ItemDialogHelper.doNotNeedOpenDialog` checks, the sole sku and its only feature value are
 * preselected. This lets the wrapper's sku-based pricing work without user input.
 */
package com.renlevik.mobile.kingkong.biz.businesslogic.commodity.itemwrap;

import com.renlaria.jupiter.toolbox.CollectionUtil;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item.BaseItem;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item.ClearanceSaleItem;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item.FastFoodItem;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item.MultipleItem;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item.PackageItem;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item.SelfSelectionItem;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item.SingleItem;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.SkuModel;

public class ItemWrapHelper {


    /**
     * Returns null for an item type not listed; the item itself must be non-null because its type
     * is read first.
     */
    public static BaseItemWrap wrapItem(BaseItem item){
        BaseItemWrap itemWrap = null;

        if (item.getItemType() == BaseItem.ITEMTYPE.SINGLEITEM_TYPE) {
            itemWrap = new SingleItemWrap((SingleItem) item);
        } else if (item.getItemType() == BaseItem.ITEMTYPE.MULTIPLE_TYPE) {
            itemWrap = new MultipleItemWrap((MultipleItem) item);
            MultipleItemWrap multipleItemWrap = (MultipleItemWrap) itemWrap;
            // a single sku with at most one feature is preselected
            if (multipleItemWrap.selectedSku == null && multipleItemWrap.item.skuViews.size() == 1
                    && (CollectionUtil.isEmpty(multipleItemWrap.item.skuViews.get(0).featuresVOs)
                    || (multipleItemWrap.item.skuViews.size() == 1 && multipleItemWrap.item.skuViews.get(0).featuresVOs.size() == 1))) {
                // Wraps the single sku so that price, subtitle and unique id, which all read
                // `selectedSku`, can work.
                multipleItemWrap.selectedSku = wrapSku(multipleItemWrap.item.skuViews.get(0));
                // Records the first value of the one feature group, which assumes that group has
                // at least one value.
                if (!CollectionUtil.isEmpty(multipleItemWrap.item.skuViews.get(0).featuresVOs)) {
                    multipleItemWrap.featureSelected.put(multipleItemWrap.item.skuViews.get(0).featuresVOs.get(0).name, multipleItemWrap.item.skuViews.get(0).featuresVOs.get(0).values.get(0));
                }
            }
        } else if (item.getItemType() == BaseItem.ITEMTYPE.PACKAGE_TYPE) {
            itemWrap = new PackageItemWrap((PackageItem) item);
        } else if (item.getItemType() == BaseItem.ITEMTYPE.SELFSELECTION_TYPE) {
            itemWrap = new SelfSelectionItemWrap((SelfSelectionItem) item);
        } else if (item.getItemType() == BaseItem.ITEMTYPE.FASTFOOD_TYPE) {
            itemWrap = new FastFoodItemWrap((FastFoodItem) item);
        } else if(item.getItemType() == BaseItem.ITEMTYPE.CLEARANCESALE_TYPE){
            itemWrap = new ClearanceSaleItemWrap((ClearanceSaleItem) item);
        }
        return itemWrap;
    }

    /**
     * Only the sku model is set; count and other fields keep their defaults.
     */
    public static SkuWrapper wrapSku(SkuModel skuModel) {
        SkuWrapper skuWrapper = new SkuWrapper();
        skuWrapper.skuModel = skuModel;
        return skuWrapper;
    }

}

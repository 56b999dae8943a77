/*
 * Decides how a commodity item is added: `openDialog` hands the item to the
 * `ShowCommodityDialogListener` callback that matches its runtime subtype, and
 * `doNotNeedOpenDialog` reports whether the item can skip the dialog. The two agree on single
 * items, where one without features gets no dialog callback and is reported as not needing one.
 * The checks are done with `instanceof` in a fixed order, so an object matching several types
 * takes the first branch that fits.
 */
package com.renlevik.mobile.kingkong.biz.businesslogic.commodity.itemdialoghelper;

import com.renlaria.jupiter.toolbox.CollectionUtil;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item.BaseItem;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item.FastFoodItem;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item.MultipleItem;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item.PackageItem;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item.SelfSelectionItem;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item.SingleItem;

public class ItemDialogHelper {
    public void openDialog(BaseItem item, ShowCommodityDialogListener listener) {
        if (listener != null) {
            if (item instanceof SingleItem) {
                // A single item with no features has nothing to choose, so no callback fires and
                // nothing is shown.
                if (!CollectionUtil.isEmpty(((SingleItem) item).featuresVOs)) {
                    listener.showSingleDialog((SingleItem) item);
                }
            } else if (item instanceof MultipleItem) {
                listener.showMultipleDialog((MultipleItem) item);
            } else if (item instanceof SelfSelectionItem) {
                listener.showSelfSelectionDialog((SelfSelectionItem) item);
            } else if (item instanceof FastFoodItem) {
                listener.showFastFoodDialog((FastFoodItem) item);
            }
        }
    }

    /**
     * Returns true when the item can be added without a dialog: a featureless single item, any
     * package item, or a multiple item with one sku carrying zero or one feature group. A null
     * item returns false.
     */
    public boolean doNotNeedOpenDialog(BaseItem item) {
        boolean needOpenDialog = false;
        if(item != null) {
            needOpenDialog = true;
            if (item instanceof SingleItem) {
                SingleItem singleItem = (SingleItem) item;
                needOpenDialog = CollectionUtil.isEmpty(singleItem.featuresVOs);
            } else if (item instanceof PackageItem) {
                // package items never need a dialog
            } else if (item instanceof MultipleItem) {
                MultipleItem itemWrap = (MultipleItem) item;
                // Exactly one sku, and that sku has no feature groups or only one. For example,
                // one sku with one feature group gives true, and two skus give false whatever
                // their features.
                if (itemWrap.skuViews.size() == 1 &&
                        (CollectionUtil.isEmpty(itemWrap.skuViews.get(0).featuresVOs)
                                || (itemWrap.skuViews.size() == 1 && itemWrap.skuViews.get(0).featuresVOs.size() == 1))) {
                    needOpenDialog = true;
                } else
                    needOpenDialog = false;
            } else {
                // Self-selection, fast food and any other type always need a dialog.
                needOpenDialog = false;
            }
        }
        return needOpenDialog;
    }

    /**
     * One callback per dialog kind; `openDialog` calls at most one of them per call and none when
     * the listener is null.
     */
    public interface ShowCommodityDialogListener {
        void showSingleDialog(SingleItem item);

        void showMultipleDialog(MultipleItem item);

        void showSelfSelectionDialog(SelfSelectionItem item);

        void showFastFoodDialog(FastFoodItem item);
    }
}

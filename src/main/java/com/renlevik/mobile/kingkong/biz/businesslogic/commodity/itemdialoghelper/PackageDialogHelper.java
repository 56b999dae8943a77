/*
 * Builds the `PackageDialogModel` a self-selection dialog starts from. `adapter` creates the
 * model, lets `fillItemsAndMaxCount` fill in the rows and the selection limit, and then attaches
 * the item. Each sku becomes a row with count 0. If the item's coupon detail has target groups,
 * targets flagged as required are preselected with count 1, and a limit-type-10 group sets
 * `maxCount` to its count minus the required picks.
 */
package com.renlevik.mobile.kingkong.biz.businesslogic.commodity.itemdialoghelper;

import com.renlaria.jupiter.toolbox.CollectionUtil;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item.SelfSelectionItem;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.HuiTargetGroupVO;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.HuiTargetVO;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.PackageDialogListModel;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.PackageDialogModel;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.SkuModel;

import java.util.ArrayList;
import java.util.List;

public class PackageDialogHelper {

    public static PackageDialogModel adapter(SelfSelectionItem item) {
        PackageDialogModel model = new PackageDialogModel();

        fillItemsAndMaxCount(model, item);

        model.item = item;
        return model;
    }


    /**
     * Rows keep the order of `item.skuViews`; with no skus the row list is empty but still set on
     * the model.
     */
    private static void fillItemsAndMaxCount(PackageDialogModel model, SelfSelectionItem item) {
        List<PackageDialogListModel> listModels = new ArrayList<>();
        if (!CollectionUtil.isEmpty(item.skuViews)) {
            for (SkuModel skuView : item.skuViews) {
                PackageDialogListModel listModel = new PackageDialogListModel();
                listModel.count = 0;
                listModel.sku = skuView;

                listModels.add(listModel);
            }
        }

        // Without coupon target groups, `maxCount` is never assigned here and keeps whatever value
        // a new model holds.
        if (item.huiCouponDetailVO != null && !item.huiCouponDetailVO.isHuiTargetGroupsEmpty()) {
            ArrayList<HuiTargetGroupVO> huiTargetGroupVOs = item.huiCouponDetailVO.huiPostRule.huiTargetGroups;

            // Required ids collect across all groups and are never reset, so a later group's
            // `maxCount` also subtracts ids found in earlier groups.
            ArrayList<Integer> needMerchIds = new ArrayList<>();

            for (HuiTargetGroupVO huiTargetGroupVO : huiTargetGroupVOs) {
                for (HuiTargetVO huiTargetVO : huiTargetGroupVO.huiTargets) {
                    if (huiTargetVO.isNeed == 1) {
                        needMerchIds.add(huiTargetVO.targetId);
                    }
                }

                // For example, group count 5 with 2 required targets gives maxCount 3. When
                // several groups have limit type 10, the last one decides.
                if (huiTargetGroupVO.limitType == 10) {
                    model.maxCount = huiTargetGroupVO.count - needMerchIds.size();
                } else if (huiTargetGroupVO.limitType == 20) {

                }
            }

            // required skus are preselected with a count of one
            for (int merchId : needMerchIds) {
                // Every row whose `skuId` equals the required id is marked; an id with no matching
                // row changes nothing.
                for (PackageDialogListModel listModel : listModels) {
                    if (listModel.sku.skuId == merchId) {
                        listModel.isNeed = true;
                        listModel.count = 1;
                    }
                }
            }
        }

        model.models = listModels;
    }


}

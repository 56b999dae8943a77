/*
 * Turns a fast-food item's coupon target groups into a FastFoodSelection for choosing components,
 * and wraps an item together with its chosen groups. buildSelection fills the groups and then the
 * counts in two passes that skip the same groups: those with limitType 20 or no targets. Each
 * built group lists its required SKUs first, marked isNeeded, then the optional ones. A target
 * whose SKU is missing from the item is dropped from the list but still counts as required.
 */
package com.renlevik.mobile.kingkong.biz.businesslogic.fastfood;

import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item.FastFoodItem;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.itemwrap.FastFoodItemWrap;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.itemwrap.ItemWrapHelper;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.itemwrap.SkuWrapper;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.FastFoodGroup;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.HuiTargetGroupVO;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.HuiTargetVO;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.SkuModel;

import java.util.ArrayList;
import java.util.List;

public class FastFoodItemBuilder {

    public FastFoodSelection buildSelection(FastFoodItem item) {
        FastFoodSelection node = new FastFoodSelection();
        node.item = item;
        fillGroups(node, item);
        fillCounts(node, item);
        return node;
    }

    public FastFoodItemWrap wrapItem(FastFoodItem item, ArrayList<FastFoodGroup> groups) {
        // The cast assumes ItemWrapHelper returns a FastFoodItemWrap for a FastFoodItem; the
        // groups list reference is stored as given.
        FastFoodItemWrap itemWrap = (FastFoodItemWrap) ItemWrapHelper.wrapItem(item);
        itemWrap.fastFoodGroups = groups;
        return itemWrap;
    }

    private void fillCounts(FastFoodSelection node, FastFoodItem item) {
        // Without coupon detail or target groups, both counts keep their default of zero.
        if (item.huiCouponDetailVO == null || item.huiCouponDetailVO.isHuiTargetGroupsEmpty()) {
            return;
        }
        int total = 0;
        int required = 0;
        for (HuiTargetGroupVO groupVO : item.huiCouponDetailVO.huiPostRule.huiTargetGroups) {
            if (groupVO.limitType == 20 || groupVO.isTargetEmpty()) {
                continue;
            }
            // 计算必须选择的数量
            for (HuiTargetVO target : groupVO.huiTargets) {
                if (target.isNeed()) {
                    // Counts required targets across all kept groups, including targets with no
                    // matching SKU.
                    required++;
                }
            }
            // 计算组的总数
            total += groupVO.count;
        }

        node.requiredCount = required;
        node.totalCount = total;
    }

    private void fillGroups(FastFoodSelection node, FastFoodItem item) {
        if (item.huiCouponDetailVO == null || item.huiCouponDetailVO.isHuiTargetGroupsEmpty()) {
            return;
        }

        for (HuiTargetGroupVO vo : item.huiCouponDetailVO.huiPostRule.huiTargetGroups) {
            if (vo.limitType == 20 || vo.isTargetEmpty()) {
                continue;
            }

            ArrayList<SkuWrapper> skuWrappers = new ArrayList<SkuWrapper>();
            int haveToSelected = 0;

            for (HuiTargetVO target : vo.huiTargets) {
                if (target.isNeed()) {
                    haveToSelected++;
                    // Each required SKU is inserted at index 0, so required SKUs end up in reverse
                    // target order; e.g. targets A (required), B, C (required), D give C, A, B, D.
                    prependNeededSku(skuWrappers, item.skus, target.targetId);
                } else {
                    appendSku(skuWrappers, item.skus, target.targetId);
                }
            }

            FastFoodGroup group = new FastFoodGroup();
            group.haveToSelected = haveToSelected;
            group.title = vo.commodityPoolTitle;
            // Slots left for free choice are the group count minus the required targets, e.g. 4 −
            // 1 = 3; no lower bound is applied here.
            group.availableCount = vo.count - haveToSelected;
            group.commoditySign = vo.commoditySign;
            group.skus.addAll(skuWrappers);
            node.groups.add(group);
        }
    }

    private void appendSku(List<SkuWrapper> skuWrappers, List<SkuModel> skus, int targetId) {
        SkuModel sku = findSku(skus, targetId);
        if (sku != null) {
            skuWrappers.add(ItemWrapHelper.wrapSku(sku));
        }
    }

    private void prependNeededSku(ArrayList<SkuWrapper> skuWrappers, List<SkuModel> skus, int targetId) {
        SkuModel sku = findSku(skus, targetId);
        if (sku != null) {
            SkuWrapper skuWrapper = ItemWrapHelper.wrapSku(sku);
            skuWrapper.isNeeded = true;
            skuWrappers.add(0, skuWrapper);
        }
    }

    /**
     * Linear search by skuId: returns null for a null or empty list or when nothing matches, and
     * the first match when ids repeat.
     */
    private SkuModel findSku(List<SkuModel> skus, int targetId) {
        if (skus == null || skus.isEmpty()) {
            return null;
        }
        for (SkuModel sku : skus) {
            if (sku.skuId == targetId) {
                return sku;
            }
        }
        return null;
    }
}

/*
 * Prices self-selection wraps against a per-coupon quota of discounted units.
 * fillWrapAvailableCouponCount sorts the list by per-unit saving, largest first. It then gives
 * each coupon's remaining quota, held in one CouponModel per item id, to the selected status-10
 * wraps in that order and writes the result to availableCouponCount. getActualPrice and
 * submitDataForH5 both run that allocation first, so each call reorders itemWraps and recomputes
 * the counts from scratch. getActualPrice charges the discounted unit price for covered units and
 * the selected original price for the rest.
 */
package com.renlevik.mobile.kingkong.biz.businesslogic.commodity.commodityholder;

import com.renlaria.jupiter.toolbox.Pair;
import com.renlaria.jupiter.toolbox.c.Logger;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item.BaseItem;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item.SelfSelectionItem;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.itemwrap.BaseItemWrap;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.itemwrap.SelfSelectionItemWrap;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.HuiCouponDetailVO;
import com.renlevik.mobile.kingkong.biz.datasource.entity.presenter.H5SelfSelectionItemForSubmit;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class SelfSelectionItemHolder extends BaseItemHolder<SelfSelectionItemWrap> {

    public SelfSelectionItemHolder() {
        this.type = BaseItem.ITEMTYPE.SELFSELECTION_TYPE;
    }

    @Override
    public Object submitDataForH5() {
        // Allocation runs first so that availableCouponCount on every wrap matches the current
        // list and selection before the submit entries are built.
        List<H5SelfSelectionItemForSubmit> result = new LinkedList<H5SelfSelectionItemForSubmit>();
        fillWrapAvailableCouponCount();
        for (SelfSelectionItemWrap itemWrap : itemWraps) {
            if ((itemWrap.status == 10) && itemWrap.selected) {
                // One wrap can expand into several submit entries, hence addAll.
                final List<H5SelfSelectionItemForSubmit> h5InWraps = H5SelfSelectionItemForSubmit
                        .buildH5SelfSelectionItemListForSubmit(
                                itemWrap);
                result.addAll(h5InWraps);
            }
        }
        return result;
    }


    // 按单件优惠金额从大到小排序，再依次分配每张优惠券的可用数量
    public void fillWrapAvailableCouponCount() {
        // Created fresh on each call, so quotas start again from the coupon rules instead of
        // carrying over from an earlier call.
        LinkedList<Pair<Integer, CouponModel>> couponEntityList = new LinkedList<Pair<Integer, CouponModel>>();
        // Sorting reorders itemWraps in place on every pricing or submit call. Only selected
        // status-10 wraps draw from the quota; the others get zero discounted units.
        Collections.sort(itemWraps, new Comparator<SelfSelectionItemWrap>() {

            @Override
            public int compare(SelfSelectionItemWrap o1, SelfSelectionItemWrap o2) {
                // Per-unit saving is the selected original price minus the actual price of one
                // unit. Comparing p2 to p1 orders the largest saving first, e.g. savings 5, 8 and
                // 2 become 8, 5, 2.
                BigDecimal p1 = o1.getSelectedOriginalPrice().subtract(o1.getActualPriceByOne());
                BigDecimal p2 = o2.getSelectedOriginalPrice().subtract(o2.getActualPriceByOne());
                return p2.compareTo(p1);
            }
        });
        for (SelfSelectionItemWrap itemWrap : itemWraps) {
            if (!((itemWrap.status == 10) && itemWrap.selected)) {
                itemWrap.availableCouponCount = 0;
                continue;
            }
            CouponModel couponEntity = getCouponModel(itemWrap, couponEntityList);
            // couponEntity 存了优惠券是否不限量以及剩余可用数量.
            if (couponEntity.isLimitless) {//不限量
                // MAX_VALUE makes getActualPrice take its count-below-quota branch, which charges
                // the wrap's own actual price.
                itemWrap.availableCouponCount = Integer.MAX_VALUE;
            } else {// 有数量限制
                // Example with a quota of 3 shared by two wraps of count 2: the first takes 2,
                // leaving 1. The second reaches this branch and takes 1, leaving 0. Any later wrap
                // of that coupon also gets 0.
                if (itemWrap.count >= couponEntity.limitCount) {//剩余数量不够覆盖全部件数，全部用完
                    itemWrap.availableCouponCount = couponEntity.limitCount;
                    couponEntity.limitCount = 0;
                } else { //剩余数量足够
                    itemWrap.availableCouponCount = itemWrap.count;
                    couponEntity.limitCount = couponEntity.limitCount - itemWrap.count;
                }
            }
        }
    }

    /**
     * Looks up the quota by the item id, so all wraps of one item share a single CouponModel. The
     * first wrap of an id creates it from that item's coupon detail.
     */
    private CouponModel getCouponModel(SelfSelectionItemWrap itemWrap,
            LinkedList<Pair<Integer, CouponModel>> couponEntityList) {
        // TODO: 这里不能hash查找吗？
        CouponModel result = null;
        for (Pair<Integer, CouponModel> exist : couponEntityList) {
            // Scans the whole list; each id is added only once, so at most one entry matches.
            result = (exist.getFirst() == ((SelfSelectionItem) itemWrap.item).id) ? exist.getSecond() : result;
        }
        if (result == null) {
            result = new CouponModel();
            fillCouponModel(((SelfSelectionItem) itemWrap.item).huiCouponDetailVO, result);
            couponEntityList.add(new Pair<Integer, CouponModel>(((SelfSelectionItem) itemWrap.item).id, result));
        }
        return result;
    }

    @Override
    public BigDecimal getActualPrice() {
        fillWrapAvailableCouponCount();
        BigDecimal result = new BigDecimal("0");

        for (SelfSelectionItemWrap itemWrap : itemWraps) {
            if ((itemWrap.status == 10) && itemWrap.selected) {
                // Covered units cost getActualPriceByOne each, and the rest cost the selected
                // original price; e.g. count 3 with 1 covered, unit price 8 and original 10 gives
                // 8 + 2 × 10 = 28.
                if (itemWrap.count >= itemWrap.availableCouponCount) {
                    result = result.add(itemWrap.getActualPriceByOne().multiply(new BigDecimal(itemWrap.availableCouponCount))).
                            add(itemWrap.getSelectedOriginalPrice().multiply(new BigDecimal(itemWrap.count - itemWrap.availableCouponCount)));
                } else {
                    // Reached only when the quota exceeds the count, which the allocation produces
                    // only for limitless coupons.
                    result = result.add(itemWrap.getActualPrice());
                }

            }
        }

        return result;
    }

    /**
     * Maps a coupon detail to a quota. A coupon status other than 10 gives zero discounted units,
     * a rule limitCount of 0 means limitless, and any other limitCount is that many units.
     */
    private void fillCouponModel(HuiCouponDetailVO vo, CouponModel ret) {
        try {
            if (vo.huiCouponBase.couponStatus != 10) {
                ret.isLimitless = false;
                ret.limitCount = 0;
            } else if (vo.huiPostRule.limitCount == 0) {
                ret.isLimitless = true;
            } else {
                ret.limitCount = vo.huiPostRule.limitCount;
                ret.isLimitless = false;
            }
        } catch (Exception e) {

            // Any exception, such as from a null detail, base or rule, is logged and treated as a
            // zero quota, so that item's units are priced at the selected original price.
            Logger.error("SelfSelectionItemHolder", e);
            ret.isLimitless = false;
            ret.limitCount = 0;
        }
    }

    @Override
    public Object calculateCouponDataForH5() {
        return null;
    }

    @Override
    public boolean isCurrentItemType(BaseItemWrap itemWrap) {
        return itemWrap.item.getItemType() == BaseItem.ITEMTYPE.SELFSELECTION_TYPE;
    }

    @Override
    public boolean includeH5CouponCalculation() {
        return false;
    }

    @Override
    public String submitH5DataKey() {
        return "packageGroups";
    }

    @Override
    public String removeWrapsKey() {
        return "packageGroupIds";
    }


    /**
     * Mutable quota for one coupon, shared by every wrap of an item id during one allocation;
     * limitCount is decremented as units are handed out.
     */
    public class CouponModel {

        public boolean isLimitless;

        public int limitCount;
    }
}

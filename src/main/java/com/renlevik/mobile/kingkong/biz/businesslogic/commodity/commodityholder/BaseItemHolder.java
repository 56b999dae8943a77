/*
 * Keeps a cart's wraps of one item type in a LinkedList and derives totals and submit payloads
 * from it. Each subclass fixes its type through isCurrentItemType, so changeItemCount ignores
 * wraps of other types. Through includeH5CouponCalculation, each subclass also chooses whether
 * getActualPrice sums original or actual prices. Wraps are matched by getUniqueId. changeItemCount
 * merges into a stored wrap and drops it once its count falls to zero or below. Price totals and
 * the native payload need status 10 and selected. The online and offline counts and the offline
 * price look only at status.
 */
package com.renlevik.mobile.kingkong.biz.businesslogic.commodity.commodityholder;

import com.renlaria.jupiter.statistics.ElementEventType;
import com.renlaria.jupiter.statistics.GAHelper;
import com.renlaria.jupiter.toolbox.CollectionUtil;
import com.renlevik.mobile.kingkong.biz.businesslogic.cart.ItemHolderProvider;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.itemwrap.BaseItemWrap;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.CacheModel;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.GaCommodityModel;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.HuiCouponDetailVO;

import java.math.BigDecimal;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public abstract class BaseItemHolder<T extends BaseItemWrap> implements ItemHolderProvider<T> {

    /**
     * Set by each subclass constructor to its BaseItem.ITEMTYPE constant.
     */
    public int type;

    /**
     * Read and changed in place by every method below, with no synchronization. Through
     * changeItemCount it holds at most one wrap per unique id, because that method merges by id.
     */
    protected List<T> itemWraps = new LinkedList<T>();

    /**
     * 新增或更新单品的时候用使用
     * @param itemWrap   需要更新的单品对象
     * @param offsetCount 如果是从零开始，则表示将单品的数量设置为offsetCount，如果是从已有数量开始， 则表示在已有的数量上增加offsetCount
     * @param model     商品跟踪的model
     */
    public void changeItemCount(T itemWrap, int offsetCount, GaCommodityModel model) {
        if (!isCurrentItemType(itemWrap)) {
            // 不是当前类型的单品
            return;
        }

        // Lookup is by unique id, so passing a new object whose id matches a stored wrap changes
        // the stored wrap's count and leaves the passed object out of the list.
        final BaseItemWrap itemWrapInList = getItemByUniqueId(itemWrap.getUniqueId());

        if (itemWrapInList != null) {
            // 已经加入到了购物车中
            // 更新数量
            itemWrapInList.count = itemWrapInList.count + offsetCount;
            // Example: a stored count of 2 with an offset of -2 gives 0, so the event is tracked
            // and the wrap removed; an offset of -1 would leave 1 and keep it.
            if (itemWrapInList.count <= 0) {
                // 小于0是异常数据
                GAHelper.trackEvent("changeItemCount_negative",ElementEventType.VIEW);
                itemWraps.remove(itemWrapInList);
            }
        } else {
            // A new wrap needs a positive offset; zero or a negative offset is tracked and
            // ignored, so this path never adds a wrap with a count below 1.
            if (offsetCount <= 0) {
                GAHelper.trackEvent("changeItemCount_negative",ElementEventType.VIEW);
                return;
            }

            // The passed object itself is stored, with its count overwritten and a fresh
            // timestamp; later count changes go to this same instance.
            itemWrap.count = offsetCount;
            itemWrap.timeStamp = System.currentTimeMillis();
            getItemWraps().add(itemWrap);
        }
    }

    public abstract boolean isCurrentItemType(BaseItemWrap itemWrap);

    public abstract boolean includeH5CouponCalculation();

    public abstract String submitH5DataKey();

    public abstract String removeWrapsKey();

    @Override
    public BaseItemWrap getItemByUniqueId(int uniqueId) {
        for (BaseItemWrap itemWrap : getItemWraps()) {
            if (itemWrap.getUniqueId() == uniqueId) {
                return itemWrap;
            }
        }
        return null;
    }

    public List<T> getItemWraps() {
        return itemWraps;
    }

    /**
     * Holders that include H5 coupon calculation total original prices; the others total each
     * wrap's actual price. Either way, only selected wraps with status 10 are added, and an empty
     * list gives zero.
     */
    public BigDecimal getActualPrice() {
        BigDecimal result = new BigDecimal("0");
        if (includeH5CouponCalculation()) {
            for (T itemWrap : getItemWraps()) {
                result = (itemWrap.status == 10) && itemWrap.selected ? result.add(
                        itemWrap.getOriginalPrice()) : result;
            }
        } else {
            for (T itemWrap : getItemWraps()) {
                result = (itemWrap.status == 10) && itemWrap.selected ? result.add(
                        itemWrap.getActualPrice()) : result;
            }
        }

        return result;
    }

    /**
     * Same filter as getActualPrice, but always original prices, whatever the subclass's coupon
     * flag.
     */
    @Override
    public BigDecimal getOnlineOriginalPrice() {
        BigDecimal result = new BigDecimal("0");
        for (T itemWrap : getItemWraps()) {
            result = (itemWrap.status == 10) && itemWrap.selected ? result.add(
                    itemWrap.getOriginalPrice()) : result;
        }

        return result;
    }

    /**
     * Unlike the online sums, every wrap whose status is not 10 is added, selected or not.
     */
    @Override
    public BigDecimal getOfflineOriginalPrice() {
        BigDecimal result = new BigDecimal("0");
        for (T itemWrap : getItemWraps()) {
            result = (itemWrap.status != 10) ? result.add(itemWrap.getOriginalPrice()) : result;
        }

        return result;
    }

    /**
     * Sums units, not wraps, over status-10 wraps and ignores selected; e.g. wraps of count 3 and
     * 1 give 4.
     */
    @Override
    public int getOnlineCount() {
        int result = 0;
        for (T itemWrap : getItemWraps()) {
            result = (itemWrap.status == 10) ? result + itemWrap.count : result;
        }

        return result;
    }

    /**
     * Complement of getOnlineCount: the units of every wrap whose status is not 10.
     */
    @Override
    public int getOfflineCount() {
        int result = 0;
        for (T itemWrap : getItemWraps()) {
            result = (itemWrap.status != 10) ? result + itemWrap.count : result;
        }

        return result;
    }

    @Override
    public void clear() {
        itemWraps.clear();
    }

    @Override
    public void refreshCouponVo(List<HuiCouponDetailVO> valuableList) {
        for (T itemWrap : itemWraps) {
            for (HuiCouponDetailVO valuableItem : valuableList) {
                // Each wrap's item takes the coupon detail whose base couponId equals the item id.
                // Entries without a base are skipped, and when several match, the last one wins.
                if ((valuableItem.huiCouponBase != null) &&
                    (itemWrap.item.id == valuableItem.huiCouponBase.couponId)) {
                    itemWrap.item.huiCouponDetailVO = valuableItem;
                }
            }
        }
    }

    @Override
    public Object submitDataForNative() {
        // Unique ids of the selected status-10 wraps, in list order.
        List<Integer> result = new LinkedList<Integer>();
        for (T itemWrap : itemWraps) {
            if ((itemWrap.status == 10) && itemWrap.selected) {
                result.add(itemWrap.getUniqueId());
            }
        }

        return result;
    }

    @Override
    public void refreshItemWrap(CacheModel remote) {
        for (T itemWrap : itemWraps) {
            itemWrap.findValidModelAndRefreshData(remote);
        }
    }

    @Override
    public void removeItemWrapsByUniqueIds(List<Integer> uniqueIds) {
        // An empty id list returns early and leaves the wraps untouched.
        if (CollectionUtil.isEmpty(uniqueIds)) {
            return;
        }

        // Removal goes through the iterator so the list can shrink while it is walked; calling
        // itemWraps.remove inside the loop would make the fail-fast LinkedList iterator throw
        // ConcurrentModificationException.
        Iterator<T> iterator = itemWraps.iterator();
        while (iterator.hasNext()) {
            // Each int id is boxed for contains, which compares by equals, so matching is by
            // value.
            if (uniqueIds.contains(iterator.next().getUniqueId())) {
                iterator.remove();
            }
        }
    }

    @Override
    public void removeOfflineWraps() {
        if (CollectionUtil.isEmpty(itemWraps)) {
            return;
        }
        Iterator<T> iterator = itemWraps.iterator();
        while (iterator.hasNext()) {
            // Drops every wrap whose status is not 10, leaving only wraps the online totals
            // consider.
            if (iterator.next().status != 10) {
                iterator.remove();
            }
        }
    }
}

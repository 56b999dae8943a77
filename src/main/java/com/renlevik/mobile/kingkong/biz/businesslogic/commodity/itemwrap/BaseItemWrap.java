/*
 * Base for cart entries: a wrapped commodity plus quantity, status, selected flag and timestamp.
 * Subclasses supply prices, subtitle and `findValidModelAndRefreshData`. In the subclasses shown,
 * `findValidModelAndRefreshData` sets `status` to 10 when a matching active cache entry is found
 * and to 20 otherwise.
 */
package com.renlevik.mobile.kingkong.biz.businesslogic.commodity.itemwrap;

import com.renlaria.jupiter.toolbox.CollectionUtil;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item.BaseItem;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item.Item;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.CacheModel;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseItemWrap<T extends BaseItem> implements Item {
    public T item;
    public int count;
    public long timeStamp = Long.MIN_VALUE;
    public int status = 10;
    public boolean selected = true;

    public abstract BigDecimal getOriginalPrice();

    public abstract BigDecimal getActualPrice();

    public abstract String getSubTitle();

    public abstract void findValidModelAndRefreshData(CacheModel cacheModel);

    /**
     * Uses only the first mark's score tag; no marks gives an empty string.
     */
    public String getScoreTag() {
        return CollectionUtil.isEmpty(item.marks) ? "" : item.marks.get(0).getScoreTag();
    }

    /**
     * Items without back categories count as non-score. Items with categories count only if one of
     * them is in the list, so an empty or null list gives false.
     */
    public boolean isNonScoreItemWrap(List<Integer> nonScoreCatidList) {
        boolean result = true;
        if (!CollectionUtil.isEmpty(item.backCategoryIds)) {
            if (CollectionUtil.isEmpty(nonScoreCatidList)) {
                result = false;
            } else {
                // Works on a copy so that `retainAll` leaves the item's own category list
                // untouched.
                List<Integer> backCategoryIds  = new ArrayList<>(item.backCategoryIds);
                backCategoryIds.retainAll(nonScoreCatidList);
                if(backCategoryIds.isEmpty()) {
                    result = false;
                }
            }
        }

        return result;
    }
}

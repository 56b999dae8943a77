/*
 * Scans the items of the category's loader in order and returns the first item whose id equals
 * itemId, or null when none match.
 */
package com.renlevik.mobile.kingkong.biz.businesslogic.commodity.commodityviewmodel;

import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item.BaseItem;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.ListCategoryVO;

import java.util.List;

public class ItemFinder {
    public static BaseItem findCommodityByItemId(ListCategoryVO listCategoryVO, int itemId) {
        List<BaseItem> iTems = listCategoryVO.getLoader().getItems();
        for (BaseItem iTem : iTems) {
            if (iTem.id == itemId) {
                return iTem;
            }
        }

        return null;
    }
}

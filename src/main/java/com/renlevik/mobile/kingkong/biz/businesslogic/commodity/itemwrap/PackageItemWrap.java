/*
 * Wraps a package item as a cart entry. Its prices are the item's per-unit original and actual
 * prices multiplied by the wrap's count. Refreshing against a cache model looks for a package of
 * the same type and id: a match swaps in the fresh item instance, sets status 10 and selects the
 * wrap, and no match sets status 20. The identity key is just the item id.
 */
package com.renlevik.mobile.kingkong.biz.businesslogic.commodity.itemwrap;

import com.renlaria.jupiter.toolbox.CollectionUtil;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item.BaseItem;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item.ItemAdapter;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item.PackageItem;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.CacheModel;

import java.math.BigDecimal;
import java.util.List;

public class PackageItemWrap extends BaseItemWrap<PackageItem> {

    public PackageItemWrap() {

    }

    public PackageItemWrap(PackageItem item) {
        this.item = item;
    }

    @Override
    public int getUniqueId() {
        return item.id;
    }

    @Override
    public BigDecimal getOriginalPrice() {
        // Rounding to two places half-up happens after the multiplication, so original price
        // "12.5" with count 3 gives 37.50.
        return new BigDecimal(item.originalPrice).multiply(new BigDecimal(count)).setScale(2, BigDecimal.ROUND_HALF_UP);
    }

    @Override
    public BigDecimal getActualPrice() {
        return new BigDecimal(item.actualPrice).multiply(new BigDecimal(count)).setScale(2, BigDecimal.ROUND_HALF_UP);
    }

    @Override
    public String getSubTitle() {
        return item.subTitle;
    }

    @Override
    public void findValidModelAndRefreshData(CacheModel model) {
        boolean isFind = false;
        // Turns the cache's raw package list into BaseItem objects so that entries can be compared
        // by item type and id.
        List<BaseItem> packageItems = ItemAdapter.adapter(null, null, model.packageItems);
        if (CollectionUtil.isEmpty(model.packageItems)) {
            // 没找到
        } else {
            for(BaseItem pITem: packageItems) {
                // The loop does not stop at a match, so if several entries match, the last one
                // becomes the held item.
                if (pITem.getItemType() == BaseItem.ITEMTYPE.PACKAGE_TYPE && pITem.id == item.id) {
                    isFind = true;
                    item = (PackageItem)pITem;
                    status = 10;
                    selected = true;
                }
            }
        }
        if (!isFind) {
            status = 20;
        }
    }

    @Override
    public boolean isNonScoreItemWrap(List<Integer> store) {
        return false;
    }
}

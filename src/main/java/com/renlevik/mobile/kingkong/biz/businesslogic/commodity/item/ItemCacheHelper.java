/*
 * Revalidates SKUs a user had selected against a freshly loaded SKU list, matching by merchId and
 * swapping each wrapper's model for the new one in place.
 */
package com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item;

import com.renlaria.jupiter.toolbox.CollectionUtil;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.itemwrap.SkuWrapper;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.SkuModel;

import java.util.List;

public class ItemCacheHelper {

    /**
     * 检查 SkuWrapper 是否有效。并用新数据更新选中的Sku
     * @param selectedSkus 被选中的Sku
     * @param newDataSkus 新数据的 Sku
     * @return 如果有一个选中的sku在新数据中找不到则返回false，否则返回true
     */
    public static boolean checkIfSelectedSkuValidAndRefresh(List<SkuWrapper> selectedSkus, List<SkuModel> newDataSkus){
        // An empty new list skips every check and returns true with the wrappers untouched;
        // otherwise selectedSkus must be non-null. Wrappers refreshed before a failure stay
        // refreshed. Example: selected merchIds 1 and 2 against new 1 and 3 refresh the first
        // wrapper and return false.
        if(!CollectionUtil.isEmpty(newDataSkus)){
            for (SkuWrapper skuWrapper : selectedSkus){
                boolean matched = false;
                for (SkuModel newSku : newDataSkus){
                    if (skuWrapper.skuModel.merchId == newSku.merchId){
                        matched = true;
                        skuWrapper.skuModel = newSku;
                        break;
                    }
                }
                // 选中的Sku在新数据中不存在则无效
                if (!matched){
                    return false;
                }
            }
        }
        return true;
    }

}

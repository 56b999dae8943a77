/*
 * Holds a fallback shop that clear() does not remove. Setting it empties StoreShopSource, so
 * ShopManager falls through to this source unless a located shop is present. Its priority is 40.
 */
package com.renlevik.mobile.kingkong.biz.shop;

import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.ShopDetailVO;

public class DefaultShopSource implements ShopSource {
    public ShopDetailVO shopDetail = null;
    public static DefaultShopSource instance = null;

    public static DefaultShopSource getInstance() {
        if (instance == null) {
            instance = new DefaultShopSource();
        }
        return instance;
    }

    public void setShop(ShopIdentifiable shop) {
        // Throws ClassCastException for anything that is not a ShopDetailVO, and null is stored as
        // is.
        shopDetail = (ShopDetailVO) shop;
        // Emptying the store source lets this shop be reached next in ShopManager's order.
        StoreShopSource.getInstance().clear();
    }

    @Override
    public ShopIdentifiable getShop() {
        return shopDetail;
    }

    @Override
    public void clear() {
        // 默认门店不随清空操作移除
    }

    @Override
    public boolean isEmpty() {
        return shopDetail == null;
    }

    @Override
    public int getPriority() {
        return 40;
    }
}

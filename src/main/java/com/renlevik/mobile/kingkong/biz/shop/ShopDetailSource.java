/*
 * Keeps the last ShopDetailVO given to it and drops it on clear. It comes last in ShopManager's
 * order and has priority 0. When it is the only non-empty source, ShopManager.getPriority returns
 * 0 and ShopManager.isEmpty reports true, even though getActiveShop returns this shop.
 */
package com.renlevik.mobile.kingkong.biz.shop;

import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.ShopDetailVO;

public class ShopDetailSource implements ShopSource {
    private ShopDetailVO shopDetail = null;
    private static ShopDetailSource instance = null;

    private ShopDetailSource() {

    }

    public static ShopDetailSource getInstance() {
        if (instance == null) {
            instance = new ShopDetailSource();
        }
        return instance;
    }

    public void setShop(ShopIdentifiable shop) {
        // Null and any other type are ignored, leaving the previous shop in place.
        if (shop instanceof ShopDetailVO) {
            shopDetail = (ShopDetailVO) shop;
        }
    }


    @Override
    public ShopIdentifiable getShop() {
        return shopDetail;
    }

    @Override
    public void clear() {
        shopDetail = null;
    }

    @Override
    public boolean isEmpty() {
        return shopDetail == null;
    }

    @Override
    public int getPriority() {
        return 0;
    }
}

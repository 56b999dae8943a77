/*
 * Holds a list of ShopDetailVO objects and sets their beSelected flags, either by position or to
 * match the StoreShopSource's effective store id.
 */
package com.renlevik.mobile.kingkong.biz.datasource;

import com.renlevik.mobile.kingkong.base.a.AbstractDataSource;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.ShopDetailVO;
import com.renlevik.mobile.kingkong.biz.shop.StoreShopSource;

import java.util.ArrayList;

public class ShopListDataSource extends AbstractDataSource
{
    public ArrayList<ShopDetailVO> shops;
    
    public ShopListDataSource() {
        this.shops = new ArrayList<ShopDetailVO>();
    }
    
    public void selectShopIndex(final int index) {
        // An index outside the list deselects every shop.
        for (int i = 0; i < this.shops.size(); ++i) {
            if (i == index) {
                this.shops.get(i).beSelected = true;
            }
            else {
                this.shops.get(i).beSelected = false;
            }
        }
    }
    
    public void selectCurrentShop() {
        if (!StoreShopSource.getInstance().isEmpty()) {
            // Only sets flags: the first shop with a matching id is marked, and earlier selections
            // are not cleared.
            for (final ShopDetailVO shop : this.shops) {
                if (shop.storeId == StoreShopSource.getInstance().getEffectiveStoreId()) {
                    shop.beSelected = true;
                    break;
                }
            }
        }
    }

    public void clear() {
        shops.clear();
    }
}

/*
 * Native-cart singleton over the shared holders. Its submit data goes to hybrid storage under
 * "native:cartInfo" instead of being returned, and refreshing item wraps also drops offline wraps.
 */
package com.renlevik.mobile.kingkong.biz.businesslogic.cart;

import com.renlaria.jupiter.hybridbase.bridge.handler.StorageHandler;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.commodityholder.BaseItemHolder;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.CacheModel;

public class NativeCart extends CartManager {

    private static NativeCart instance;

    @Override
    public Object submitDataForH5() {
        return storeCartInfo();
    }

    private NativeCart() {

    }

    public static NativeCart getInstance() {
        if (instance == null) {
            instance = new NativeCart();
        }
        return instance;
    }

    public String storeCartInfo() {
        // Stores the base class's JSON as a string, then returns null.
        StorageHandler.putStorage("native:cartInfo", super.submitDataForH5().toString());
        return null;
    }


    @Override
    public void refreshItemWraps(CacheModel dirtyModel) {
        for (BaseItemHolder itemHolder : itemHolders) {
            itemHolder.refreshItemWrap(dirtyModel);
            // Offline wraps are removed right after each holder's refresh, and observers are not
            // notified.
            itemHolder.removeOfflineWraps();
        }
    }

}

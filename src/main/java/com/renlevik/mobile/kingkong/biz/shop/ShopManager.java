/*
 * Picks the current shop by scanning four sources in a fixed order: location, store, default, shop
 * detail. The first non-empty source wins, and getPriority reports that source's priority, or 0
 * when none is non-empty. cachedShopId, cachedStoreId and dirty are public state that hasChanged
 * compares against; this class never writes them.
 */
package com.renlevik.mobile.kingkong.biz.shop;

import java.util.ArrayList;

public class ShopManager{
    /**
     * -2 differs from the 0 the sources use for no shop, so the first hasChanged call returns true
     * even for ids of 0.
     */
    public static int UNSET_ID=-2;

    private static ShopManager instance = null;
    public static ArrayList<ShopSource> sources = new ArrayList<>();

    public int cachedShopId = UNSET_ID;
    public int cachedStoreId = UNSET_ID;
    public boolean dirty = false;


    private ShopManager(){
    }

    public static ShopManager getInstance() {
        if (instance == null) {
            instance = new ShopManager();
            // Sources are registered only when the singleton is first created, so the list is
            // filled once.
            registerSources();
        }
        return instance;
    }

    // 按列表顺序查找第一个非空的门店来源
    private static void registerSources() {
        sources.add(LocationShopSource.getInstance());
        sources.add(StoreShopSource.getInstance());
        sources.add(DefaultShopSource.getInstance());
        sources.add(ShopDetailSource.getInstance());

    }

    public boolean isEmpty() {
        // Also true when only ShopDetailSource is non-empty, because its priority is 0.
        return getPriority() == 0;
    }

    public boolean hasChanged(int shopId, int storeId) {
        // Example: with both caches at -2, hasChanged(5, 7) returns true.
        if (shopId != cachedShopId || cachedStoreId != storeId) {
            return true;
        }
        return false;
    }

    public int getPriority() {
        int priority = 0;
        for (int ii = 0; ii < sources.size(); ii++) {
            ShopSource source = sources.get(ii);
            if (!source.isEmpty()) {
                priority = source.getPriority();
                break;
            }
        }
        return priority;
    }

    public ShopSource getActiveSource() {
        for (int ii = 0; ii < sources.size(); ii++) {
            ShopSource source = sources.get(ii);
            if (!source.isEmpty()) {
                return source;
            }
        }
        return null;
    }

    public int getActiveShopId() {
        // Each getActiveShop call rescans the sources.
        return getActiveShop() == null ? 0 : getActiveShop().getShopId();
    }

    public ShopIdentifiable getActiveShop() {
        return getActiveSource() != null ? getActiveSource().getShop() : null;
    }

    /**
     * DefaultShopSource ignores clear, so a default shop survives clearAll.
     */
    public void clearAll() {
        for (int ii=0; ii<sources.size(); ii++) {
            ShopSource source = sources.get(ii);
            source.clear();
        }
    }

}

/*
 * Holds the store-level shop detail as a singleton, with priority 30. It expires 30 minutes after
 * the last updateShop call. A different store id replaces the shop, clears DefaultShopSource and
 * notifies listeners; DefaultShopSource.setShop in turn clears this source. fallbackShop is read
 * only by getEffectiveStoreId, and only when this source is empty.
 */
package com.renlevik.mobile.kingkong.biz.shop;

import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.ShopDetailVO;

import java.util.HashSet;
import java.util.Iterator;

public class StoreShopSource implements ShopSource {
    private static StoreShopSource instance = null;
    public ShopDetailVO shopDetail = null;
    /**
     * Not assigned in this class.
     */
    public ShopDetailVO fallbackShop = null;
    /**
     * Is 0 before the first update and after clear, so checkExpiry then always calls clear.
     */
    private long lastUpdateTime;
    private HashSet<StoreChangeListener> listeners = new HashSet<>();


    private StoreShopSource() {

    }

    public static StoreShopSource getInstance() {
        if (instance == null) {
            instance = new StoreShopSource();
        }
        return instance;
    }

    public interface StoreChangeListener {
        void onStoreChanged();
    }

    public void addListener(StoreChangeListener listener) {
        listeners.add(listener);
    }

    public void removeListener(StoreChangeListener listener) {
        listeners.remove(listener);
    }


    private void notifyListeners() {
        Iterator<StoreChangeListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            StoreChangeListener listener = iterator.next();
            listener.onStoreChanged();
        }
    }

    private int getCurrentStoreId() {
        if (shopDetail == null) {
            return 0;
        } else {
            return shopDetail.storeId;
        }
    }

    public boolean refreshAndCheckEmpty() {
        checkExpiry();
        // Checks storeId here, while isEmpty checks the shop id.
        if (shopDetail == null || shopDetail.storeId == 0) {
            return true;
        } else {
            return false;
        }
    }

    public void checkExpiry() {
        long nowTime = System.currentTimeMillis();
        // 1800000 ms is 30 minutes. Example: a store last updated 31 minutes ago is cleared.
        if (nowTime - lastUpdateTime > 1800000L) {
            clear();
        }
    }

    public void updateShop(ShopIdentifiable shop) {
        ShopDetailVO shopDetailVO1=(ShopDetailVO)shop;
        // The time is refreshed even for the same store, so repeated updates keep it from
        // expiring.
        lastUpdateTime = System.currentTimeMillis();
        // The same store id only copies the status over, with no listener call.
        if (shopDetail != null && shopDetailVO1.storeId == shopDetail.storeId) {
            // 同一门店只更新营业状态
            shopDetail.shopStatusVo = shopDetailVO1.shopStatusVo;
        } else {
            shopDetail = (ShopDetailVO)shop;
            // Emptying the default source keeps it from outlasting the newly chosen store.
            DefaultShopSource.getInstance().clear();
            notifyListeners();
        }
    }

    @Override
    public ShopIdentifiable getShop() {
        return shopDetail;
    }

    @Override
    public void clear() {
        shopDetail = null;
        // Clearing does not notify listeners.
        lastUpdateTime = 0;
    }

    @Override
    public boolean isEmpty() {
        return shopDetail == null || shopDetail.getShopId() == 0;

    }

    @Override
    public int getPriority() {
        return 30;
    }

    public int getEffectiveStoreId() {
        // Example: when empty and fallbackShop.storeId is 12, this returns 12; with no fallback it
        // returns 0.
        if (isEmpty()) {
            if (fallbackShop!=null){
                return fallbackShop.storeId;
            }
            return  0;
        } else {
            return getCurrentStoreId();
        }
    }
    public boolean isOnline(){
        // False when there is no shop or no status object.
        if (shopDetail!=null&&shopDetail.shopStatusVo!=null&&shopDetail.shopStatusVo.isOnline()){
            return true;
        }else {
            return false;
        }
    }
}

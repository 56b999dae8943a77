/*
 * Tracks the shop found by scan code, Wi-Fi, sound wave or Bluetooth, and shares it as a
 * singleton. updateShop accepts a shop when its source type outranks or equals the current one.
 * Accepting it records the time and Wi-Fi BSSID, stores the shop id in AppConfig2, notifies
 * listeners and reports a statistics event. refreshLocation drops the shop by type. A Wi-Fi shop
 * goes when the device joins a BSSID outside the shop's list, a Bluetooth shop never expires, and
 * any other type expires after 30 minutes.
 */
package com.renlevik.mobile.kingkong.biz.shop;

import android.text.TextUtils;

import com.renlaria.jupiter.statistics.ElementEventType;
import com.renlaria.jupiter.statistics.EventParams;
import com.renlaria.jupiter.statistics.GAHelper;
import com.renlaria.jupiter.toolbox.AppConfig2;
import com.renlaria.jupiter.toolbox.NetworkUtil;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.ShopInfoModel;

import java.util.HashSet;
import java.util.Iterator;

public class LocationShopSource implements ShopSource {
    public ShopInfoModel shopInfo = null;
    /**
     * Set by applyShop and reset to 0 by clear; refreshLocation uses it for the 30-minute expiry.
     */
    private long lastUpdateTime;
    /**
     * The BSSID recorded when the shop was located. It is null after clear, and if not on Wi-Fi at
     * locating time it keeps its earlier value.
     */
    private String lastWifiMac;
    /**
     * A HashSet notifies a listener added twice only once, and in no fixed order.
     */
    private HashSet<ShopChangeListener> listeners = new HashSet<>();
    private static LocationShopSource instance = null;

    private LocationShopSource() {
    }

    public static LocationShopSource getInstance() {
        if (instance == null) {
            instance = new LocationShopSource();
        }
        return instance;
    }

    public void addListener(ShopChangeListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ShopChangeListener listener) {
        listeners.remove(listener);
    }

    public interface ShopChangeListener {
        void onShopChanged();
    }

    /**
     * Returns true only when all of these hold: the device is on Wi-Fi, its BSSID differs from the
     * recorded one or none is recorded, a shop with a mac list is held, and no list entry matches.
     * List entries are lowercased before the comparison; the current BSSID is compared as
     * returned.
     */
    public boolean isOutsideShopWifi() {
        boolean outofPosition = false;
        String netType = NetworkUtil.getNetworkTypeName(AppConfig2.getAppContext());
        if (!TextUtils.isEmpty(netType) && netType.equals("WIFI")) {
            String currentWifiMac = NetworkUtil.getWifiBssid(AppConfig2.getAppContext());
            if (TextUtils.isEmpty(lastWifiMac) || !lastWifiMac.equals(currentWifiMac)) {
                // With no shop located yet, the answer stays false.
                if (shopInfo == null) {
                    // 还没进过任何门店，不用理会
                } else if (shopInfo.macAddresses != null) {
                    outofPosition = true;
                    // 如果当前门店的 ap mac 中存在，则没出圈
                    for (String mac : shopInfo.macAddresses) {
                        if (mac.toLowerCase().equals(currentWifiMac)) {
                            outofPosition = false;
                            break;
                        }
                    }
                }
            }
        }
        return outofPosition;
    }

    /**
     * Example: a scan-code shop located 31 minutes ago is older than 1800000 ms, so it is cleared.
     * A Bluetooth shop of the same age is kept.
     */
    public void refreshLocation() {
        if (shopInfo != null) {
            long sinceLastUpdate = System.currentTimeMillis() - lastUpdateTime;
            // Shops accepted by updateShop always carry a non-empty sourceType.
            if (shopInfo.sourceType.equals("ShopInfoModel_b_from_wifi")) {
                clearIfWifiLeft();
            } else if (shopInfo.sourceType.equals("ShopInfoModel_d_from_ble")) {
                // 蓝牙定位的门店不按时间过期
            } else if (sinceLastUpdate > 1800000L) {
                clear();
            }
        }
    }

    /**
     * Acts only on Wi-Fi, and only when the BSSID differs from the recorded one. If the shop has
     * no mac list, it is kept.
     */
    private void clearIfWifiLeft() {
        String netType = NetworkUtil.getNetworkTypeName(AppConfig2.getAppContext());
        if (!TextUtils.isEmpty(netType) && netType.equals("WIFI")) {
            String currentWifiMac = NetworkUtil.getWifiBssid(AppConfig2.getAppContext());
            if (!currentWifiMac.equals(lastWifiMac) && shopInfo.macAddresses != null) {
                for (String mac : shopInfo.macAddresses) {
                    if (mac.toLowerCase().equals(currentWifiMac)) {
                        // 如果当前门店的 ap mac 中存在，则没出圈
                        return;
                    }
                }

                // 当前 wifi 不属于该门店，清空
                clear();
            }
        }
    }

    /**
     * Only shops with a non-empty sourceType and status 10 are accepted; other types fail the cast
     * with ClassCastException. The source-type strings differ at the letter after "ShopInfoModel_"
     * (a scan code, b Wi-Fi, c sound wave, d Bluetooth). A new shop therefore replaces the current
     * one only when its letter is the same or earlier. Example: current "..._b_from_wifi" and new
     * "..._a_from_scan_code" compare below 0, so the new shop is applied. A Bluetooth shop
     * arriving while a scan-code shop is held compares above 0 and is ignored.
     */
    public void updateShop(ShopIdentifiable shop) {
        ShopInfoModel newShopInfo = (ShopInfoModel) shop;
        if (newShopInfo != null && !TextUtils.isEmpty(newShopInfo.sourceType) && newShopInfo.status == 10) {
            if (shopInfo == null) {
                applyShop(newShopInfo);
            } else {
                if (newShopInfo.sourceType.compareTo(shopInfo.sourceType) <= 0) {
                    applyShop(newShopInfo);
                }
            }
        }
    }

    // 提供给外部检查时，封装的 refresh 方法
    public boolean refreshAndCheckEmpty() {
        refreshLocation();
        // A shop whose id is 0 counts as empty, just as in isEmpty.
        if (shopInfo == null || shopInfo.shopid == 0) {
            return true;
        } else {
            return false;
        }
    }

    private void applyShop(ShopInfoModel shopInfoModel) {
        shopInfo = shopInfoModel;
        lastUpdateTime = System.currentTimeMillis();
        // Publishes the chosen shop id for other code to read; clear writes "-1" under the same
        // key.
        AppConfig2.putExtra("selectdish_shopid", String.valueOf(shopInfoModel.shopid));

        if (NetworkUtil.getNetworkTypeName(AppConfig2.getAppContext()).equals("WIFI")) {
            // 记录定位时所连 wifi 的 mac
            lastWifiMac = NetworkUtil.getWifiBssid(AppConfig2.getAppContext());
        }
        // Listeners run before the statistics event is sent.
        notifyListeners();
        reportLocationEvent();
    }

    private void reportLocationEvent() {
        switch (this.shopInfo.sourceType) {
            case "ShopInfoModel_a_from_scan_code":
                String event_source="";
                // A commodity-code scan is reported as a price-code scan; any other scan type is
                // reported as a location-code scan.
                if("scancode_commoditycode".equals(shopInfo.scanType)){
                    event_source="scan_price_code";
                }else {
                    event_source="scan_location_code";
                }
                GAHelper.trackEvent("locationshoptype",
                        EventParams.create().
                                put("event_id", "locate_store").
                                put("locationtype", "shopInfo_scancode").
                                put("event_source",event_source).
                                put("scancodetype", shopInfo.scanType).
                                put("store_id", shopInfo.getShopId()),
                        ElementEventType.VIEW);
                break;
            case "ShopInfoModel_b_from_wifi":
                GAHelper.trackEvent("locationshoptype",
                        EventParams.create().
                                put("event_id", "locate_store").
                                put("locationtype", "shopInfo_wifi").
                                put("event_source", "wifi").
                                put("store_id", shopInfo.getShopId()),
                        ElementEventType.VIEW);
                break;
            case "ShopInfoModel_c_from_sound_wave":
                GAHelper.trackEvent("locationshoptype",
                        EventParams.create().
                                put("event_id", "locate_store").
                                put("locationtype", "shopInfo_soundwave").
                                put("store_id", shopInfo.getShopId()).
                                put("event_source", "sound_wave"),
                        ElementEventType.VIEW);
                break;
            case "ShopInfoModel_d_from_ble":
            GAHelper.trackEvent("locationshoptype",
                    EventParams.create().
                            put("event_id", "locate_store").
                            put("locationtype", "shopInfo_ble").
                            put("store_id", shopInfo.getShopId()).
                            put("event_source", "ble"),
                    ElementEventType.VIEW);
                break;
            // Unknown source types send no event.
            default:
                break;
        }
    }

    /**
     * The set is iterated directly, so a listener that adds or removes listeners inside
     * onShopChanged causes ConcurrentModificationException.
     */
    private void notifyListeners() {
        Iterator<ShopChangeListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            ShopChangeListener listener = iterator.next();
            listener.onShopChanged();
        }
    }

    public int getShopId() {
        // 0 when no shop is held.
        return shopInfo == null ? 0 : shopInfo.shopid;
    }

    @Override
    public ShopIdentifiable getShop() {
        return shopInfo;
    }

    @Override
    public void clear() {
        // Clearing does not notify listeners.
        shopInfo = null;
        lastUpdateTime = 0;
        lastWifiMac = null;
        AppConfig2.putExtra("selectdish_shopid", "-1");
    }

    @Override
    public boolean isEmpty() {
        // A held shop with id 0 also counts as empty.
        return shopInfo == null || shopInfo.getShopId() == 0;
    }

    @Override
    public int getPriority() {
        return 20;
    }
}

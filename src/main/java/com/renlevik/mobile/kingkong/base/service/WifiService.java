/*
 * Looks up the current shop from the connected Wi-Fi access point. The public method checks that
 * the device is on Wi-Fi with the expected SSID. It then requests shop info by the access point's
 * BSSID, unless the shop held by LocationShopSource already lists that BSSID among its MAC
 * addresses. The private overload uses a LOADING flag so a second request is not sent while one is
 * pending. A response installs the shop only when its status is 10, and analytics events are
 * logged for success and failure.
 */
package com.renlevik.mobile.kingkong.base.service;

import android.text.TextUtils;

import com.renlaria.jupiter.mapi.JupiterVolley;
import com.renlaria.jupiter.mapi.entity.ErrorMsg;
import com.renlaria.jupiter.mapi.entity.JupiterRequest;
import com.renlaria.jupiter.mapi.entity.JupiterResponse;
import com.renlaria.jupiter.mapi.entity.Response;
import com.renlaria.jupiter.statistics.ElementEventType;
import com.renlaria.jupiter.statistics.GAHelper;
import com.renlaria.jupiter.toolbox.AppConfig2;
import com.renlaria.jupiter.toolbox.MapBuilder;
import com.renlaria.jupiter.toolbox.NetworkUtil;
import com.renlevik.mobile.kingkong.biz.config.AppUrls;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.ShopInfoModel;
import com.renlevik.mobile.kingkong.biz.shop.LocationShopSource;

import java.util.List;

/**
 * wifi服务，根据定义的请求，获取相应的信息
 */
public class WifiService {
    /**
     * Created on the first getInstance call; instances made with the public constructor keep their
     * own currentStatus.
     */
    private static WifiService wifiService = null;
    /**
     * LOADING while a request is in flight, FINISHED otherwise; both the response and error
     * callbacks reset it.
     */
    private int currentStatus;

    public static final int LOADING = 1;
    public static final int FINISHED = 2;

    public WifiService() {
        currentStatus = FINISHED; //保证不是LOADING的状态
    }

    public static WifiService getInstance() {
        if (wifiService == null) wifiService = new WifiService();
        return wifiService;
    }

    /**
     * 用wifi加载店铺信息
     */
    public void loadShopInfoThroughWifi() {
        String wifiSSID = NetworkUtil.getWifiSsid(AppConfig2.getAppContext());
        String networkType = NetworkUtil.getNetworkTypeName(AppConfig2.getAppContext());
        // networkType is checked for empty before equals, and the SSID comparison is exact and
        // case-sensitive.
        if (!TextUtils.isEmpty(networkType)
                && networkType.equals("WIFI")
                && wifiSSID.equals("ExampleShopWIFI")) {
            //当前没有店铺信息时，直接按wifi加载
            if (LocationShopSource.getInstance().isEmpty()) {
                // With no current shop, the BSSID alone decides the lookup.
                loadShopInfoThroughWifi(NetworkUtil.getWifiBssid(AppConfig2.getAppContext()));
            } else {
                List<String> macAddresses = LocationShopSource.getInstance().shopInfo.macAddresses;
                // Requests again when the current shop has no MAC list or does not list this
                // BSSID; if the BSSID is listed, the shop already matches and nothing is sent.
                if (macAddresses == null || macAddresses.isEmpty() || !containsMacAddress(macAddresses, NetworkUtil.getWifiBssid(AppConfig2.getAppContext())))
                    loadShopInfoThroughWifi(NetworkUtil.getWifiBssid(AppConfig2.getAppContext()));
            }

        }
    }

    /**
     * 傳入一組地址
     *
     * @param macAddresses
     * @param macAddress
     * @return
     */
    public boolean containsMacAddress(List<String> macAddresses, String macAddress) {
        for (String storeMac : macAddresses) {
            // The comparison ignores case, so a stored AA:BB:CC:00:11:22 matches a BSSID of
            // aa:bb:cc:00:11:22.
            if (storeMac.equalsIgnoreCase(macAddress)) {
                return true;
            }
        }
        return false;
    }

    private void loadShopInfoThroughWifi(String wifiAddress) {
        //忙于请求过程中直接返回
        if (currentStatus == LOADING) return;
        // Checked before the flag is set, so an empty BSSID never leaves the service in LOADING.
        if (TextUtils.isEmpty(wifiAddress)) return;
        // Set before the request is queued, so a second call during the round trip returns at the
        // guard above.
        currentStatus = LOADING;
        MapBuilder mb = MapBuilder.create();
        mb.put("shopmac", wifiAddress);
        JupiterRequest shopRequest = JupiterRequest.newGetRequest(AppUrls.ApiEndpoints.shopInfoUrl,
                mb.getMap(),
                ShopInfoModel.class,
                new Response.Listener<JupiterResponse<ShopInfoModel>>()
                {
                    @Override
                    public void onResponse(JupiterResponse<ShopInfoModel> response) {
                        // Reset first, so a reply with no data or with another status still allows
                        // the next lookup.
                        currentStatus = FINISHED;
                        ShopInfoModel shopModel = response.getData();
                        //状态为10时应用该店铺
                        if (shopModel != null) {
                            if (shopModel.status == 10) {
                                // Marks where the shop came from before handing it to
                                // LocationShopSource.
                                shopModel.sourceType = "ShopInfoModel_b_from_wifi";
                                LocationShopSource.getInstance().updateShop(shopModel);
                                //wifi连接，统计
                                GAHelper.trackEvent("auto_connect_wifi_person", ElementEventType.VIEW);

                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(ErrorMsg errorMsg) {
                // 失败，恢复为FINISHED状态
                currentStatus = FINISHED;
                // A failure leaves the current shop untouched and only logs the event.
                GAHelper.trackEvent("connect_wifi_getShopInfo_failed", ElementEventType.VIEW);
            }
        }
        );
        JupiterVolley.getQueue().add(shopRequest);
    }

}

/*
 * Holds a scanned shop's arguments and loads the shop's details. initArguments fills sourceType,
 * code, scanType and animType. loadShopInfo fetches a ShopInfoModel by shop code, and
 * handleScanResult tags a model as scan-sourced before handing it to the LocationShopSource
 * singleton. The other public fields are not set in this class.
 */
package com.renlevik.mobile.kingkong.biz.datasource;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.renlaria.jupiter.mapi.entity.ErrorMsg;
import com.renlaria.jupiter.mapi.entity.JupiterRequest;
import com.renlaria.jupiter.mapi.entity.JupiterResponse;
import com.renlaria.jupiter.mapi.entity.Request;
import com.renlaria.jupiter.mapi.entity.Response;
import com.renlaria.jupiter.toolbox.MapBuilder;
import com.renlevik.mobile.kingkong.base.a.AbstractDataSource;
import com.renlevik.mobile.kingkong.base.a.DataLoadAdapter;
import com.renlevik.mobile.kingkong.biz.config.AppUrls.ApiEndpoints;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.ShopInfoModel;
import com.renlevik.mobile.kingkong.biz.shop.LocationShopSource;

public class ScanShopDataSource extends AbstractDataSource {
    public int sourceType = -1;
    public String code = "";
    public String scanType = "";
    public ShopInfoModel shopInfo = null;
    public boolean loaded = false;
    public int animType = 0;
    public boolean needRefresh = false;

    /**
     * An empty shop code fails at once with the generic shop-info message and sends no request,
     * since shopcode is the only parameter. A response without data fails with the same message,
     * and request errors pass through unchanged.
     */
    public void loadShopInfo(String shopCode, final DataLoadAdapter<ShopInfoModel> adapter) {
        MapBuilder builder = MapBuilder.create();
        if (!TextUtils.isEmpty(shopCode)) {
            builder.put("shopcode", shopCode);
        }
        if (builder.isEmpty()) {
            adapter.loadDataFailed(ErrorMsg.build(-101, "获取店铺信息失败"));
            return;
        }
        JupiterRequest<ShopInfoModel> request = new JupiterRequest<>(Request.GET, ApiEndpoints.shopInfoUrl, builder.getMap(), ShopInfoModel.class, new Response.Listener<JupiterResponse<ShopInfoModel>>() {
            @Override
            public void onResponse(JupiterResponse<ShopInfoModel> resp) {
                ShopInfoModel data = resp.getData();
                if (data != null) {
                    adapter.loadDataFinished(data);

                } else {
                    adapter.loadDataFailed(ErrorMsg.build(-101, "获取店铺信息失败"));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(ErrorMsg error) {
                if (adapter != null) {
                    adapter.loadDataFailed(error);
                }
            }
        });
        sendRequest(request, adapter);
    }

    @Override
    public void initArguments(Bundle bundle) {
        super.initArguments(bundle);
        // Unlike the Bundle reads in ScanAllInOneDataSource, these use defaults. A missing code or
        // scan type therefore gives an empty string, not null, and a missing animType gives 0.
        Uri uri = getUrl();
        if (uri != null && uri.getQueryParameter("ijupiterdatasource_key_sourcetype") != null) {
            sourceType = Integer.parseInt(uri.getQueryParameter("ijupiterdatasource_key_sourcetype"));
        }

        if (bundle != null) {
            code = bundle.getString("code", "");
            scanType = bundle.getString("ScanAllInOneDataSource_current_scantype", "");
            animType = bundle.getInt("animType", 0);
        }
    }

    /**
     * Replaces shopInfo with the given model and changes that same object. It sets the scan source
     * tag and maps the one-letter scan type: s to shop code, i to commodity code, c to category
     * code. Any other letter leaves the model's scanType as it was.
     */
    public void handleScanResult(ShopInfoModel shopInfoModel, String scanType) {
        shopInfo = shopInfoModel;
        shopInfo.sourceType = "ShopInfoModel_a_from_scan_code";
        switch (scanType) {
            case "s":
                shopInfo.scanType = "scancode_shopcode";
                break;
            case "i":
                shopInfo.scanType = "scancode_commoditycode";
                break;
            case "c":
                shopInfo.scanType = "scancode_categorycode";
                break;
        }
        // The model is handed over only after tagging, so LocationShopSource receives the scan
        // fields.
        LocationShopSource.getInstance().updateShop(shopInfo);
    }


}

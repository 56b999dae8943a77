/*
 * Resolves the store for the page, either through a nearby-shop lookup or by a shop code from a
 * scan, and keeps the chosen shop. loadShopInfo delegates to a lazily created NearbyShopDataSource
 * and caches its result in shopInfo. queryShopByCode fetches a shop directly and publishes it to
 * the shared LocationShopSource, and loadScanCode forwards to a lazily created UserViewDataSource.
 * Both lookups accept a shop only when its status is 10 and report any other status as a failure.
 * attach passes on to whichever child loaders already exist.
 */
package com.renlevik.mobile.kingkong.biz.datasource;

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
import com.renlevik.mobile.kingkong.biz.config.AppUrls;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.ShopInfoModel;
import com.renlevik.mobile.kingkong.biz.shop.LocationShopSource;

public class ShopInfoDataSource extends AbstractDataSource {
    //页面类型
    public int pageType = 0;

    public ShopInfoModel shopInfo = null;


    //门店编号
    public String shopCode = "";
    //显示模式
    public int displayMode = 1;
    //来源
    public String defaultSource = "c";

    /**
     * Child loaders are created on first use and reused after that.
     */
    private UserViewDataSource scanCodeLoader = null;
    private NearbyShopDataSource shopInfoLoader = null;

    @Override
    public void initArguments(Bundle extras) {
        if (extras != null) {
            // A missing "type" key yields 0, the same as the field's default.
            pageType = extras.getInt("type");
        }
    }

    public void loadShopInfo(final DataLoadAdapter<ShopInfoModel> callback) {
        if (shopInfoLoader == null) {
            shopInfoLoader = new NearbyShopDataSource();
        }
        shopInfoLoader.loadShopInfo(new DataLoadAdapter<ShopInfoModel>() {
            @Override
            public void loadDataFinished(ShopInfoModel shopInfo) {
                handleShopInfo(shopInfo);
            }

            @Override
            public void loadDataFailed(ErrorMsg error) {
                // The child loader's error is dropped in favour of a fixed -1 message.
                callback.loadDataFailed(ErrorMsg.build(-1, "获取门店信息失败"));
            }

            public void handleShopInfo(ShopInfoModel shopInfo) {
                // The result is stored even when it is null or has another status, so shopInfo
                // holds the latest lookup, not only accepted shops.
                ShopInfoDataSource.this.shopInfo = shopInfo;
                if (null != ShopInfoDataSource.this.shopInfo) {
                    if (ShopInfoDataSource.this.shopInfo.status == 10) {
                        callback.loadDataFinished(ShopInfoDataSource.this.shopInfo);
                    } else {
                        callback.loadDataFailed(ErrorMsg.build(-1, "门店已经下线"));
                    }
                } else {
                    callback.loadDataFailed(ErrorMsg.build(-1, "获取门店信息失败"));
                }
            }
        });
    }

    public void queryShopByCode(String shopCode, final String extra,final DataLoadAdapter<ShopInfoModel> callback) {
        MapBuilder builder = MapBuilder.create();
        // An empty code is left out of the query rather than sent as an empty value.
        if (!TextUtils.isEmpty(shopCode)) {
            builder.put("shopcode", shopCode);
        }
        JupiterRequest request = new JupiterRequest(Request.GET, AppUrls.ApiEndpoints.shopInfoUrl, builder.getMap(), ShopInfoModel.class,
                new Response.Listener<JupiterResponse<ShopInfoModel>>() {
                    @Override
                    public void onResponse(JupiterResponse<ShopInfoModel> response) {
                        ShopInfoModel shopInfo = response.getData();
                        if (null != shopInfo) {
                            if (shopInfo.status == 10) {
                                // The accepted shop is tagged as coming from a scan, given the
                                // caller's extra and pushed into the shared LocationShopSource
                                // before the callback runs, so code that reacts to the callback
                                // already finds it there.
                                shopInfo.sourceType = "ShopInfoModel_a_from_scan_code";
                                shopInfo.scanType = extra;
                                LocationShopSource.getInstance().updateShop(shopInfo);
                                callback.loadDataFinished(shopInfo);
                            } else {
                                callback.loadDataFailed(ErrorMsg.build(-101, "门店已经下线"));
                            }
                        } else {
                            callback.loadDataFailed(ErrorMsg.build(-101, "获取店铺信息失败"));
                        }
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(ErrorMsg error) {
                        if (null != callback) {
                            callback.loadDataFailed(error);
                        }
                    }

                }
        );
        sendRequest(request, callback);
    }

    /**
     * loadAdapter is raw-typed and is passed straight to recordUserView.
     */
    public void loadScanCode(String extra, DataLoadAdapter loadAdapter) {
       if (scanCodeLoader == null) {
            scanCodeLoader = new UserViewDataSource();
        }
        scanCodeLoader.recordUserView(extra, loadAdapter);
    }

    @Override
    public void attach() {
        super.attach();
        if (null != scanCodeLoader) {
            scanCodeLoader.attach();
        }
        if (null != shopInfoLoader) {
            shopInfoLoader.attach();
        }
    }
}

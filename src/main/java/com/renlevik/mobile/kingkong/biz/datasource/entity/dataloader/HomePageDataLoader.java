/*
 * Loads home page data through HomePageDataSource, copies the result into that source's fields and
 * then forwards it to the caller's adapter. Each request is tagged with the shop source type known
 * when it starts. currentType records the type of the last applied result and decides whether a
 * later result is dropped.
 */
package com.renlevik.mobile.kingkong.biz.datasource.entity.dataloader;

import com.renlaria.jupiter.mapi.entity.ErrorMsg;
import com.renlevik.mobile.kingkong.base.a.DataLoadAdapter;
import com.renlevik.mobile.kingkong.biz.shop.LocationShopSource;
import com.renlevik.mobile.kingkong.biz.datasource.cart.CartManager;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.HomePageDataModel;
import com.renlevik.mobile.kingkong.biz.datasource.HomePageDataSource;

public class HomePageDataLoader {
    /**
     * Used as the request tag when no location shop info exists at request time.
     */
    final public String HOMEDATA_UNKNOWN = "homepagedata_unknown_source_type";
    public String currentType = HOMEDATA_UNKNOWN;
    private HomePageDataSource dataSource = null;

    public HomePageDataLoader(HomePageDataSource dataSource) {
        super();
        this.dataSource = dataSource;
    }

    public void loadHomePageData(final DataLoadAdapter<HomePageDataModel> dataLoader) {
        if (LocationShopSource.getInstance().shopInfo != null) {
            loadData(dataLoader, LocationShopSource.getInstance().shopInfo.sourceType);
        } else {
            loadData(dataLoader, HOMEDATA_UNKNOWN);
        }
    }

    private void loadData(final DataLoadAdapter<HomePageDataModel> dataLoader, final String sourceType) {
        dataSource.loadHomeData(new DataLoadAdapter<HomePageDataModel>() {

            @Override
            public void loadDataFinished(HomePageDataModel datas) {
                // After a result tagged ShopInfoModel_b_from_wifi has been applied, later results
                // tagged ShopInfoModel_c_from_sound_wave or the unknown type are dropped. Nothing
                // is copied, the caller's adapter gets no callback, and currentType stays
                // unchanged.
                if ((currentType.equals("ShopInfoModel_b_from_wifi") && (sourceType.equals("ShopInfoModel_c_from_sound_wave")))
                    || (currentType.equals("ShopInfoModel_b_from_wifi") && (sourceType.equals(HOMEDATA_UNKNOWN)))) {
                    return;
                }
                dataSource.pendingText = datas.portrait;
                dataSource.specialResources = datas.specialResources;
                // The lists are cleared before refilling, so a null list in the response leaves
                // the matching list empty rather than holding old data.
                dataSource.orderQueues.clear();
                dataSource.orderSelfModels.clear();
                dataSource.huiCoupons.clear();
                if (null != datas.huiCouponDetails) {
                    dataSource.huiCoupons.addAll(datas.huiCouponDetails);
                }
                if (null != datas.baseOrderQueues) {
                    dataSource.orderQueues.addAll(datas.baseOrderQueues);
                }

                if (null != datas.shopSelfOrders) {
                    dataSource.orderSelfModels.addAll(datas.shopSelfOrders);
                }
                dataSource.orderVerify = datas.orderVerify;
                dataSource.operateArticles.clear();
                if (datas.operateArticles != null) {
                    dataSource.operateArticles.addAll(datas.operateArticles);
                }
                dataSource.classifyMedia(datas.mediaModels);
                if (datas.recentShoppingCart != null) {
                    // A recent cart number makes the cart manager remove that submission's items
                    // from the local cart, using its submit cache.
                    CartManager.getInstance().restoreCartFromCache(datas.recentShoppingCart.cartNo);
                }
                dataLoader.loadDataFinished(datas);
                // This is set only after the caller has been notified; a failure never changes it.
                currentType = sourceType;
            }

            @Override
            public void loadDataFailed(ErrorMsg error) {
                dataLoader.loadDataFailed(error);
            }
        });
    }

}

/*
 * Backs a scan-to-shop flow: it resolves a shop from a shop code or from the device location,
 * looks up goods by scanned code, loads package promotions and asks for coupon tips. Most lookups
 * go to child data sources that are created on first use and then reused, and attach forwards to
 * each child that exists. Results are kept in public fields. shopInfo is set by loadShopByCode and
 * loadNearbyShop. currentItemWrap is set by loadPackageItem and consumed once by loadSkuCouponTip,
 * which clears it after sending its request.
 */
package com.renlevik.mobile.kingkong.biz.datasource;

import android.text.TextUtils;

import com.renlaria.jupiter.mapi.entity.ErrorMsg;
import com.renlaria.jupiter.mapi.entity.JupiterRequest;
import com.renlaria.jupiter.mapi.entity.JupiterResponse;
import com.renlaria.jupiter.mapi.entity.Request;
import com.renlaria.jupiter.mapi.entity.Response;
import com.renlaria.jupiter.toolbox.MapBuilder;
import com.renlaria.jupiter.toolbox.c.Logger;
import com.renlevik.mobile.kingkong.R;
import com.renlevik.mobile.kingkong.base.a.AbstractDataSource;
import com.renlevik.mobile.kingkong.base.a.DataLoadAdapter;
import com.renlevik.mobile.kingkong.base.a.DataSource;
import com.renlevik.mobile.kingkong.biz.config.AppUrls;
import com.renlevik.mobile.kingkong.biz.businesslogic.cart.NativeCart;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item.BaseItem;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item.ItemAdapter;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.itemwrap.BaseItemWrap;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.itemwrap.ItemWrapHelper;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.CommodityDetailModel;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.QueryGoodDetailModel;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.ShopInfoModel;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.SkuCouponTipVO;
import com.renlevik.mobile.kingkong.biz.shop.LocationShopSource;

public class MallScanDataSource extends AbstractDataSource implements DataSource {
    public ShopInfoModel shopInfo = null;
    public String shopCode = "";
    public String skuCode = "";
    public String barCode = "";
    public String qrCodeValue = "";
    public int scanType = 0;

    /**
     * Defaults to 1. getCodeIcon maps 1 to the QR-code icon and 2 to the bar-code icon.
     */
    public int scanMode = 1;

    /**
     * Each child source is null until the method that uses it first runs, and attach skips
     * children that are still null.
     */
    private UserViewDataSource detailDataSource = null;
    private NearbyShopDataSource nearbyShopSource = null;
    private QueryGoodDetailDataSource codeScanSource = null;

    private CommodityDetailDataSource2 goodsDataSource = null;
    /**
     * The item whose coupon tip loadSkuCouponTip will request. That method sets it back to null
     * once its request is sent.
     */
    public BaseItemWrap currentItemWrap;

    /**
     * Forwards to the lazily created QueryGoodDetailDataSource and relays both outcomes. On
     * failure the caller is notified first and the error is logged after.
     */
    public void queryGoodDetail(String shopCode, String skuCode, String barCode, String qrCode, final DataLoadAdapter<QueryGoodDetailModel> listener) {
        if (codeScanSource == null) {
            codeScanSource = new QueryGoodDetailDataSource();
        }
        codeScanSource.loadGoodDetail(shopCode, skuCode, barCode, qrCode, new DataLoadAdapter<QueryGoodDetailModel>() {
            @Override
            public void loadDataFinished(QueryGoodDetailModel result) {
                listener.loadDataFinished(result);
            }

            @Override
            public void loadDataFailed(ErrorMsg errorMsg) {
                listener.loadDataFailed(errorMsg);
                Logger.error("MallCodeScanDataSource", errorMsg.content.toString());
            }
        });
    }

    /**
     * The shopcode parameter is omitted when the code is empty. Only status 10 is accepted and
     * cached in shopInfo. Any other status, e.g. 20, fails with -1 and leaves shopInfo unchanged.
     * A null payload fails with -101.
     */
    public void loadShopByCode(String shopCode, final DataLoadAdapter<ShopInfoModel> listener) {
        MapBuilder builder = MapBuilder.create();
        if (!TextUtils.isEmpty(shopCode)) {
            builder.put("shopcode", shopCode);
        }

        JupiterRequest request = new JupiterRequest(Request.GET, AppUrls.ApiEndpoints.shopInfoUrl, builder.getMap(), ShopInfoModel.class, new Response.Listener<JupiterResponse<ShopInfoModel>>() {
            @Override
            public void onResponse(JupiterResponse<ShopInfoModel> result) {
                ShopInfoModel infoModel = result.getData();
                if (infoModel != null) {
                    if (infoModel.status == 10) {
                        shopInfo = infoModel;
                        // Marks the cached model with a fixed sourceType string for the scan-code
                        // path. loadNearbyShop does not set it.
                        shopInfo.sourceType = "ShopInfoModel_a_from_scan_code";
                        listener.loadDataFinished(infoModel);
                    } else {
                        listener.loadDataFailed(ErrorMsg.build(-1, "门店已经下线"));
                    }
                } else {
                    listener.loadDataFailed(ErrorMsg.build(-101, "获取店铺信息失败"));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(ErrorMsg errorMsg) {
                if (listener != null) {
                    listener.loadDataFailed(errorMsg);
                }
            }
        });

        sendRequest(request, listener);
    }


    /**
     * Runs only when currentItemWrap is a single or clearance item; otherwise it returns without
     * notifying the listener. With no scan code, the tip type is "10" for a single item and "20"
     * for clearance. With a scan code, a single item uses "0", and a clearance item returns with
     * no request and leaves currentItemWrap as it was.
     */
    public void loadSkuCouponTip(String scanCode, final DataLoadAdapter<SkuCouponTipVO> listener) {
        if (currentItemWrap != null
                && (currentItemWrap.item.getItemType() == BaseItem.ITEMTYPE.SINGLEITEM_TYPE || currentItemWrap.item.getItemType() == BaseItem.ITEMTYPE.CLEARANCESALE_TYPE)) {
            String couponTipType = "";
            if (TextUtils.isEmpty(scanCode)) {
                couponTipType = (currentItemWrap.item.getItemType() == BaseItem.ITEMTYPE.SINGLEITEM_TYPE) ? "10" : "20";
            } else {
                if (currentItemWrap.item.getItemType() != BaseItem.ITEMTYPE.SINGLEITEM_TYPE) {
                    return;
                }
                couponTipType = "0";
            }

            MapBuilder builder = MapBuilder.create();
            // The store id comes from LocationShopSource and the order amount is the cart's
            // original total price, both turned into strings.
            builder.put("storeid", "" + LocationShopSource.getInstance().getShopId());
            builder.put("merchid", "" + currentItemWrap.item.merchId);
            builder.put("orderamount", "" + NativeCart.getInstance().getOriginalTotalPrice());
            builder.put("scancoupontiptype", couponTipType);

            JupiterRequest request = new JupiterRequest(Request.GET, AppUrls.ApiEndpoints.scanCouponTipUrl, builder.getMap(), SkuCouponTipVO.class, new Response.Listener<JupiterResponse<SkuCouponTipVO>>() {
                @Override
                public void onResponse(JupiterResponse<SkuCouponTipVO> result) {
                    SkuCouponTipVO couponTipVO = result.getData();
                    // The listener hears only about a non-empty tip. Empty data and request errors
                    // produce no callback, so callers cannot wait on one.
                    if (couponTipVO != null && !couponTipVO.isEmpty()) {
                        listener.loadDataFinished(couponTipVO);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(ErrorMsg errorMsg) {

                }
            });

            sendRequest(request, listener);

            // Cleared right after the request is queued, so a second call without a new wrap does
            // nothing. The response callback does not read this field.
            currentItemWrap = null;
        }
    }

    /**
     * Loads the promotion for the current shop id with the fixed arguments "30" and "20". The
     * result is true only when detailPackageItem adapts to PACKAGE_TYPE, and only then is the
     * wrapped item stored in currentItemWrap. A missing package or another item type reports false
     * and leaves currentItemWrap unchanged.
     */
    public void loadPackageItem(String promoId, final DataLoadAdapter<Boolean> listener) {
        if (goodsDataSource == null) {
            goodsDataSource = new CommodityDetailDataSource2();
        }
        goodsDataSource.loadCommodityDetail("" + LocationShopSource.getInstance().getShopId(),
                promoId, "30", "20", new DataLoadAdapter<CommodityDetailModel>() {
                    @Override
                    public void loadDataFinished(CommodityDetailModel model) {
                        if (model.detailPackageItem != null) {
                            BaseItem item = ItemAdapter.adapter(model.detailPackageItem);
                            if (item.getItemType() == BaseItem.ITEMTYPE.PACKAGE_TYPE) {
                                currentItemWrap = ItemWrapHelper.wrapItem(item);
                                listener.loadDataFinished(true);
                            } else {
                                listener.loadDataFinished(false);
                            }
                        } else {
                            listener.loadDataFinished(false);
                        }
                    }

                    @Override
                    public void loadDataFailed(ErrorMsg errorMsg) {
                        listener.loadDataFailed(errorMsg);
                    }
                });
    }

    /**
     * Any mode other than 1 or 2 returns 0, which is never a valid resource id, so callers should
     * treat it as no icon.
     */
    public int getCodeIcon(int scanMode) {
        int icon = 0;
        if (scanMode == 1) {
            icon = R.mipmap.ic_cart_qr_code;
        } else if (scanMode == 2) {
            icon = R.mipmap.ic_cart_bar_code;
        }
        return icon;
    }

    /**
     * Caches whatever the nearby lookup returns in shopInfo, without the status-10 check that
     * loadShopByCode applies. Failures are rebuilt with code -1 and keep the original content.
     */
    public void loadNearbyShop(final DataLoadAdapter<ShopInfoModel> listener) {
        if (nearbyShopSource == null) {
            nearbyShopSource = new NearbyShopDataSource();
        }
        nearbyShopSource.loadShopInfo(new DataLoadAdapter<ShopInfoModel>() {
            @Override
            public void loadDataFinished(ShopInfoModel result) {
                shopInfo = result;
                listener.loadDataFinished(result);
            }

            @Override
            public void loadDataFailed(ErrorMsg errorMsg) {
                listener.loadDataFailed(ErrorMsg.build(-1, errorMsg.content));
            }
        });
    }

    /**
     * Records a user view for the promotion through UserViewDataSource and passes the listener
     * through unchanged.
     */
    public void loadCommodityDetail(String promotionId, final DataLoadAdapter listener) {
        if (detailDataSource == null) {
            detailDataSource = new UserViewDataSource();
        }
        detailDataSource.recordUserView(promotionId, listener);
    }

    @Override
    public void attach() {
        // Children not yet created are skipped here; each is created when its method first runs.
        super.attach();
        if (goodsDataSource != null) {
            goodsDataSource.attach();
        }
        if (detailDataSource != null) {
            detailDataSource.attach();
        }
        if (nearbyShopSource != null) {
            nearbyShopSource.attach();
        }
        if (codeScanSource != null) {
            codeScanSource.attach();
        }
    }
}

/*
 * Holds the state behind a self-pickup commodity page: the category list with one selected
 * category, the sorted row view models shown for it, and a list of pickup shops.
 * loadSelfPickupList asks for the commodities of the store id chosen by getStoreId. On success,
 * applyResult rebuilds the categories, selects the first, matches coupons and sorts its rows, and
 * the response's shop is stored into StoreShopSource. validateCache re-checks the SelfTakeCart
 * contents against the server, and loadPickupAddresses fills shopDetails with pickup shops. Shared
 * singletons carry state between these calls, and refreshCoupons and validateCache read
 * selfPickResult, so a commodity load must have succeeded before either is used.
 */
package com.renlevik.mobile.kingkong.biz.datasource;

import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.renlaria.jupiter.location.LocationManager;
import com.renlaria.jupiter.location.model.JupiterLocation;
import com.renlaria.jupiter.mapi.entity.ErrorMsg;
import com.renlaria.jupiter.mapi.entity.JupiterRequest;
import com.renlaria.jupiter.mapi.entity.JupiterResponse;
import com.renlaria.jupiter.mapi.entity.Request;
import com.renlaria.jupiter.mapi.entity.Response;
import com.renlaria.jupiter.statistics.ElementEventType;
import com.renlaria.jupiter.statistics.GAHelper;
import com.renlaria.jupiter.toolbox.CollectionUtil;
import com.renlaria.jupiter.toolbox.MapBuilder;
import com.renlevik.mobile.kingkong.base.a.AbstractDataSource;
import com.renlevik.mobile.kingkong.base.a.DataLoadAdapter;
import com.renlevik.mobile.kingkong.biz.businesslogic.cart.SelfTakeCart;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.commodityviewmodel.CommodityListViewModel;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.commodityviewmodel.ItemFinder;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item.BaseItem;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item.ItemAdapter;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item.ItemHelper;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item.SelfSelectionItem;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.itemdialoghelper.ItemDialogHelper;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.itemdialoghelper.PackageDialogHelper;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.itemwrap.BaseItemWrap;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.itemwrap.SelfSelectionItemWrap;
import com.renlevik.mobile.kingkong.biz.config.AppUrls;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.CacheModel;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.GaCommodityModel;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.HuiCouponDetailVO;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.ListCategoryVO;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.ListSkuForSelfByFirstNewResult;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.PackageDialogModel;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.SelfPickUpAddressModel;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.ShopDetailVO;
import com.renlevik.mobile.kingkong.biz.shop.LocationShopSource;
import com.renlevik.mobile.kingkong.biz.shop.ShopManager;
import com.renlevik.mobile.kingkong.biz.shop.StoreShopSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SelfPickupDataSource extends AbstractDataSource
{
    public ArrayList<ShopDetailVO> shopDetails;
    public String sourceType;
    public ListSkuForSelfByFirstNewResult selfPickResult;
    public int totalCount;
    public int itemCount;
    public List<ListCategoryVO> categories = new ArrayList<ListCategoryVO>();
    /**
     * 0 unless initArguments reads a "type" argument; 1 turns on jump mode, which pins currentShop
     * to the store shop and lets isJumpPageEnabled return true.
     */
    public int pageType = 0;
    public GaCommodityModel gaCommodity;
    public int pageNumber;
    public ShopDetailVO currentShop = null;
    public ItemDialogHelper itemDialogHelper = new ItemDialogHelper();
    public boolean loaded = false;
    /**
     * -1 means no category has been remembered; rememberSelectedCategory sets it and
     * findSelectedCategoryIndex reads it.
     */
    public int selectedCategoryId = -1;
    /**
     * Rows for the list, rebuilt by sortCommodities or filled by fillLoadingPlaceholders;
     * findItemAt indexes into it, so positions follow the sorted order.
     */
    public ArrayList<CommodityListViewModel> commodityViewModels;
    public boolean autoRefresh = true;
    public int retryCount;
    /**
     * Starts true; saveState writes false, so a page restored from saved state no longer reports
     * jump mode.
     */
    public boolean jumpPageFlag;
    
    
    public SelfPickupDataSource() {
        this.jumpPageFlag = true;
        this.gaCommodity = new GaCommodityModel();
        this.commodityViewModels = new ArrayList<CommodityListViewModel>();
        this.shopDetails = new ArrayList<ShopDetailVO>();
    }
    
    public BaseItem findItemAt(final int index) {
        // Maps a list position to a commodity by reading that row's id and searching the selected
        // category for it, so the index must be valid in commodityViewModels or get throws.
        return ItemFinder.findCommodityByItemId(this.getSelectedCategory(), this.commodityViewModels.get(index).id);
    }
    
    @Override
    public void initArguments(final Bundle sceneArgs) {
        super.initArguments(sceneArgs);
        if (sceneArgs != null) {
            // Bundle.getInt returns 0 for a missing key, so an absent type leaves the page in
            // normal mode.
            this.pageType = sceneArgs.getInt("type");
        }
        // Jump mode is opened for the pickup shop just chosen (the store shop): it, not the location's shop, is loaded.
        if (this.pageType == 1) this.currentShop = StoreShopSource.getInstance().shopDetail;
    }
    
    @Override
    public void saveState(final Bundle outState) {
        // Only jump-mode pages save anything, and the field itself is turned false here as well as
        // in the bundle.
        if (this.pageType == 1 && outState != null) {
            this.jumpPageFlag = false;
            outState.putBoolean("jumpPageTypeFlag", this.jumpPageFlag);
        }
    }
    
    @Override
    public void restoreState(final Bundle savedState) {
        if (savedState != null) {
            // A missing key reads as false, so any saved bundle without the flag also disables
            // jump mode.
            this.jumpPageFlag = savedState.getBoolean("jumpPageTypeFlag");
        }
    }
    
    public String getCategoryName() {
        final ListCategoryVO selected = this.getSelectedCategory();
        if (selected != null) {
            return selected.categoryName;
        }
        // Empty rather than null when nothing is selected, for example before the first load or
        // after a failed one.
        return "";
    }
    
    public boolean isJumpPageEnabled() {
        return this.pageType == 1 && this.jumpPageFlag;
    }
    
    private void applyResult(final ListSkuForSelfByFirstNewResult result) {
        // Clearing first means a null result leaves no categories while selfPickResult keeps the
        // previous result; a result without categoryVOs also leaves the list empty, with no
        // default category added.
        this.categories.clear();
        if (result != null) {
            this.selfPickResult = result;
            if (result.categoryVOs != null) {
                this.categories.addAll(result.categoryVOs);
                this.markSelfPickupScene();
                this.bindCategories();
            }
            else {
                GAHelper.trackEvent("categories show ridiculous null", ElementEventType.VIEW);
            }
        }
    }
    
    private void bindCategories() {
        if (!CollectionUtil.isEmpty(this.categories)) {
            // Only the first category gets items here, adapted from the result's single
            // itemCategoryVO.
            this.categories.get(0).getLoader().setItemList(ItemAdapter.adapter(this.selfPickResult.itemCategoryVO));
            // Selecting must come before matchCouponVo and sortCommodities, because both read
            // getCurrentItems, which returns the selected category's items and an empty list while
            // none is selected.
            this.selectCategory(this.categories.get(0).categoryId);
            this.categories.get(0).getLoader().setCurrentStatus(2);
            ItemHelper.matchCouponVo(this.getCurrentItems(), this.selfPickResult.huiCouponDetails);
            this.sortCommodities();
        }
        else {
            // no categories: add an empty selected one
            final ListCategoryVO defaultCategory = new ListCategoryVO();
            defaultCategory.isSelected = true;
            this.categories.add(defaultCategory);
        }
    }
    
    public void markSelfPickupScene() {
        for (int i = 0; i < this.categories.size(); ++i) {
            this.categories.get(i).categoryScene = "self_pickup_scene";
        }
    }
    
    public void loadSelfPickupList(final DataLoadAdapter<ListSkuForSelfByFirstNewResult> listener) {
        final MapBuilder params = MapBuilder.create();
        // getStoreId also sets sourceType when no currentShop is set, and the response handler
        // later copies that value onto the returned shop; with no shop known at all the id sent is
        // 0.
        params.put("storeid", "" + this.getStoreId());
        final JupiterLocation location = LocationManager.getInstance().getLocation();
        // Coordinates are sent only for a valid fix; otherwise the request carries the store id
        // alone.
        if (location.isValid()) {
            params.put("userlat", "" + location.getLatitude());
            params.put("userlng", "" + location.getLongitude());
        }
        this.sendRequest(new JupiterRequest(Request.GET, AppUrls.ApiEndpoints.selfCommoditiesUrl, params.getMap(), ListSkuForSelfByFirstNewResult.class, new Response.Listener<JupiterResponse<ListSkuForSelfByFirstNewResult>>() {
            @Override
            public void onResponse(final JupiterResponse<ListSkuForSelfByFirstNewResult> response) {
                final ListSkuForSelfByFirstNewResult data = response.getData();
                // A response without data is reported as a failure, and the existing categories
                // are left untouched in that case.
                if (data == null) {
                    listener.loadDataFailed(ErrorMsg.build(-1, "\u83b7\u53d6\u81ea\u63d0\u5217\u8868\u6570\u636e\u5931\u8d25"));
                    return;
                }
                SelfPickupDataSource.this.applyResult(data);
                SelfTakeCart.getInstance().couponList = data.couponsJson;
                SelfTakeCart.getInstance().discountJs = data.discountJs;
                // The returned shop is tagged with the sourceType computed when the request was
                // built and given the response's separate shopStatusVo before it is stored.
                data.shopDetailVo.sourceType = SelfPickupDataSource.this.sourceType;
                data.shopDetailVo.shopStatusVo = data.shopStatusVo;
                // With an empty ShopManager the shop is kept only as StoreShopSource's
                // fallbackShop; otherwise it replaces the store shop through updateShop.
                if (ShopManager.getInstance().isEmpty()) {
                    StoreShopSource.getInstance().fallbackShop = data.shopDetailVo;
                }
                else {
                    StoreShopSource.getInstance().updateShop(data.shopDetailVo);
                }
                listener.loadDataFinished(data);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final ErrorMsg error) {
                // applyResult(null) clears the categories, so the page shows none after an error.
                SelfPickupDataSource.this.applyResult(null);
                if (listener != null) {
                    listener.loadDataFailed(error);
                }
            }
        }), null);
    }
    
    public void selectCategory(final int categoryId) {
        // Every category whose id matches is selected and all others cleared; an id that matches
        // none deselects all, and with duplicate ids getSelectedCategory returns the first.
        for (final ListCategoryVO category : this.categories) {
            if (category.categoryId == categoryId) {
                category.isSelected = true;
            }
            else {
                category.isSelected = false;
            }
        }
    }
    
    public void refreshCoupons() {
        // Re-matches coupons onto the selected category's items; selfPickResult must already hold
        // a loaded result.
        ItemHelper.matchCouponVo(this.getCurrentItems(), this.selfPickResult.huiCouponDetails);
    }
    
    public List<BaseItem> getCurrentItems() {
        final ListCategoryVO selected = this.getSelectedCategory();
        // Collections.EMPTY_LIST is immutable, so callers must not add to the list returned when
        // nothing is selected.
        return (selected == null) ? Collections.EMPTY_LIST : selected.getLoader().getItems();
    }
    
    public ListCategoryVO getSelectedCategory() {
        for (final ListCategoryVO category : this.categories) {
            if (category.isSelected) {
                return category;
            }
        }
        return null;
    }
    
    public PackageDialogModel buildPackageDialog(final SelfSelectionItem item) {
        // The dialog model is built from the item itself; only couponValid is computed here, from
        // the cart.
        final PackageDialogModel model = PackageDialogHelper.adapter(item);
        model.couponValid = this.isCouponValid(item.id, item.huiCouponDetailVO);
        return model;
    }
    
    private boolean isCouponValid(final int itemId, final HuiCouponDetailVO couponDetail) {
        // Valid only when both coupon parts exist and the base status is 10; couponDetail itself
        // must be non-null.
        if (couponDetail.huiCouponBase != null && couponDetail.huiPostRule != null && couponDetail.huiCouponBase.couponStatus == 10) {
            // a limit of 0 means no limit
            if (couponDetail.huiPostRule.limitCount == 0) {
                return true;
            }
            // Sums cart counts over every wrap holding this item id. Example: limit 3 and two
            // wraps of item 7 with counts 1 and 1 give 2 < 3, valid; counts 2 and 1 give 3, not
            // valid.
            int totalCount = 0;
            for (final BaseItemWrap itemWrap : SelfTakeCart.getInstance().getSelfSelectionItemWraps()) {
                // Assumes every wrap from getSelfSelectionItemWraps is a SelfSelectionItemWrap
                // around a SelfSelectionItem; any other type throws ClassCastException.
                if (((SelfSelectionItem)((SelfSelectionItemWrap)itemWrap).item).id == itemId) {
                    totalCount += itemWrap.count;
                }
            }
            if (totalCount < couponDetail.huiPostRule.limitCount) {
                return true;
            }
        }
        return false;
    }
    
    public void validateCache(final DataLoadAdapter listener) {
        // An empty cart or a missing store shop needs no check, so the listener gets false at once
        // and no request is sent.
        if (SelfTakeCart.getInstance().isEmpty()) {
            listener.loadDataFinished(false);
            return;
        }
        if (StoreShopSource.getInstance().isEmpty()) {
            listener.loadDataFinished(false);
            return;
        }
        final MapBuilder params = MapBuilder.create();
        params.put("storeid", "" + StoreShopSource.getInstance().getEffectiveStoreId());
        // Both id collections are serialized to JSON strings by fastjson before being sent as
        // query values.
        params.put("merchids", JSON.toJSONString(SelfTakeCart.getInstance().getMerchIds()));
        params.put("packageids", JSON.toJSONString(SelfTakeCart.getInstance().getItemIds()));
        params.put("biztype", "30");
        this.sendRequest(new JupiterRequest(Request.GET, AppUrls.ApiEndpoints.checkCommodityUrl, params.getMap(), CacheModel.class, new Response.Listener<JupiterResponse<CacheModel>>() {
            @Override
            public void onResponse(final JupiterResponse<CacheModel> response) {
                final CacheModel cacheModel = response.getData();
                if (cacheModel == null) {
                    listener.loadDataFailed(ErrorMsg.build(-1, "\u7f13\u5b58\u6821\u9a8c\u5931\u8d25\uff0c\u8d2d\u7269\u8f66\u5c06\u88ab\u6e05\u7a7a"));
                    return;
                }
                // The online count is read before the cart is changed so the comparison below can
                // tell whether the server check altered it.
                final int oldCount = SelfTakeCart.getInstance().getOnlineCount();
                if (SelfTakeCart.getInstance().hasSpecialItems()) {
                    // Special items are dropped before refreshItemWraps applies the server's cache
                    // model.
                    SelfTakeCart.getInstance().clearSpecialItems();
                }
                SelfTakeCart.getInstance().refreshItemWraps(cacheModel);
                // Reads selfPickResult, so a commodity load must have succeeded first.
                SelfTakeCart.getInstance().refreshCoupons(SelfPickupDataSource.this.selfPickResult.huiCouponDetails);
                // report whether the cart content changed
                if (oldCount != SelfTakeCart.getInstance().getOnlineCount()) {
                    listener.loadDataFinished(true);
                }
                else {
                    listener.loadDataFinished(false);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final ErrorMsg error) {
                // A request error is reported with the same message as a response without data.
                listener.loadDataFailed(ErrorMsg.build(-1, "\u7f13\u5b58\u6821\u9a8c\u5931\u8d25\uff0c\u8d2d\u7269\u8f66\u5c06\u88ab\u6e05\u7a7a"));
            }
        }), listener);
    }
    
    public int getStoreId() {
        // Priority: while currentShop is set, the store shop's storeId (not currentShop's);
        // otherwise the location shop, then the store shop's effective id, then 0.
        int storeId = 0;
        if (this.currentShop != null) {
            storeId = StoreShopSource.getInstance().shopDetail.storeId;
        }
        else {
            if (!LocationShopSource.getInstance().isEmpty()) {
                storeId = LocationShopSource.getInstance().getShopId();
            }
            else if (!StoreShopSource.getInstance().isEmpty()) {
                storeId = StoreShopSource.getInstance().getEffectiveStoreId();
            }
            // sourceType is recomputed only on this branch; in jump mode it keeps its earlier
            // value.
            this.resolveSourceType();
        }
        return storeId;
    }
    
    private void resolveSourceType() {
        // Four cases: both sources empty gives "ShopDetailVO_gps"; only the location source empty
        // copies the store shop's sourceType; only the store source empty gives
        // "ShopDetailVO_ordermeal"; neither empty copies the store shop's sourceType.
        if (LocationShopSource.getInstance().refreshAndCheckEmpty()) {
            if (StoreShopSource.getInstance().refreshAndCheckEmpty()) {
                this.sourceType = "ShopDetailVO_gps";
            }
            else {
                this.sourceType = StoreShopSource.getInstance().shopDetail.sourceType;
            }
        }
        else if (StoreShopSource.getInstance().refreshAndCheckEmpty()) {
            this.sourceType = "ShopDetailVO_ordermeal";
        }
        else {
            this.sourceType = StoreShopSource.getInstance().shopDetail.sourceType;
        }
    }
    
    public void loadPickupAddresses(final DataLoadAdapter<Boolean> listener) {
        final MapBuilder params = MapBuilder.create();
        final JupiterLocation location = LocationManager.getInstance().getLocation();
        params.put("userlat", "" + location.getLatitude());
        params.put("userlng", "" + location.getLongitude());
        if (StoreShopSource.getInstance().isEmpty()) {
            params.put("needlocation", "10");
        }
        else {
            params.put("needlocation", "0");
        }
        this.sendRequest(new JupiterRequest(Request.GET, AppUrls.ApiEndpoints.locationSelfShopUrl, params.getMap(), SelfPickUpAddressModel.class, new Response.Listener<JupiterResponse<SelfPickUpAddressModel>>() {
            @Override
            public void onResponse(final JupiterResponse<SelfPickUpAddressModel> response) {
                final SelfPickUpAddressModel addressModel = response.getData();
                // A null model or an empty shop list counts as a failure, leaving shopDetails as
                // it was.
                if (addressModel == null || CollectionUtil.isEmpty(addressModel.shopDetails)) {
                    listener.loadDataFailed(ErrorMsg.build(-1, "\u81ea\u63d0\u5730\u5740\u83b7\u53d6\u5931\u8d25"));
                    return;
                }
                SelfPickupDataSource.this.shopDetails.clear();
                SelfPickupDataSource.this.sortShops(addressModel.shopDetails);
                boolean hasMult = true;
                // A single shop is flagged and tagged "ShopDetailVO_select"; it becomes the store
                // shop only if none is held, and only then does the listener get false. Every
                // other success passes true.
                if (addressModel.shopDetails.size() == 1) {
                    addressModel.shopDetails.get(0).isAShopWhichOrderedAround2000Only = true;
                    addressModel.shopDetails.get(0).sourceType = "ShopDetailVO_select";
                    if (StoreShopSource.getInstance().isEmpty()) {
                        StoreShopSource.getInstance().updateShop(addressModel.shopDetails.get(0));
                        hasMult = false;
                    }
                }
                listener.loadDataFinished(hasMult);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final ErrorMsg error) {
                listener.loadDataFailed(ErrorMsg.build(-1, "\u81ea\u63d0\u5730\u5740\u83b7\u53d6\u5931\u8d25"));
            }
        }), listener);
    }
    
    // shops with status 10 first; the first of the rest gets a divider line
    private void sortShops(final ArrayList<ShopDetailVO> shops) {
        // A stable partition: each group keeps the server order. Example: statuses a=20, b=10,
        // c=30, d=10 give b, d, a, c, with the divider flag on a.
        final List<ShopDetailVO> selectable = new ArrayList<ShopDetailVO>();
        final List<ShopDetailVO> unSelectable = new ArrayList<ShopDetailVO>();
        for (final ShopDetailVO shop : shops) {
            if (shop.selfPickUpStatus == 10) {
                selectable.add(shop);
            }
            else {
                unSelectable.add(shop);
            }
        }
        this.shopDetails.clear();
        this.shopDetails.addAll(selectable);
        // With no unselectable shops no divider is set; the flag is written on the caller's
        // objects, not on copies.
        if (!unSelectable.isEmpty()) {
            unSelectable.get(0).isNeedDividerLine = true;
            this.shopDetails.addAll(unSelectable);
        }
    }
    
    public void fillLoadingPlaceholders() {
        this.commodityViewModels.clear();
        // One view model is added ten times, so all placeholder rows are the same object.
        final CommodityListViewModel viewModel = new CommodityListViewModel();
        viewModel.isLoading = true;
        for (int i = 0; i < 10; ++i) {
            this.commodityViewModels.add(viewModel);
        }
    }
    
    public void sortCommodities() {
        this.commodityViewModels.clear();
        for (final BaseItem item : this.getCurrentItems()) {
            this.commodityViewModels.add(item.getlistviewmodel());
        }
        // Ascending by sort; Collections.sort is stable, so rows with equal sort keep the
        // category's item order.
        Collections.sort(this.commodityViewModels, new Comparator<CommodityListViewModel>() {
            @Override
            public int compare(final CommodityListViewModel first, final CommodityListViewModel second) {
                return Integer.compare(first.sort, second.sort);
            }
        });
        // The cart is handed the rows only after the list has been rebuilt and sorted.
        SelfTakeCart.getInstance().accumulateSelectedCounts(this.commodityViewModels);
    }
    
    public void rememberSelectedCategory() {
        if (this.getSelectedCategory() != null) {
            // Nothing changes when no category is selected, so an earlier remembered id survives.
            this.selectedCategoryId = this.getSelectedCategory().categoryId;
        }
    }
    
    public int findSelectedCategoryIndex() {
        // Returns the position of the remembered id in categories, or -1 when nothing was
        // remembered, the list is empty or the id is no longer present.
        if (!CollectionUtil.isEmpty(this.categories) && this.selectedCategoryId != -1) {
            for (int i = 0; i < this.categories.size(); ++i) {
                if (this.categories.get(i).categoryId == this.selectedCategoryId) {
                    return i;
                }
            }
        }
        return -1;
    }
}

/*
 * Runs the cart's operations over the item holders taken from CartCache: counting, pricing,
 * collecting ids, building JSON for the H5 page and native storage, clearing, expiring and
 * notifying listeners. Most queries loop over every holder and sum or concatenate their results.
 * All instances share one holder list, the submit cache and the static lastModifiedTime, so the
 * NativeCart and SelfTakeCart singletons see each other's changes. changeItemCount, clearAll and
 * refreshCoupons end by notifying observers, and saveToCache writes state back through CartCache.
 */
package com.renlevik.mobile.kingkong.biz.businesslogic.cart;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renlaria.jupiter.toolbox.CollectionUtil;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.commodityh5model.SkuCouponH5Model;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.commodityholder.BaseItemHolder;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.commodityholder.ClearanceSaleItemHolder;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.commodityholder.MultipleItemHolder;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.commodityholder.PackageItemHolder;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.commodityholder.SelfSelectionItemHolder;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.commodityholder.SingleItemHolder;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.commodityviewmodel.CommodityListViewModel;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item.BaseItem;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.itemwrap.BaseItemWrap;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.itemwrap.MultipleItemWrap;
import com.renlevik.mobile.kingkong.biz.datasource.cart.listener.CartListener;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.CacheModel;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.GaCommodityModel;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

public class CartManager implements CartDataProvider {
    public String couponList;
    protected LinkedList<BaseItemHolder> itemHolders;

    /**
     * Subtracted in getActualTotalPrice. The float converts exactly to BigDecimal, and only the
     * final result is rounded.
     */
    public float discount = 0;
    public static long lastModifiedTime; //上一次update cart no 的时间
    /**
     * 2*60*60 = 7200 seconds; -1 disables expiry in refreshIfExpired.
     */
    public long timeoutSeconds = 2 * 60 * 60;

    /**
     * Reset in place by updateCartNo and empty until its first call.
     */
    protected StringBuffer cartNo;

    /**
     * A set, so adding a listener twice registers it once; notification order is unspecified.
     */
    private HashSet<CartListener> observers = new HashSet<>();

    protected JSONObject submitCache;

    @Override
    public Object calculateCouponDataForH5() {
        return buildCouponJson();
    }

    /**
     * State comes from CartCache, not preferences, so CartCache.loadAll must already have run for
     * saved data to appear.
     */
    public CartManager() {
        cartNo = new StringBuffer();
        loadItemHolders();
        loadLastModifiedTime();
        loadSubmitCache();
    }

    protected void loadSubmitCache(){
        submitCache = CartCache.getInstance().submitData;
    }

    protected void loadLastModifiedTime(){
        lastModifiedTime = CartCache.getInstance().lastSavedTime;
    }

    protected void loadItemHolders() {
        itemHolders = CartCache.getInstance().itemHolders;
    }


    /**
     * Read-only view of the first self-selection holder's list, so later changes show through;
     * returns an empty list if no such holder exists.
     */
    public List<BaseItemWrap> getSelfSelectionItemWraps() {
        for (BaseItemHolder itemHolder : itemHolders) {
            if (itemHolder instanceof SelfSelectionItemHolder) {
                return Collections.unmodifiableList(itemHolder.getItemWraps());
            }
        }
        return Collections.emptyList();
    }

    public void removeObserver(CartListener listener) {
        observers.remove(listener);
    }

    public void addObserver(CartListener listener) {
        observers.add(listener);
    }

    protected void notifyObservers() {
        for (CartListener observer : observers) {
            observer.onChanged();
        }
    }

    /**
     * 购物车是否为空
     */
    public boolean isEmpty() {
        // Offline wraps count too, so a cart holding only offline items is not empty.
        return getOnlineCount() == 0 && getOfflineCount() == 0;
    }

    /**
     * Single items give their own merchId and multiple-spec items the merchId of the selected sku;
     * other types are skipped. Across this method, getItemIds and getSpecialItemMerchIds, each of
     * the six item types lands in exactly one list.
     */
    public List<Integer> getMerchIds() {
        List<Integer> skuIds = new ArrayList<>();
        for (BaseItemWrap itemWrap : getAllItemWraps()) {
            if(itemWrap.item.getItemType()== BaseItem.ITEMTYPE.SINGLEITEM_TYPE){
                skuIds.add(itemWrap.item.merchId);
            } else if(itemWrap.item.getItemType()==BaseItem.ITEMTYPE.MULTIPLE_TYPE){
                skuIds.add(((MultipleItemWrap) itemWrap).selectedSku.skuModel.merchId);
            }
        }
        return skuIds;
    }

    public List<Integer> getItemIds(){
        List<Integer> skuIds = new ArrayList<>();
        for (BaseItemWrap itemWrap : getAllItemWraps()) {
            if(itemWrap.item.getItemType()== BaseItem.ITEMTYPE.PACKAGE_TYPE
                    ||itemWrap.item.getItemType()==BaseItem.ITEMTYPE.SELFSELECTION_TYPE
                    ||itemWrap.item.getItemType()==BaseItem.ITEMTYPE.FASTFOOD_TYPE){
                skuIds.add(itemWrap.item.id);
            }
        }
        return skuIds;
    }

    public List<Integer> getSpecialItemMerchIds(){
        List<Integer> skuIds = new ArrayList<>();
        for (BaseItemWrap itemWrap : getAllItemWraps()) {
            if(itemWrap.item.getItemType()== BaseItem.ITEMTYPE.CLEARANCESALE_TYPE){
                skuIds.add(itemWrap.item.merchId);
            }
        }
        return skuIds;
    }

    public void changeItemCount(BaseItemWrap itemWrap, int count, GaCommodityModel commodityModel) {
        // Timestamp and cart number are renewed before the holders change, so expiry and submit
        // data reflect this edit.
        lastModifiedTime = System.currentTimeMillis();
        updateCartNo();

        for (BaseItemHolder itemHolder : itemHolders) {
            // Every holder is offered the wrap; the holder decides whether it applies.
            itemHolder.changeItemCount(itemWrap, count, null);
        }
        notifyObservers();
    }

    @Override
    public Object submitDataForH5() {
        JSONObject data = new JSONObject();
        for (BaseItemHolder itemHolder : itemHolders) {
            // One entry per holder under its submitH5DataKey, followed by the current cart number.
            data.put(itemHolder.submitH5DataKey(), itemHolder.submitDataForH5());
        }
        data.put("cartNo",cartNo.toString());
        return data;
    }

    public String buildNativeData() {
        JSONObject data = new JSONObject();
        for (BaseItemHolder itemHolder : itemHolders) {
            // Keys are holder types as strings, the same keys CartCache uses for stored holders.
            data.put(itemHolder.type+"", itemHolder.submitDataForNative());
        }
        return data.toJSONString();
    }

    public void updateCartNo() {
        // setLength(0) drops the old value; the current millisecond count is then followed by
        // ANDROID, e.g. 1234ANDROID for a clock reading of 1234.
        cartNo.setLength(0);
        cartNo.append(System.currentTimeMillis()).append("ANDROID");
    }


    public void refreshIfExpired() {
        long time = System.currentTimeMillis();
        // Example with 7200: a last change 7,300,000 ms ago gives 7300 s and clears the cart,
        // while 7,100,000 ms gives 7100 s and keeps it. -1 in either value skips the check.
        if(lastModifiedTime!=-1&&timeoutSeconds!=-1&&(time - lastModifiedTime)/1000>=timeoutSeconds){
            clearAll();
        }
    }

    public String buildCouponJson() {
        JSONObject json = new JSONObject();
        // Lists are embedded as JSON strings and the total as a string, so the receiver has to
        // parse them again.
        json.put("couponList", couponList);
        json.put("", buildCouponList());
        json.put("packageList", buildPackageList());
        json.put("discountSkuList", buildClearanceSkuList());
        json.put("totalPrice", getOriginalTotalPrice() + "");
        return json.toString();
    }

    private String buildCouponList(){

        List<SkuCouponH5Model> skuCouponList = new ArrayList<>();
        List<SkuCouponH5Model> singleSkuList = new ArrayList<>();
        List<SkuCouponH5Model> multiSkuList = new ArrayList<>();
        List<SkuCouponH5Model> finalMultiSkuList = new ArrayList<>();

        for(BaseItemHolder itemHolder:itemHolders){
            if(itemHolder instanceof SingleItemHolder){
                singleSkuList = (List<SkuCouponH5Model>) itemHolder.calculateCouponDataForH5();
            }
            else if(itemHolder instanceof MultipleItemHolder){
                multiSkuList = (List<SkuCouponH5Model>)itemHolder.calculateCouponDataForH5();
            }
        }

        // Single-item entries come first; multiple-spec entries with a matching skuId add their
        // count to it, and the rest are appended. Example: single [sku 5 ×2] with multi [sku 5 ×1,
        // sku 7 ×3] gives [sku 5 ×3, sku 7 ×3].
        skuCouponList.addAll(singleSkuList);
        if(skuCouponList.isEmpty()){
            // With no single entries the multi list is copied whole, and finalMultiSkuList stays
            // empty.
            skuCouponList.addAll(multiSkuList);
        }
        else {
            // merge counts of the same sku, keep multi skus that match no single sku
            for(SkuCouponH5Model muti:multiSkuList){
                boolean merged = false;
                for(SkuCouponH5Model single:skuCouponList){
                    if(single.skuId == muti.skuId){
                        single.count+=muti.count;
                        merged = true;
                    }
                }
                if(!merged){
                    finalMultiSkuList.add(muti);
                }
            }
        }

        skuCouponList.addAll(finalMultiSkuList);

        return JSON.toJSONString(skuCouponList);

    }

    private String buildPackageList(){
        for(BaseItemHolder itemHolder:itemHolders){
            if(itemHolder instanceof PackageItemHolder){
                // Package data is returned as is; with no package holder the result is an empty
                // string.
                return (String) itemHolder.calculateCouponDataForH5();
            }
        }
        return "";
    }

    private String buildClearanceSkuList(){
        for(BaseItemHolder itemHolder:itemHolders){
            if(itemHolder instanceof ClearanceSaleItemHolder){
                return JSON.toJSONString(itemHolder.calculateCouponDataForH5());
            }
        }
        return "";
    }

    public BigDecimal getOriginalTotalPrice() {
        BigDecimal count = new BigDecimal("0");
        for (BaseItemHolder itemHolder : itemHolders) {
            count = count.add(itemHolder.getOnlineOriginalPrice());
        }
        // Rounds half up to two decimals, e.g. 10.005 becomes 10.01.
        return count.setScale(2, BigDecimal.ROUND_HALF_UP);
    }

    public BigDecimal getActualTotalPrice() {
        BigDecimal count = new BigDecimal("0");
        for (BaseItemHolder itemHolder : itemHolders) {
            // Single and multiple-spec holders count at original price, others at actual price.
            // Example: originals 20.00 plus actual 8.50 with a discount of 3 gives 25.50.
            if(itemHolder.type==BaseItem.ITEMTYPE.SINGLEITEM_TYPE||itemHolder.type==BaseItem.ITEMTYPE.MULTIPLE_TYPE){
                count = count.add(itemHolder.getOnlineOriginalPrice());
            }
            else {
                count = count.add(itemHolder.getActualPrice());
            }
        }
        return count.subtract(new BigDecimal(discount)).setScale(2, BigDecimal.ROUND_HALF_UP);
    }

    public BigDecimal getPriceExcluding(List<Integer> skuIds) {
        // Starts from the discounted total and subtracts the original price of each wrap that
        // isNonScoreItemWrap(skuIds) accepts, without rounding again.
        BigDecimal price = getActualTotalPrice();
        for (BaseItemWrap itemWrap : getAllItemWraps()) {
            if (itemWrap.isNonScoreItemWrap(skuIds)) {
                price = price.subtract(itemWrap.getOriginalPrice());
            }
        }
        return price;
    }

    public int getOnlineCount() {
        int count = 0;
        for (BaseItemHolder itemHolder : itemHolders) {
            count += itemHolder.getOnlineCount();
        }
        return count;
    }

    public int getOfflineCount() {
        int count = 0;
        for (BaseItemHolder itemHolder : itemHolders) {
            count += itemHolder.getOfflineCount();
        }
        return count;
    }

    /**
     * 清空购物车
     */
    public void clearAll() {
        for (BaseItemHolder itemHolder : itemHolders) {
            itemHolder.clear();
        }
        notifyObservers();
    }

    public void refreshCoupons(List couponVos){
        // Holders refresh only when both the coupon list and the cart are non-empty; observers are
        // notified either way.
        if (!CollectionUtil.isEmpty(couponVos) && !CollectionUtil.isEmpty(getAllItemWraps())) {
            for (BaseItemHolder itemHolder : itemHolders) {
                itemHolder.refreshCouponVo(couponVos);
            }
            notifyObservers();
        }
        else {
            notifyObservers();
        }
    }

    /**
     * Unlike changeItemCount and refreshCoupons, it does not notify; refreshObservers does that
     * separately.
     */
    public void refreshItemWraps(CacheModel dirtyModel) {
        for (BaseItemHolder itemHolder : itemHolders) {
            itemHolder.refreshItemWrap(dirtyModel);
        }
    }

    public void refreshObservers(){
        notifyObservers();
    }

    /**
     * 保存购物车的flag
     */
    public void saveToCache() {
        // Writes holders first, then the timestamp, then native data keyed by the current cart
        // number.
        CartCache.getInstance().saveItemHolders();
        CartCache.getInstance().saveLastModifiedTime(lastModifiedTime);
        CartCache.getInstance().saveSubmitData(cartNo.toString(),buildNativeData());
    }

    public List<BaseItemWrap> getAllItemWraps() {
        // Copies wrap references from all holders in holder order. The list is read-only, but the
        // wraps are live, so setting a field on one changes the cart.
        List<BaseItemWrap> itemWraps = new LinkedList<>();
        for (BaseItemHolder itemHolder : itemHolders) {
            itemWraps.addAll(itemHolder.getItemWraps());
        }
        return Collections.unmodifiableList(itemWraps);
    }

    public void accumulateSelectedCounts(List<CommodityListViewModel> viewModelList) {
        for (BaseItemWrap wrap : getAllItemWraps()) {
            // Only status-10 wraps count. Each adds to every view model matching both type and
            // item id, so counts must start from zero or repeated calls add twice.
            if(wrap.status==10){
                for (CommodityListViewModel model : viewModelList) {
                    if (model.type == wrap.item.getItemType() && model.id == wrap.item.id) {
                        model.count += wrap.count;
                    }
                }
            }
        }
    }

}

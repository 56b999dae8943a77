/*
 * Holds the cart's item holders, last-saved time and latest submit payload in one shared instance,
 * and moves them to and from preferences through PrefUtil. loadAll reads all three, while
 * saveItemHolders, saveLastModifiedTime and saveSubmitData each write one. CartManager copies
 * these fields when it is constructed, so loadAll has to run before a cart manager is built for
 * saved data to reach it.
 */
package com.renlevik.mobile.kingkong.biz.businesslogic.cart;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.alibaba.fastjson.JSONObject;
import com.renlaria.jupiter.statistics.ElementEventType;
import com.renlaria.jupiter.statistics.EventParams;
import com.renlaria.jupiter.statistics.GAHelper;
import com.renlaria.jupiter.toolbox.PrefUtil;
import com.renlaria.jupiter.toolbox.c.Logger;
import com.renlevik.mobile.kingkong.base.JupiterBaseApplication;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.commodityholder.BaseItemHolder;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.commodityholder.ClearanceSaleItemHolder;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.commodityholder.FastFoodItemHolder;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.commodityholder.MultipleItemHolder;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.commodityholder.PackageItemHolder;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.commodityholder.SelfSelectionItemHolder;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.commodityholder.SingleItemHolder;

import java.util.LinkedList;
import java.util.List;

public class CartCache {
    private static CartCache instance = null;
    /**
     * Starts as one empty holder of each of six kinds, which also serve as prototypes whose type
     * and class decide how stored entries are parsed. The list object is only refilled, never
     * reassigned, so references held by cart managers see reloaded contents.
     */
    protected LinkedList<BaseItemHolder> itemHolders;

    protected final String cacheKey = "native_cache_1.3.2";
    protected final String cacheSpName = "native_cache_spname_1.3.2";

    protected final String latestTimeKey = "native_cache_latest_time_1.2.9";
    protected final String latestTimeSpName = "native_cache_spname_latest_time_1.2.9";;
    /**
     * Stays 0 until loaded; after loading, -1 means nothing was saved.
     */
    protected long lastSavedTime;

    protected final String submitCacheKey = "native_submit_cache_1.3.7";
    protected final String submitCacheSpName = "native_submit_cache_spname_1.3.7";
    /**
     * After saveSubmitData it holds exactly one entry, keyed by cart number.
     */
    protected JSONObject submitData = new JSONObject();

    private CartCache() {
        itemHolders = new LinkedList<>();
        itemHolders.add(new SingleItemHolder());
        itemHolders.add(new MultipleItemHolder());
        itemHolders.add(new PackageItemHolder());
        itemHolders.add(new SelfSelectionItemHolder());
        itemHolders.add(new FastFoodItemHolder());
        itemHolders.add(new ClearanceSaleItemHolder());
    }

    /**
     * Lazily creates the one instance; the private constructor keeps every caller on it.
     */
    public static CartCache getInstance() {
        if (instance == null) {
            instance = new CartCache();
        }
        return instance;
    }

    public void loadAll(){
        loadItemHolders();
        loadLastModifiedTime();
        loadSubmitData();
    }

    private void loadSubmitData(){
        String cacheData = PrefUtil.getStringIn(JupiterBaseApplication.getInstance().getApplicationContext(), submitCacheKey, submitCacheSpName);
        // Empty or absent data keeps the current object, which starts out empty.
        if (!TextUtils.isEmpty(cacheData)) {
            submitData = JSONObject.parseObject(cacheData);
        }
    }

    private void loadLastModifiedTime(){
        // Defaults to -1, which CartManager.refreshIfExpired treats as never expiring.
        lastSavedTime = PrefUtil.getLongIn(JupiterBaseApplication.getInstance().getApplicationContext(),latestTimeKey,-1L,latestTimeSpName);
    }

    private void loadItemHolders() {
        String cacheData = PrefUtil.getStringIn(JupiterBaseApplication.getInstance().getApplicationContext(), cacheKey, cacheSpName);
        if (!TextUtils.isEmpty(cacheData)) {
            JSONArray jsonArray = JSON.parseArray(cacheData);
            List<BaseItemHolder> newHolders = new LinkedList<>();
            // Each element is a JSON string from saveItemHolders holding one key, the holder type.
            // It is parsed into the class of the prototype with that type, and an entry matching
            // no prototype is dropped.
            for (Object string:jsonArray) {
                JSONObject jsonObject = JSON.parseObject(string.toString());
                for(BaseItemHolder itemHolder:itemHolders){
                    if (jsonObject.containsKey(itemHolder.type+"")){
                        newHolders.add(JSON.parseObject(jsonObject.getString(itemHolder.type+""), itemHolder.getClass()));
                    }
                }
            }

            // Defaults are replaced only when at least one holder was parsed; restored holders
            // keep their stored order.
            if (!newHolders.isEmpty()) {
                itemHolders.clear();
                itemHolders.addAll(newHolders);
            }
        }
    }

    /**
     * Expects a JSON object keyed by each holder's removeWrapsKey(), each value an array of
     * integer unique ids for that holder. Holders without a key are untouched, and null or empty
     * input does nothing.
     */
    public void removeWraps(String removedUniqueIdsJson) {
        if (!TextUtils.isEmpty(removedUniqueIdsJson)) {
            try {
                JSONObject itemUniqueIdModels = JSON.parseObject(removedUniqueIdsJson);
                for (BaseItemHolder itemHolder : itemHolders) {
                    if (itemUniqueIdModels.containsKey(itemHolder.removeWrapsKey())) {
                        itemHolder.removeItemWrapsByUniqueIds(JSON.parseArray(itemUniqueIdModels.getString(itemHolder.removeWrapsKey()), Integer.class));
                    }
                }
            } catch (Exception e) {
                // Failures are tracked as an analytics event and logged, not thrown; holders
                // handled before the failure keep their removals.
                GAHelper.trackEvent("removeItemWrapByH5", new EventParams().put("Exception", e.getMessage()), ElementEventType.VIEW);
                Logger.error("GlobalCart",e);
            }

        }
    }


    public void saveItemHolders(){

        JSONArray array = new JSONArray();
        for(BaseItemHolder itemHolder:itemHolders){
            JSONObject holderMap = new JSONObject();
            holderMap.put(itemHolder.type+"",itemHolder);
            // IgnoreNonFieldGetter makes fastjson skip getters without a backing field. Each entry
            // is stored as a string, which is why loadItemHolders parses each element again.
            array.add(JSON.toJSONString(holderMap, new SerializerFeature[]{SerializerFeature.IgnoreNonFieldGetter}));
        }

        PrefUtil.putStringIn(JupiterBaseApplication.getInstance().getApplicationContext(),
                cacheKey, array.toString(), cacheSpName);
    }

    public void saveLastModifiedTime(long time){
        lastSavedTime = time;
        PrefUtil.putLongIn(JupiterBaseApplication.getInstance().getApplicationContext(),latestTimeKey,time,latestTimeSpName);
    }

    public void saveSubmitData(String cartNo,String json){
        // Clearing first keeps only the latest cart number's payload.
        submitData.clear();
        submitData.put(cartNo,json);
        PrefUtil.putStringIn(JupiterBaseApplication.getInstance().getApplicationContext(),
                submitCacheKey, submitData.toJSONString(), submitCacheSpName);
    }
}

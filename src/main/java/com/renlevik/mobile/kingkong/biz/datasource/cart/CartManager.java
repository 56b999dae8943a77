/*
 * Extends the shared cart manager so the cart can exchange state with the H5 takeaway page through
 * key-value storage. Saving the cache also writes a JSON snapshot of every item wrap and the
 * active shop id under the input key. Refreshing observers first reads the output key, where the
 * page leaves its changes, applies any shop switch and item count changes, empties that key and
 * then notifies observers. The class also removes submitted items by trade number and adds cart
 * counts into commodity view models.
 */
package com.renlevik.mobile.kingkong.biz.datasource.cart;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renlaria.jupiter.hybridbase.bridge.handler.GetStorageAction;
import com.renlaria.jupiter.hybridbase.bridge.handler.StorageHandler;
import com.renlaria.jupiter.statistics.ElementEventType;
import com.renlaria.jupiter.statistics.EventParams;
import com.renlaria.jupiter.statistics.GAHelper;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.commodityholder.BaseItemHolder;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.commodityviewmodel.CommodityListViewModel;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item.BaseItem;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item.SingleItem;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.itemwrap.BaseItemWrap;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.itemwrap.ItemWrapHelper;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.itemwrap.SingleItemWrap;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.ShopDetailVO;
import com.renlevik.mobile.kingkong.biz.datasource.entity.presenter.H5TakeAwayInputCartModel;
import com.renlevik.mobile.kingkong.biz.datasource.entity.presenter.H5TakeAwayOutputCartModel;
import com.renlevik.mobile.kingkong.biz.datasource.entity.presenter.H5TakeAwaySkuModel;
import com.renlevik.mobile.kingkong.biz.shop.DefaultShopSource;
import com.renlevik.mobile.kingkong.biz.shop.ShopManager;

import java.util.List;

public class CartManager extends com.renlevik.mobile.kingkong.biz.businesslogic.cart.CartManager {
    //singleton instance
    private static CartManager instance = null;

    private CartManager() {
    }

    /**
     * Created lazily on the first call; the constructor is private, so every later call returns
     * the same instance.
     */
    public static CartManager getInstance() {
        if (instance == null) {
            instance = new CartManager();
        }
        return instance;
    }

    /**
     * Builds the snapshot for the H5 page: every wrap from getAllItemWraps is added to the model,
     * the active shop id is set, and the model is serialised with fastjson and stored, replacing
     * the previous snapshot under the input key.
     */
    private void saveInputCart() {
        final H5TakeAwayInputCartModel model = new H5TakeAwayInputCartModel();
        for (BaseItemWrap baseItemWrap : getAllItemWraps()) {
            model.add(baseItemWrap);
        }
        model.shopId = ShopManager.getInstance().getActiveShopId();
        StorageHandler.putStorage("storeapp:takeout_cart_input_data", JSON.toJSONString(model));
    }

    @Override
    public void refreshObservers() {
        // Pending changes from the page are merged before notifying, so observers see the updated
        // cart rather than the one from before the page was visited.
        buildPackageList();
        notifyObservers();
    }

    @Override
    public void saveToCache() {
        // The superclass cache is written first and the H5 snapshot follows, so both are built
        // from the same item wraps.
        super.saveToCache();
        saveInputCart();
    }

    /**
     * 读取H5外卖页回传的购物车变更，并同步到本地购物车
     */
    public void buildPackageList() {
        final H5TakeAwayOutputCartModel resultModel = buildClearanceSkuList();
        // The output key is emptied right after reading, so each batch of changes is applied at
        // most once, even if applying it fails later.
        StorageHandler.putStorage("storeapp:takeout_cart_output_data", "");
        // Nothing is done when the stored text gave no model, or when the model carries neither a
        // shop id nor any sku change.
        if (resultModel == null || (resultModel.shopId == 0 && resultModel.addSkuList.isEmpty() && resultModel.deleteSkuList.isEmpty())) {
            return;
        }
        // A non-zero shop id switches the default shop to a detail object that carries only that
        // store id.
        if (resultModel.shopId != 0) {
            ShopDetailVO shopDetailVO = new ShopDetailVO();
            shopDetailVO.storeId = resultModel.shopId;
            DefaultShopSource.getInstance().setShop(shopDetailVO);
        }
        if (!resultModel.addSkuList.isEmpty() || !resultModel.deleteSkuList.isEmpty()) {
            // Only the first holder whose type is SINGLEITEM_TYPE receives the changes. Holders of
            // other types continue to the next holder, and the break after the switch ends the
            // loop once a single-item holder has been handled.
            for (BaseItemHolder baseItemHolder : itemHolders) {
                int holderType = baseItemHolder.type;
                switch (holderType) {
                    case BaseItem.ITEMTYPE.SINGLEITEM_TYPE:
                        // Each added sku becomes a wrap around a bare SingleItem that holds only
                        // the merch id. A zero or negative count is flagged in the tracked event
                        // but is still passed on unchanged.
                        for (H5TakeAwaySkuModel h5TakeAwaySkuModel : resultModel.addSkuList) {
                            SingleItem item = new SingleItem();
                            item.merchId = h5TakeAwaySkuModel.merchId;
                            SingleItemWrap wrap = (SingleItemWrap) ItemWrapHelper.wrapItem(item);
                            EventParams params = new EventParams();
                            if (h5TakeAwaySkuModel.count > 0) {
                                //正常
                            } else {//不正常
                                params.put("add_count_negative", "add_count_negative");
                            }
                            params.put("count", h5TakeAwaySkuModel.count);
                            params.put("merchid", h5TakeAwaySkuModel.merchId);
                            GAHelper.trackEvent("takeaway_add", params, ElementEventType.VIEW);
                            // The count goes to changeItemCount exactly as received, with no clamp
                            // or sign check.
                            changeItemCount(wrap, h5TakeAwaySkuModel.count, null);
                        }
                        // Delete entries are expected to carry negative counts, such as -2, which
                        // are passed on as they are. A zero or positive count is flagged with
                        // del_count_negative in the event but is still applied.
                        for (H5TakeAwaySkuModel h5TakeAwaySkuModel : resultModel.deleteSkuList) {
                            SingleItem item = new SingleItem();
                            item.merchId = h5TakeAwaySkuModel.merchId;
                            SingleItemWrap wrap = (SingleItemWrap) ItemWrapHelper.wrapItem(item);
                            EventParams params = new EventParams();
                            if (h5TakeAwaySkuModel.count < 0) {
                                //正常
                            } else {//不正常
                                params.put("del_count_negative", "del_count_negative");
                            }
                            params.put("count", h5TakeAwaySkuModel.count);
                            params.put("merchid", h5TakeAwaySkuModel.merchId);
                            GAHelper.trackEvent("takeaway_del", params, ElementEventType.VIEW);
                            changeItemCount(wrap, h5TakeAwaySkuModel.count, null);
                        }
                        break;
                    default:
                        continue;
                }
                break;
            }
            StorageHandler.putStorage("storeapp:takeout_cart_output_data", "");
        }
    }

    /**
     * Reads the text the H5 page stored under the output key and parses it with fastjson; the
     * caller handles a null model.
     */
    public H5TakeAwayOutputCartModel buildClearanceSkuList() {
        final String skuList = GetStorageAction.getStorageValue("storeapp:takeout_cart_output_data");
        return JSON.parseObject(skuList, H5TakeAwayOutputCartModel.class);
    }

    /**
     * 按购物车号从提交缓存中取出已提交的商品，并从购物车中移除
     */
    public void restoreCartFromCache(final String tradeNo) {
        // An empty trade number, or one that is not in submitCache, leaves the cache untouched.
        if (TextUtils.isEmpty(tradeNo) || !submitCache.containsKey(tradeNo)) {
            return;
        }
        final String cache = submitCache.getString(tradeNo);
        if (!TextUtils.isEmpty(cache)) {
            // The cached JSON maps a holder type written as a string, such as "1", to the list of
            // unique ids to remove from the holder of that type.
            final JSONObject map = JSONObject.parseObject(cache);
            for (BaseItemHolder holder : itemHolders) {
                if (map.containsKey("" + holder.type)) {
                    holder.removeItemWrapsByUniqueIds((List) map.get("" + holder.type));
                }
            }
            // Observers are notified only when a non-empty cache entry was processed.
            notifyObservers();
        }
        // This runs whenever the trade number was present, even for an empty entry, and it drops
        // every submitted entry, not only the one for this trade number.
        submitCache.clear();
    }

    @Override
    public void accumulateSelectedCounts(List<CommodityListViewModel> datalist) {
        // Each wrap's count is added onto every view model with the same item type and id, without
        // resetting first: a model at 3 matched by wraps of 2 and 1 ends at 6.
        for (BaseItemWrap wrap : getAllItemWraps()) {
            for (CommodityListViewModel model : datalist) {
                if (model.type == wrap.item.getItemType() && model.id == wrap.item.id) {
                    model.count += wrap.count;
                }
            }
        }
    }
}

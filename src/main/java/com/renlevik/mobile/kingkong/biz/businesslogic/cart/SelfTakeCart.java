/*
 * Self-pickup cart singleton over the same shared holders, adding shop data to submit payloads and
 * per-wrap selection for checkout. Submit data is written to hybrid storage under its own key,
 * with the current shop detail attached. selectAll, deselectAll, toggleSelected and
 * removeOfflineWraps change wraps and notify observers; clearSpecialItems does not notify.
 */
package com.renlevik.mobile.kingkong.biz.businesslogic.cart;

import com.alibaba.fastjson.JSONObject;
import com.renlaria.jupiter.hybridbase.bridge.handler.StorageHandler;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.commodityholder.BaseItemHolder;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item.BaseItem;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.itemwrap.BaseItemWrap;
import com.renlevik.mobile.kingkong.biz.shop.StoreShopSource;

public class SelfTakeCart extends CartManager {

    private static SelfTakeCart instance;

    public String shopId;

    public String discountJs;

    @Override
    public Object submitDataForH5() {
        return storeSelfTakeCartInfo();
    }

    private SelfTakeCart() {

    }

    public static SelfTakeCart getInstance() {
        if (instance == null) {
            instance = new SelfTakeCart();
        }
        return instance;
    }

    public JSONObject storeSelfTakeCartInfo() {
        // Takes the base JSON object, adds shopInfo and stores it as a string under
        // "native:selftakeCartInfo"; returns null.
        JSONObject couponMap = (JSONObject) super.submitDataForH5();
        couponMap.put("shopInfo", StoreShopSource.getInstance().shopDetail);
        StorageHandler.putStorage("native:selftakeCartInfo", couponMap.toJSONString());
        return null;
    }

    public void removeOfflineWraps() {
        for (BaseItemHolder itemHolder : itemHolders) {
            itemHolder.removeOfflineWraps();
        }
        notifyObservers();
    }

    public void selectAll() {
        for (BaseItemWrap itemWrap : getAllItemWraps()) {
            itemWrap.selected = true;
        }
        notifyObservers();
    }

    public void deselectAll() {
        for (BaseItemWrap itemWrap : getAllItemWraps()) {
            itemWrap.selected = false;
        }
        notifyObservers();
    }

    public boolean isAllSelected(){
        // Wraps whose status is not 10 are ignored, so an empty cart, or one with only such wraps,
        // counts as all selected.
        boolean isAllSelected = true;
        for (BaseItemWrap itemWrap : getAllItemWraps()) {
            if(!itemWrap.selected&&itemWrap.status==10){
                isAllSelected=false;
                break;
            }
        }
        return isAllSelected;
    }

    public void toggleSelected(BaseItemWrap wrap){
        wrap.selected=!wrap.selected;
        notifyObservers();
    }

    public boolean isCheckoutEnabled() {
        // Needs at least one online item and at least one selected wrap; hasAnySelected checks
        // every wrap regardless of status.
        return getInstance().getOnlineCount() != 0 && hasAnySelected();
    }

    public boolean hasAnySelected(){
        boolean hasAnySelected = false;
        for (BaseItemWrap itemWrap : getAllItemWraps()) {
            if(itemWrap.selected){
                hasAnySelected = true;
                break;
            }
        }
        return hasAnySelected;
    }


    public void applyDefaultSelection() {
        // Selects all when the store reports online, otherwise deselects all; both already notify,
        // so observers get two notifications.
        if(StoreShopSource.getInstance().isOnline()){
            selectAll();
        }
        else {
            deselectAll();
        }
        notifyObservers();
    }

    public void clearSpecialItems(){
        for(BaseItemHolder itemHolder:itemHolders){
            if(itemHolder.type==BaseItem.ITEMTYPE.CLEARANCESALE_TYPE){
                // Clears the list returned by the first clearance-sale holder's getItemWraps
                // directly, without notifying observers.
                itemHolder.getItemWraps().clear();
                break;
            }
        }
    }

    public boolean hasSpecialItems(){
        for(BaseItemHolder itemHolder:itemHolders){
            if(itemHolder.type==BaseItem.ITEMTYPE.CLEARANCESALE_TYPE){
                return !itemHolder.getItemWraps().isEmpty();
            }
        }
        return false;
    }
}

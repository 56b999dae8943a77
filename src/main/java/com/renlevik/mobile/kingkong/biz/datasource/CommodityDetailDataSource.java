/*
 * Loads one commodity's details through an inner data source and turns the reply into a BaseItem
 * stored on the DetailInput. loadCommodityDetail hands the request to the inner loader.
 * applyDetailItem then picks the detail section that matches the item type code, converts it with
 * ItemAdapter, and copies display state from any item already on the input. Callers read the
 * result from input.item, because the adapter is finished with null; a conversion that gives no
 * item is reported as a failure. attach also attaches the inner loader.
 */
package com.renlevik.mobile.kingkong.biz.datasource;

import com.renlaria.jupiter.mapi.entity.ErrorMsg;
import com.renlevik.mobile.kingkong.base.a.AbstractDataSource;
import com.renlevik.mobile.kingkong.base.a.DataLoadAdapter;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item.BaseItem;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item.FastFoodItem;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item.ItemAdapter;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item.MultipleItem;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item.SelfSelectionItem;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.CommodityDetailModel;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.DetailInput;

public class CommodityDetailDataSource extends AbstractDataSource {


    /**
     * Performs the actual network call for this source, and is attached together with it by attach
     * below.
     */
    private CommodityDetailDataSource2 detailLoader = new CommodityDetailDataSource2();

    /**
     * 获取商品详情数据
     *
     * @param input
     * @param adapter
     */
    public void loadCommodityDetail(final DetailInput input,final DataLoadAdapter<BaseItem> adapter) {

        // Store id and biztype are sent as strings. On success the result is written to input.item
        // and the adapter receives null. Failures are passed on to the outer adapter.
        detailLoader.loadCommodityDetail(input.storeId+"", input.getItemId(), input.getItemType(), input.biztype+"", new DataLoadAdapter<CommodityDetailModel>(){
            @Override
            public void loadDataFinished(CommodityDetailModel data){
                // applyDetailItem returns null when the type code is not "10", "20" or "30", or
                // when ItemAdapter gives no item. The caller then gets code -1 with a fixed
                // message instead of a result.
                if(applyDetailItem(input,data) == null){
                    adapter.loadDataFailed(ErrorMsg.build(-1,"商品详情数据读取错误，请重新进入"));
                }
                else {
                    adapter.loadDataFinished(null);
                }
            }

            @Override
            public void loadDataFailed(ErrorMsg error){
                adapter.loadDataFailed(error);
            }
        });


    }


    /**
     * Example: type "20" converts data.detailMultiItem. Type "40" leaves item null and returns
     * before input.item is touched, so the old item stays in place.
     */
    private BaseItem applyDetailItem(DetailInput input, CommodityDetailModel data){
        String itemType = input.getItemType();
        BaseItem item = null;
        // getItemType must not return null here, or equals throws NullPointerException.
        if (itemType.equals("10")) {
            item = ItemAdapter.adapter(data.detailSingleItem);
        } else if (itemType.equals("20")) {
            item = ItemAdapter.adapter(data.detailMultiItem);
        } else if (itemType.equals("30")) {
            item = ItemAdapter.adapter(data.detailPackageItem);
        }
        if (item == null) {
            return null;
        }


        item.huiCouponDetailVO = data.huiCouponDetail;
        // Each block casts both items to the subclass that matches the old item's type, so the new
        // item must be of that same subclass or the cast throws.
        if (input.item != null && input.item.getItemType() == BaseItem.ITEMTYPE.FASTFOOD_TYPE) {
            FastFoodItem inputItem = (FastFoodItem) input.item;
            FastFoodItem resultItem = (FastFoodItem) item;
            resultItem.discountDesc = inputItem.discountDesc;
        }


        // The sku views and the three price fields come from the old item, so the prices shown
        // before the reload replace the ones in the server's detail.
        if (input.item != null && input.item.getItemType() == BaseItem.ITEMTYPE.SELFSELECTION_TYPE) {
            SelfSelectionItem inputItem = (SelfSelectionItem) input.item;
            SelfSelectionItem resultItem = (SelfSelectionItem) item;
            resultItem.skuViews = inputItem.skuViews;
            resultItem.actualPrice = inputItem.actualPrice;
            resultItem.originalPrice = inputItem.originalPrice;
            resultItem.priceInequality = inputItem.priceInequality;
        }

        if (input.item != null && input.item.getItemType() == BaseItem.ITEMTYPE.MULTIPLE_TYPE) {
            MultipleItem inputItem = (MultipleItem) input.item;
            MultipleItem resultItem = (MultipleItem) item;
            resultItem.skuViews = inputItem.skuViews;
        }

        // The previous status survives the reload whatever the item type.
        if (input.item != null) {

            item.status = input.item.status;
        }

        // Replacing input.item is the only way the converted item reaches the caller.
        input.item = item;

        return item;
    }

    /**
     * Forwards attach to the inner loader that sends the detail request.
     */
    @Override
    public void attach() {
        super.attach();
        if (detailLoader != null) {
            detailLoader.attach();
        }
    }
}

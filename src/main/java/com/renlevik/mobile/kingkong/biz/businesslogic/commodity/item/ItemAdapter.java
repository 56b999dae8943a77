/*
 * Converts list and store-media VOs from the server into the app's BaseItem subclasses: SingleItem
 * or ClearanceSaleItem for singles, MultipleItem for multi-spec spus, and PackageItem,
 * SelfSelectionItem or FastFoodItem for packages picked by packageType. The collection entry
 * points walk three source lists and call the per-item adapters, which copy fields one by one onto
 * a fresh item. Each per-item adapter then checks with instanceof for the store-media subtype and
 * lets its data win: non-empty prices override, brief texts replace the subtitle, and
 * HomeFragmentSku lists are rebuilt into SkuModel lists by adapterSkus. The class holds no state.
 */
package com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item;

import android.text.TextUtils;

import com.renlaria.jupiter.toolbox.CollectionUtil;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.HomeFragmentSku;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.ListItemCategoryVO;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.ListMultiItemVO;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.ListPackageItemVO;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.ListSingleItemVO;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.SkuModel;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.StoreMediaBaseSpuViewVO;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.StoreMediaItemQueryResult;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.StoreMediaPackageItemVO;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.StoreMediaSingleItemVO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ItemAdapter {

    /**
     * A null query result gives Collections.emptyList(), which is immutable. A non-null one gives
     * a new mutable LinkedList from the three-list overload, so callers can only add to the result
     * in the second case.
     */
    public static  List<BaseItem> adapter(StoreMediaItemQueryResult storeMediaItemQueryResult){
        return storeMediaItemQueryResult == null? Collections.<BaseItem>emptyList() : adapter(storeMediaItemQueryResult.storeMediaSingleItems,storeMediaItemQueryResult.storeMediaMultiItems,storeMediaItemQueryResult.storeMediaPackageItems);
    }

    // 强转为 List 以使用公开的 List 重载
    public static LinkedList<com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item.BaseItem> adapter(ListItemCategoryVO itemCategoryVO) {
        // itemCategoryVO must not be null, because its three lists are read without a check. A
        // group that CollectionUtil reports empty simply contributes nothing to the result.
        return adapter((List) itemCategoryVO.singleItems,(List) itemCategoryVO.multiItems,(List) itemCategoryVO.packageItems);
    }

    /**
     * Store-media counterpart of the public List overload, typed to the store-media VO subclasses
     * so each element reaches the per-item adapters as that subtype and gets the store-media
     * price, brief and sku handling. Singles always become a plain SingleItem, never a
     * ClearanceSaleItem, because the one-argument single adapter passes false.
     */
    private static LinkedList<com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item.BaseItem> adapter(ArrayList<StoreMediaSingleItemVO> singleItems, ArrayList<StoreMediaBaseSpuViewVO> multiItems, ArrayList<StoreMediaPackageItemVO> packageItems) {
        LinkedList<com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item.BaseItem> list = new LinkedList<>();

        // A group is skipped as a whole when CollectionUtil reports it empty. A null element
        // inside a group is not skipped and fails in the per-item adapter when its first field is
        // read.
        if (!CollectionUtil.isEmpty(singleItems)) {
            for (StoreMediaSingleItemVO item : singleItems) {
                list.add(adapter(item));
            }
        }

        // The loop variable is declared as ListMultiItemVO, but elements keep their runtime type,
        // so adapter(ListMultiItemVO) still sees a StoreMediaBaseSpuViewVO and rebuilds its sku
        // list.
        if (!CollectionUtil.isEmpty(multiItems)) {
            for (ListMultiItemVO item : multiItems) {
                list.add(adapter(item));
            }
        }

        if (!CollectionUtil.isEmpty(packageItems)) {
            for (ListPackageItemVO item : packageItems) {
                // adapter(ListPackageItemVO) returns null for a packageType other than 30, 40 or
                // 50; such packages are left out.
                BaseItem packageItem = adapter(item);
                if (packageItem != null) {
                    list.add(packageItem);
                }
            }
        }

        // Example: 2 singles, 1 multi-spec item and 3 packages, one of them with packageType 60,
        // give 5 items. Indices 0 and 1 hold the singles, index 2 the multi, and indices 3 and 4
        // the two known packages in source order.
        return list;
    }

    /**
     * Same ordering and empty-list handling as the ArrayList overload: singles, then multi-spec
     * items, then packages. Unknown package types are left out here too.
     */
    public static LinkedList<com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item.BaseItem> adapter(List<ListSingleItemVO> singleItems, List<ListMultiItemVO> multiItemVOs,List<ListPackageItemVO> packageItems) {
        // The per-item adapters decide by runtime type, so a store-media element passed in these
        // plain-typed lists still gets the store-media overrides.
        LinkedList<BaseItem> list = new LinkedList<>();

        if (!CollectionUtil.isEmpty(singleItems)) {
            for (ListSingleItemVO item : singleItems) {
                list.add(adapter(item));
            }
        }

        if (!CollectionUtil.isEmpty(multiItemVOs)) {
            for (ListMultiItemVO item : multiItemVOs) {
                list.add(adapter(item));
            }
        }

        if (!CollectionUtil.isEmpty(packageItems)) {
            for (ListPackageItemVO item : packageItems) {
                BaseItem packageItem = adapter(item);
                if (packageItem != null) {
                    list.add(packageItem);
                }
            }
        }

        return list;
    }

    /**
     * Copies spu-level fields onto a new MultipleItem, and the VO must not be null. itemSort feeds
     * both sort and itemSort, so the two start equal. A plain ListMultiItemVO hands over its own
     * sku list reference, while the store-media subtype gets a fresh SkuModel list.
     */
    public static com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item.BaseItem  adapter(ListMultiItemVO listMultiItemVO) {
        com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item.MultipleItem item = new com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item.MultipleItem();
        item.id = listMultiItemVO.spuId;
        item.sort = listMultiItemVO.itemSort;
        item.marks = listMultiItemVO.itemMarks;
        item.originalPrice = listMultiItemVO.spuOriginalPrice;
        item.actualPrice = listMultiItemVO.spuActualPrice;
        item.itemSort = listMultiItemVO.itemSort;
        item.thumb = listMultiItemVO.spuThumb;
        item.priceInequality = listMultiItemVO.priceInequality;
        item.title = listMultiItemVO.spuName;
        item.subTitle = listMultiItemVO.spuDesc;
        item.status = listMultiItemVO.spuStatus;
        item.netContent = listMultiItemVO.netContent;
        item.detailImageUrl = listMultiItemVO.detailImageUrl;
        item.shelfLifeDays = listMultiItemVO.shelfLifeDays;
        item.spuHDThumb = listMultiItemVO.hDThumb;
        item.detailDesc = listMultiItemVO.detailDesc;
        item.unit = listMultiItemVO.spuUnit;
        item.videoId = listMultiItemVO.videoId;
        item.videoImg = listMultiItemVO.videoImg;
        // This is a shared reference, not a copy: later changes to the VO's list show in the item.
        item.skuViews = listMultiItemVO.skuViews;
        if(listMultiItemVO instanceof StoreMediaBaseSpuViewVO){
            StoreMediaBaseSpuViewVO storeMediaBaseSpuViewVO = (StoreMediaBaseSpuViewVO)listMultiItemVO;
            // Store-media prices win only when non-empty, and TextUtils.isEmpty treats null and ""
            // alike. With actualPrice "" and spuActualPrice "9.9" the item keeps "9.9". With
            // actualPrice "8.8" it shows "8.8".
            if (!TextUtils.isEmpty(storeMediaBaseSpuViewVO.actualPrice)){
                item.actualPrice = storeMediaBaseSpuViewVO.actualPrice;
            }
            if (!TextUtils.isEmpty(storeMediaBaseSpuViewVO.originalPrice)){
                item.originalPrice = storeMediaBaseSpuViewVO.originalPrice;
            }
            // Replaces the list set above with SkuModels built from the subtype's HomeFragmentSku
            // entries. adapterSkus returns an empty list rather than null when there are none.
            item.skuViews = adapterSkus(storeMediaBaseSpuViewVO.skuViews);
        }
        return item;
    }

    /**
     * This is the default path used by the list adapters and ItemHelper, so it never produces a
     * clearance item.
     */
    public static com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item.BaseItem  adapter(ListSingleItemVO listSingleItemVO) {
        return adapter(listSingleItemVO,false);
    }

    /**
     * Builds a SingleItem, or its ClearanceSaleItem subclass when isClearance is true, and fills
     * both the same way; the VO must not be null. Field copies run first and store-media overrides
     * run after them, so any override below wins over the copy above.
     */
    public static com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item.BaseItem  adapter(ListSingleItemVO listSingleItemVO,boolean isClearance) {
        com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item.SingleItem item;
        if (isClearance){
            item = new com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item.ClearanceSaleItem();
        }else {
            item = new com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item.SingleItem();
        }
        item.id = listSingleItemVO.skuId;
        item.actualPrice = listSingleItemVO.skuActualPrice;
        item.originalPrice = listSingleItemVO.skuOriginalPrice;
        item.merchId = listSingleItemVO.merchId;
        item.skuDesc = listSingleItemVO.skuDesc;
        // Features are appended into the list the new item already holds, so at this point the
        // item does not share the VO's list.
        if(!CollectionUtil.isEmpty(listSingleItemVO.featuresVOs)){
            item.featuresVOs.addAll(listSingleItemVO.featuresVOs);
        }
        item.backCategoryIds = listSingleItemVO.backCategoryIds;
        item.skuShortName = listSingleItemVO.skuShortName;
        item.thumb = listSingleItemVO.skuThumb;
        item.marks = listSingleItemVO.itemMarks;
        item.skuUnit = listSingleItemVO.skuUnit;
        item.sort = listSingleItemVO.itemSort;
        item.title = listSingleItemVO.skuName;
        // subTitle starts as skuDesc here and is replaced below by skuBrief for store-media items.
        item.subTitle = listSingleItemVO.skuDesc;
        item.status = listSingleItemVO.skuStatus;
        item.netContent = listSingleItemVO.netContent;
        item.detailImageUrl = listSingleItemVO.detailImageUrl;
        item.shelfLifeDays = listSingleItemVO.shelfLifeDays;
        item.spuHDThumb = listSingleItemVO.hDThumb;
        item.detailDesc = listSingleItemVO.detailDesc;
        item.unit = listSingleItemVO.spuUnit;
        item.videoId = listSingleItemVO.videoId;
        item.videoImg = listSingleItemVO.videoImg;
        item.unitName = listSingleItemVO.unitName;
        if (listSingleItemVO instanceof StoreMediaSingleItemVO){
            StoreMediaSingleItemVO storeMediaSingleItemVO = (StoreMediaSingleItemVO)listSingleItemVO;
            if (!TextUtils.isEmpty(storeMediaSingleItemVO.actualPrice)){
                item.actualPrice = storeMediaSingleItemVO.actualPrice;
            }
            if (!TextUtils.isEmpty(storeMediaSingleItemVO.originalPrice)){
                item.originalPrice = storeMediaSingleItemVO.originalPrice;
            }
            // Unlike the addAll above, this assigns the subtype's features list itself. The item
            // and the VO then share one list object, the features copied above are discarded, and
            // whatever features holds, null included, becomes featuresVOs.
            item.featuresVOs = storeMediaSingleItemVO.features;
            // There is no emptiness check here, unlike for the prices: an empty or null skuBrief
            // still replaces the skuDesc subtitle.
            item.subTitle = storeMediaSingleItemVO.skuBrief;
        }
        return item;
    }

    /**
     * Picks the package class by packageType: 30 gives PackageItem and 40 gives SelfSelectionItem,
     * matching their getItemType values, and 50 gives FastFoodItem. Any other value leaves item
     * null, which callers must handle; the list adapters drop it.
     */
    public static com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item.BaseItem  adapter(ListPackageItemVO listPackageItemVO) {
        com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item.BaseItem item = null;
        switch (listPackageItemVO.packageType) {
            case 30:
                item = adapterPackageItem(listPackageItemVO);
                break;
            case 50:
                item =  adapterFastFoodItem(listPackageItemVO);
                break;
            case 40:
                item = adapterSelfSelectionItem(listPackageItemVO);
        }
        return item;
    }

    /**
     * Uses the same field mapping and store-media overrides as adapterPackageItem. Only the
     * created class, SelfSelectionItem, differs.
     */
    private static com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item.BaseItem  adapterSelfSelectionItem(ListPackageItemVO listPackageItemVO) {
        com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item.SelfSelectionItem item = new com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item.SelfSelectionItem();
        item.id = listPackageItemVO.packageId;
        item.status = listPackageItemVO.packageStatus;
        item.sort = listPackageItemVO.itemSort;
        item.title = listPackageItemVO.packageName;
        item.marks = listPackageItemVO.itemMarks;
        item.subTitle = listPackageItemVO.packageDesc;
        item.actualPrice = listPackageItemVO.actualPrice;
        item.originalPrice = listPackageItemVO.originalPrice;
        item.status = listPackageItemVO.packageStatus;
        item.netContent = listPackageItemVO.netContent;
        item.detailImageUrl = listPackageItemVO.detailImageUrl;
        item.shelfLifeDays = listPackageItemVO.shelfLifeDays;
        item.priceInequality = listPackageItemVO.priceInequality;
        item.spuHDThumb = listPackageItemVO.hDThumb;
        item.thumb = listPackageItemVO.packageThumb;
        item.detailDesc = listPackageItemVO.detailDesc;
        item.unit = listPackageItemVO.spuUnit;
        item.videoId = listPackageItemVO.videoId;
        item.videoImg = listPackageItemVO.videoImg;
        item.skuViews = listPackageItemVO.skuViews;
        item.backCategoryIds = listPackageItemVO.backCategoryIds;
        if (listPackageItemVO instanceof StoreMediaPackageItemVO){
            StoreMediaPackageItemVO storeMediaPackageItemVO = (StoreMediaPackageItemVO)listPackageItemVO;
            if (!TextUtils.isEmpty(storeMediaPackageItemVO.actualPrice)){
                item.actualPrice = storeMediaPackageItemVO.actualPrice;
            }
            if (!TextUtils.isEmpty(storeMediaPackageItemVO.originalPrice)){
                item.originalPrice = storeMediaPackageItemVO.originalPrice;
            }
            // For store-media packages the sku list is rebuilt as SkuModels, and the subtitle
            // becomes spuBrief even when that brief is empty.
            item.skuViews = adapterSkus(storeMediaPackageItemVO.skuViews);
            item.subTitle = storeMediaPackageItemVO.spuBrief;
        }
        return item;
    }

    /**
     * Maps a packageType 30 VO onto PackageItem. A plain VO keeps the VO's sku list reference. A
     * store-media VO has its prices overridden only when non-empty, gets a fresh SkuModel list,
     * and always takes spuBrief as its subtitle.
     */
    private static com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item.BaseItem  adapterPackageItem(ListPackageItemVO listPackageItemVO) {
        com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item.PackageItem item = new com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item.PackageItem();
        item.id = listPackageItemVO.packageId;
        item.sort = listPackageItemVO.itemSort;
        item.title = listPackageItemVO.packageName;
        item.subTitle = listPackageItemVO.packageDesc;
        item.actualPrice = listPackageItemVO.actualPrice;
        item.originalPrice = listPackageItemVO.originalPrice;
        item.marks = listPackageItemVO.itemMarks;
        item.status = listPackageItemVO.packageStatus;
        item.netContent = listPackageItemVO.netContent;
        item.detailImageUrl = listPackageItemVO.detailImageUrl;
        item.shelfLifeDays = listPackageItemVO.shelfLifeDays;
        item.priceInequality = listPackageItemVO.priceInequality;
        item.spuHDThumb = listPackageItemVO.hDThumb;
        item.thumb = listPackageItemVO.packageThumb;
        item.detailDesc = listPackageItemVO.detailDesc;
        item.unit = listPackageItemVO.spuUnit;
        item.videoId = listPackageItemVO.videoId;
        item.videoImg = listPackageItemVO.videoImg;
        item.skuViews = listPackageItemVO.skuViews;
        item.backCategoryIds = listPackageItemVO.backCategoryIds;
        if (listPackageItemVO instanceof StoreMediaPackageItemVO){
            StoreMediaPackageItemVO storeMediaPackageItemVO = (StoreMediaPackageItemVO)listPackageItemVO;
            if (!TextUtils.isEmpty(storeMediaPackageItemVO.actualPrice)){
                item.actualPrice = storeMediaPackageItemVO.actualPrice;
            }
            if (!TextUtils.isEmpty(storeMediaPackageItemVO.originalPrice)){
                item.originalPrice = storeMediaPackageItemVO.originalPrice;
            }
            item.skuViews = adapterSkus(storeMediaPackageItemVO.skuViews);
            item.subTitle = storeMediaPackageItemVO.spuBrief;
        }
        return item;
    }

    /**
     * Maps a packageType 50 VO onto FastFoodItem. Besides the shared package fields it also copies
     * discountDesc. It stores the sku list in skus rather than skuViews, both for the plain
     * reference and for the rebuilt store-media list.
     */
    private static com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item.BaseItem  adapterFastFoodItem(ListPackageItemVO listPackageItemVO) {
        com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item.FastFoodItem item = new com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item.FastFoodItem();
        item.id = listPackageItemVO.packageId;
        item.actualPrice = listPackageItemVO.actualPrice;
        item.originalPrice = listPackageItemVO.originalPrice;
        item.marks = listPackageItemVO.itemMarks;
        item.discountDesc = listPackageItemVO.discountDesc;
        item.status = listPackageItemVO.packageStatus;
        item.thumb = listPackageItemVO.packageThumb;
        item.priceInequality = listPackageItemVO.priceInequality;
        item.sort = listPackageItemVO.itemSort;
        item.title = listPackageItemVO.packageName;
        item.subTitle = listPackageItemVO.packageDesc;
        item.status = listPackageItemVO.packageStatus;
        item.netContent = listPackageItemVO.netContent;
        item.detailImageUrl = listPackageItemVO.detailImageUrl;
        item.shelfLifeDays = listPackageItemVO.shelfLifeDays;
        item.spuHDThumb = listPackageItemVO.hDThumb;
        item.detailDesc = listPackageItemVO.detailDesc;
        item.unit = listPackageItemVO.spuUnit;
        item.videoId = listPackageItemVO.videoId;
        item.videoImg = listPackageItemVO.videoImg;
       item.skus = listPackageItemVO.skuViews;
        item.backCategoryIds = listPackageItemVO.backCategoryIds;
        if (listPackageItemVO instanceof StoreMediaPackageItemVO){
            StoreMediaPackageItemVO storeMediaPackageItemVO = (StoreMediaPackageItemVO)listPackageItemVO;
            if (!TextUtils.isEmpty(storeMediaPackageItemVO.actualPrice)){
                item.actualPrice = storeMediaPackageItemVO.actualPrice;
            }
            if (!TextUtils.isEmpty(storeMediaPackageItemVO.originalPrice)){
                item.originalPrice = storeMediaPackageItemVO.originalPrice;
            }
            item.skus = adapterSkus(storeMediaPackageItemVO.skuViews);
            item.subTitle = storeMediaPackageItemVO.spuBrief;
        }
        return item;
    }

    /**
     * 将HomeFragmentSku转换为SkuModel
     */
    private static List<SkuModel> adapterSkus(ArrayList<HomeFragmentSku> skuViews){
        // Builds one SkuModel per HomeFragmentSku, in source order, via SkuModel.buildSkuModel.
        // Empty input gives an empty list and never null, so callers can iterate the result
        // directly.
        List<SkuModel> list = new LinkedList<>();
        if (!CollectionUtil.isEmpty(skuViews)){
            for (HomeFragmentSku homeFragmentSku:skuViews){
                list.add(SkuModel.buildSkuModel(homeFragmentSku));
            }
        }

        return list;
    }
}

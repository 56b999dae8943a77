package com.renlevik.mobile.kingkong.cart;

import com.renlaria.jupiter.mapi.entity.ErrorMsg;
import com.renlevik.mobile.kingkong.Screens;
import com.renlevik.mobile.kingkong.base.a.DataLoadAdapter;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item.BaseItem;
import com.renlevik.mobile.kingkong.biz.datasource.CategoryDataSource;
import com.renlevik.mobile.kingkong.biz.datasource.CommodityInfoSource;
import com.renlevik.mobile.kingkong.biz.datasource.entity.dataloader.ListCategoryDataLoader;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.ListCategoryVO;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.ListSkuForOrderByFirstNewResult;
import com.renlevik.mobile.kingkong.biz.shop.LocationShopSource;
import com.renlevik.mobile.kingkong.biz.shop.StoreShopSource;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The in-store items of shop SH1001 as the mall screen gets them: the shop is located through its
 * wifi access point (CommodityInfoSource.checkShopMac), the first category comes with
 * orderCommoditiesUrl (loadSkuData, CategoryDataSource), the others through each category's
 * loader, and coupons are matched to the items by CategoryDataSource.
 */
final class ShopItems {

    final CommodityInfoSource source = new CommodityInfoSource();
    final CategoryDataSource categories = new CategoryDataSource();
    /** item type * 100000 + id -> item, e.g. key(10, 101). */
    final Map<Integer, BaseItem> items = new LinkedHashMap<>();

    static int key(int type, int id) {
        return type * 100000 + id;
    }

    BaseItem get(int type, int id) {
        return items.get(key(type, id));
    }

    /** Forgets the shop located by load (and a self-pickup store a test picked). */
    static void forget() {
        LocationShopSource.getInstance().clear();
        StoreShopSource.getInstance().clear();
        StoreShopSource.getInstance().fallbackShop = null;
    }

    static ShopItems load() throws Exception {
        forget();
        ShopItems s = new ShopItems();
        Object[] box = new Object[1];
        s.source.checkShopMac("a4:56:02:11:22:34", new DataLoadAdapter<Boolean>() {
            @Override
            public void loadDataFinished(Boolean found) {
                box[0] = found;
            }

            @Override
            public void loadDataFailed(ErrorMsg errorMsg) {
                box[0] = errorMsg;
            }
        });
        if (!Screens.waitFor(() -> box[0] != null, 10000) || !Boolean.TRUE.equals(box[0])) {
            throw new AssertionError("shop not located: " + box[0]);
        }
        box[0] = null;
        s.source.loadSkuData(new DataLoadAdapter<ListSkuForOrderByFirstNewResult>() {
            @Override
            public void loadDataFinished(ListSkuForOrderByFirstNewResult data) {
                box[0] = data;
            }

            @Override
            public void loadDataFailed(ErrorMsg errorMsg) {
                box[0] = errorMsg;
            }
        });
        if (!Screens.waitFor(() -> box[0] != null, 10000) || !(box[0] instanceof ListSkuForOrderByFirstNewResult)) {
            throw new AssertionError("commodities not loaded: " + box[0]);
        }
        s.categories.setSkuResult((ListSkuForOrderByFirstNewResult) box[0]);
        for (ListCategoryVO category : s.categories.categories) {
            s.categories.selectCategory(category.categoryId);
            ListCategoryDataLoader loader = category.getLoader();
            loader.setLoaderListener(l -> { });
            loader.loadData();
            if (!Screens.waitFor(() -> loader.getCurrentStatus() == ListCategoryDataLoader.SUCCESS, 10000)) {
                throw new AssertionError("category " + category.categoryId + " not loaded");
            }
            s.categories.matchCoupons();
            for (BaseItem item : s.categories.getSelectedItems()) {
                s.items.put(key(item.getItemType(), item.id), item);
            }
        }
        return s;
    }
}

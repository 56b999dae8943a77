/*
 * Loads the in-store items of shop SH1001 the way the mall screen does. It locates the shop, loads
 * the first category's skus, then loads each category in turn and indexes its items. await turns
 * the data sources' callback style into a blocking call by polling until the adapter is called.
 * Every step must succeed or load throws AssertionError, naming the step that failed. forget
 * resets the cart and shop singletons, and load calls it first, so each test sees only what it
 * loads itself.
 */
package com.renlevik.mobile.kingkong.cart;

import static org.junit.Assert.assertTrue;

import com.renlaria.jupiter.mapi.entity.ErrorMsg;
import com.renlevik.mobile.kingkong.Screens;
import com.renlevik.mobile.kingkong.base.a.DataLoadAdapter;
import com.renlevik.mobile.kingkong.biz.businesslogic.cart.NativeCart;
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

    /**
     * Locates the shop, loads the first category and builds the package dialog models. Its dialog
     * helper decides which items need a dialog.
     */
    final CommodityInfoSource source = new CommodityInfoSource();
    /**
     * Holds the category list and the items of the selected category.
     */
    final CategoryDataSource categories = new CategoryDataSource();
    /** item type * 100000 + id -> item, e.g. key(10, 101). */
    final Map<Integer, BaseItem> items = new LinkedHashMap<>();

    /**
     * For example, key(10, 101) = 1,000,101. Keys stay distinct as long as ids stay below 100000.
     */
    static int key(int type, int id) {
        return type * 100000 + id;
    }

    /**
     * Returns null for an item the shop did not return, and a cast at the call site then fails.
     */
    BaseItem get(int type, int id) {
        return items.get(key(type, id));
    }

    /**
     * Empties the in-store cart and forgets the shop located by load (and a self-pickup store a test
     * picked): process-wide singletons, left as a fresh start has them.
     */
    static void forget() {
        // The shops are cleared after the cart, and fallbackShop is cleared along with them.
        NativeCart.getInstance().clearAll();
        LocationShopSource.getInstance().clear();
        StoreShopSource.getInstance().clear();
        StoreShopSource.getInstance().fallbackShop = null;
    }

    /** What a data source call hands its adapter: the data, or the ErrorMsg it failed with. */
    static Object await(java.util.function.Consumer<DataLoadAdapter<Object>> call) throws Exception {
        // A one-slot array lets the anonymous adapter hand its result to the waiting code.
        Object[] box = new Object[1];
        call.accept(new DataLoadAdapter<Object>() {
            @Override
            public void loadDataFinished(Object data) {
                box[0] = data;
            }

            @Override
            public void loadDataFailed(ErrorMsg errorMsg) {
                box[0] = errorMsg;
            }
        });
        // Polls for up to 10 s. A call that finishes with null data looks the same as no answer
        // and fails the same way.
        assertTrue(Screens.waitFor(() -> box[0] != null, 10000));
        return box[0];
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static ShopItems load() throws Exception {
        // Starts from an empty cart with no located shop, so a located shop always comes from this
        // load.
        forget();
        ShopItems s = new ShopItems();
        // Locates the shop from a wifi access point address, and only an answer of Boolean.TRUE
        // counts as found.
        Object found = await(a -> s.source.checkShopMac("a4:56:02:11:22:34", (DataLoadAdapter) a));
        if (!Boolean.TRUE.equals(found)) {
            throw new AssertionError("shop not located: " + found);
        }
        // This load needs the located shop, so it has to come after checkShopMac.
        Object skus = await(a -> s.source.loadSkuData((DataLoadAdapter) a));
        if (!(skus instanceof ListSkuForOrderByFirstNewResult)) {
            throw new AssertionError("commodities not loaded: " + skus);
        }
        // Gives CategoryDataSource the first category's skus, which must be set before its
        // categories are looped over.
        s.categories.setSkuResult((ListSkuForOrderByFirstNewResult) skus);
        for (ListCategoryVO category : s.categories.categories) {
            // Selects the category before loading it, so getSelectedItems below returns that
            // category's items.
            s.categories.selectCategory(category.categoryId);
            ListCategoryDataLoader loader = category.getLoader();
            // The listener does nothing, because completion is detected by polling the loader's
            // status.
            loader.setLoaderListener(l -> { });
            loader.loadData();
            if (!Screens.waitFor(() -> loader.getCurrentStatus() == ListCategoryDataLoader.SUCCESS, 10000)) {
                throw new AssertionError("category " + category.categoryId + " not loaded");
            }
            // Matches coupons to the items of each category once that category has loaded, so
            // items are stored here with their coupons attached.
            s.categories.matchCoupons();
            for (BaseItem item : s.categories.getSelectedItems()) {
                // Items that share a type and id overwrite each other, so the last category loaded
                // wins.
                s.items.put(key(item.getItemType(), item.id), item);
            }
        }
        return s;
    }
}

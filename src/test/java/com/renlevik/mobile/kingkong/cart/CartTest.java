/*
 * Checks the in-store NativeCart against the items ShopItems loads for shop SH1001 through the
 * app's own data sources. Each test starts from ShopItems.load, which empties the cart singleton
 * and locates the shop, and ends with ShopItems.forget, so no cart line carries from one test to
 * the next. Lines are added through changeItemCount, just as the screens add them. Item wraps are
 * built by ItemWrapHelper or FastFoodItemBuilder, the same way the dialogs build them. Server-side
 * changes go through StandIn.server() and are reset in a finally block, because that server
 * outlives the test.
 */
package com.renlevik.mobile.kingkong.cart;

import static org.junit.Assert.*;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renlevik.mobile.kingkong.StandIn;
import com.renlevik.mobile.kingkong.StandInApplication;
import com.renlevik.mobile.kingkong.base.a.DataLoadAdapter;
import com.renlevik.mobile.kingkong.biz.businesslogic.cart.CartCache;
import com.renlevik.mobile.kingkong.biz.businesslogic.cart.CartManager;
import com.renlevik.mobile.kingkong.biz.businesslogic.cart.NativeCart;
import com.renlevik.mobile.kingkong.biz.businesslogic.cart.SelfTakeCart;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item.FastFoodItem;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item.SelfSelectionItem;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.itemwrap.BaseItemWrap;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.itemwrap.FastFoodItemWrap;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.itemwrap.ItemWrapHelper;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.itemwrap.MultipleItemWrap;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.itemwrap.SelfSelectionItemWrap;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.itemwrap.SingleItemWrap;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.itemwrap.SkuWrapper;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item.MultipleItem;
import com.renlevik.mobile.kingkong.biz.businesslogic.fastfood.FastFoodItemBuilder;
import com.renlevik.mobile.kingkong.biz.businesslogic.fastfood.FastFoodSelection;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.FastFoodGroup;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.ListSkuForOrderByFirstNewResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The in-store cart (NativeCart) with items of shop SH1001 from the stand-in: the server check,
 * the saved cart, the 2-hour expiry, the package limit and the coupons attached to cart items.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class CartTest {

    /**
     * Holds the items of the loaded shop, keyed by type and id through ShopItems.get.
     */
    private ShopItems shop;
    /**
     * The process-wide cart singleton, which every test shares.
     */
    private NativeCart cart;

    @Before
    public void setUp() throws Exception {
        // Taken before load runs, which is safe because load clears this same instance rather than
        // replacing it.
        cart = NativeCart.getInstance();
        shop = ShopItems.load();
    }

    @After
    public void tearDown() {
        // Empties the cart and clears the located shop, so a test that fails midway leaves no
        // lines behind for the next one.
        ShopItems.forget();
    }

    /**
     * Passes count to changeItemCount as a change, so a negative count removes units. The same
     * wrap is returned so the caller can keep it and compare it later with cart entries.
     */
    private BaseItemWrap add(BaseItemWrap wrap, int count) {
        cart.changeItemCount(wrap, count, null);
        return wrap;
    }

    /**
     * Builds the self-selection package 401 with one unit of each listed sku. Repeating an index
     * adds that sku twice, and passing no index gives a package with no skus.
     */
    private SelfSelectionItemWrap selfSelection(int... skuIndexes) {
        SelfSelectionItem item = (SelfSelectionItem) shop.get(40, 401);
        SelfSelectionItemWrap wrap = (SelfSelectionItemWrap) ItemWrapHelper.wrapItem(item);
        for (int i : skuIndexes) {
            SkuWrapper sku = ItemWrapHelper.wrapSku(item.skuViews.get(i));
            sku.count = 1;
            wrap.selectedSkus.add(sku);
        }
        return wrap;
    }

    /** The fast-food combo with the first sku of every group, as FastFoodView picks them. */
    private FastFoodItemWrap fastFood() {
        // Builds the combo the way the dialog does, setting selected and count on the first sku of
        // each group, because the wrap's price is worked out from those selected skus.
        FastFoodItem item = (FastFoodItem) shop.get(50, 501);
        FastFoodSelection selection = new FastFoodItemBuilder().buildSelection(item);
        ArrayList<FastFoodGroup> groups = new ArrayList<>();
        for (FastFoodGroup group : selection.groups) {
            SkuWrapper sku = group.skus.get(0);
            sku.selected = true;
            sku.count = 1;
            group.selectedSkus.add(sku);
            groups.add(group);
        }
        return new FastFoodItemBuilder().wrapItem(item, groups);
    }

    /**
     * Turns each line into a string of its type, id, count, status, both prices and subtitle.
     * Restored lines are new objects, so comparing these strings is what shows that nothing
     * changed.
     */
    private static List<String> snapshot(List<BaseItemWrap> wraps) {
        List<String> out = new ArrayList<>();
        for (BaseItemWrap w : wraps) {
            out.add(w.getClass().getSimpleName() + " id=" + w.getUniqueId() + " n=" + w.count + " status=" + w.status
                    + " " + w.getOriginalPrice() + "/" + w.getActualPrice() + " " + w.getSubTitle());
        }
        return out;
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void serverCheckRefreshesChangedPricesAndDropsSoldOutItems() throws Exception {
        // Two units of milk 101 at 6.50 come to 13.00, and package 301 costs 16.40, so item 103
        // must account for the remaining 2.00 of the 31.40 total.
        SingleItemWrap milk = (SingleItemWrap) add(ItemWrapHelper.wrapItem(shop.get(10, 101)), 2);
        add(ItemWrapHelper.wrapItem(shop.get(10, 103)), 1);
        add(ItemWrapHelper.wrapItem(shop.get(30, 301)), 1);
        assertEquals(new BigDecimal("31.40"), cart.getOriginalTotalPrice());
        try {
            // Raises the milk's price and puts item 103 into another skuStatus. The finally block
            // below puts both values back.
            StandIn.server().changeItem("SH1001", "merchId", 5101, "skuOriginalPrice", "7.00");
            StandIn.server().changeItem("SH1001", "merchId", 5103, "skuStatus", 20);
            // Records how many checks have been sent so far, so the check made by this refresh can
            // be picked out by its index.
            int before = StandIn.server().cartChecks().size();

            // Returns TRUE when the server check changed anything in the cart.
            Object changed = ShopItems.await(a -> shop.source.refreshCartCache((DataLoadAdapter) a));

            assertEquals(Boolean.TRUE, changed);
            Map<String, String> check = StandIn.server().cartChecks().get(before);
            assertEquals("1001", check.get("storeid"));
            // The check sends plain items by merchId and packages by their own id, as two separate
            // lists.
            assertEquals("[5101,5103]", check.get("merchids"));
            assertEquals("[301]", check.get("packageids"));
            assertEquals("7.00", milk.item.originalPrice);
            // Only two lines are left, milk first. Item 103 has been dropped, and the package is
            // still the second line.
            assertEquals(Arrays.asList(milk, cart.getAllItemWraps().get(1)), cart.getAllItemWraps());
            assertEquals(3, cart.getOnlineCount());
            // The total becomes 2 × 7.00 + 16.40 = 30.40, since item 103's 2.00 has gone with its
            // line.
            assertEquals(new BigDecimal("30.40"), cart.getOriginalTotalPrice());
        } finally {
            StandIn.server().changeItem("SH1001", "merchId", 5101, "skuOriginalPrice", "6.50");
            StandIn.server().changeItem("SH1001", "merchId", 5103, "skuStatus", 10);
        }
    }

    @Test
    public void savedCartComesBackWithTheSameItemsAndCounts() throws Exception {
        SingleItemWrap bread = (SingleItemWrap) ItemWrapHelper.wrapItem(shop.get(10, 102));
        // Uses a chosen feature, so the test shows that feature choices survive the cache as well
        // as the counts do.
        bread.featureSelected.put("口味", "芝麻");
        add(bread, 2);
        add(ItemWrapHelper.wrapItem(shop.get(10, 101)), 1);
        MultipleItem coffee = (MultipleItem) shop.get(20, 201);
        MultipleItemWrap large = (MultipleItemWrap) ItemWrapHelper.wrapItem(coffee);
        large.selectedSku = ItemWrapHelper.wrapSku(coffee.skuViews.get(1));
        large.featureSelected.put("温度", "冰");
        add(large, 1);
        add(ItemWrapHelper.wrapItem(shop.get(30, 301)), 3);
        add(selfSelection(0, 2), 1);
        add(fastFood(), 2);
        // The six lines add up to 2 + 1 + 1 + 3 + 1 + 2 = 10 units.
        List<String> before = snapshot(cart.getAllItemWraps());
        BigDecimal total = cart.getActualTotalPrice();
        assertEquals(6, before.size());
        assertEquals(10, cart.getOnlineCount());

        // Saves the cart first and clears it afterwards, so the cache must hold everything that
        // loadAll is expected to rebuild.
        cart.saveToCache();
        cart.clearAll();
        assertTrue(cart.isEmpty());
        // Rebuilds the cart from the cache. The restored lines must match the earlier ones field
        // by field and in the same order.
        CartCache.getInstance().loadAll();

        assertEquals(before, snapshot(cart.getAllItemWraps()));
        assertEquals(10, cart.getOnlineCount());
        assertEquals(total, cart.getActualTotalPrice());
    }

    @Test
    public void cartUntouchedForTwoHoursIsCleared() throws Exception {
        add(ItemWrapHelper.wrapItem(shop.get(10, 101)), 1);
        // Two hours are 7,200,000 ms. A last change one minute short of that keeps the cart, while
        // a last change exactly that long ago clears it.
        long now = System.currentTimeMillis();
        CartManager.lastModifiedTime = now - 2 * 60 * 60 * 1000L + 60000;
        cart.refreshIfExpired();
        assertEquals(1, cart.getOnlineCount());
        CartManager.lastModifiedTime = now - 2 * 60 * 60 * 1000L;
        cart.refreshIfExpired();
        assertTrue(cart.isEmpty());
    }

    @Test
    public void selfSelectionCouponStopsAtItsLimitCount() throws Exception {
        // The package coupon stays usable until two packages are in the cart. It then becomes
        // invalid, and maxCount reports the limit of 2.
        SelfSelectionItem item = (SelfSelectionItem) shop.get(40, 401);
        assertTrue(shop.source.buildPackageDialogModel(item).couponValid);
        add(selfSelection(0, 1), 1);
        assertTrue(shop.source.buildPackageDialogModel(item).couponValid);
        add(selfSelection(0, 2), 1);
        assertFalse(shop.source.buildPackageDialogModel(item).couponValid);
        assertEquals(2, shop.source.buildPackageDialogModel(item).maxCount);
    }

    @Test
    public void uncheckedSelfSelectionLeavesTheCouponToTheCheckedOne() throws Exception {
        // two milks save 3.00 a set against 10.00, milk and cola 2.50; the coupon covers two sets
        SelfSelectionItemWrap milks = selfSelection(0);
        // This package holds two units of milk, and the cart line is set to count 2.
        milks.selectedSkus.get(0).count = 2;
        add(milks, 2);
        add(selfSelection(0, 2), 2);
        // Unchecks the milk-only line. The total then counts only the two milk and cola sets, at 2
        // × (12.50 − 2.50) = 20.00.
        SelfTakeCart.getInstance().toggleSelected(milks);
        assertEquals(new BigDecimal("20.00"), cart.getActualTotalPrice());
    }

    @Test
    public void takeOutCartInputForThePageKeepsThePackages() throws Exception {
        add(ItemWrapHelper.wrapItem(shop.get(10, 101)), 1);
        add(ItemWrapHelper.wrapItem(shop.get(30, 301)), 3);
        // Saves through the datasource CartManager, a different class from the businesslogic one
        // used above. It writes the take-out input JSON that the page reads.
        com.renlevik.mobile.kingkong.biz.datasource.cart.CartManager.getInstance().saveToCache();
        JSONObject input = JSON.parseObject(RuntimeEnvironment.getApplication()
                .getSharedPreferences("jsbridge_storage", Context.MODE_PRIVATE).getString("storeapp:takeout_cart_input_data", ""));
        // One plain item and one package with a count of 3. The package stays a single package
        // entry rather than being split into its skus.
        assertEquals(1, input.getJSONArray("skuModels").size());
        assertEquals(1, input.getJSONArray("packageModels").size());
        assertEquals(3, input.getJSONArray("packageModels").getJSONObject(0).getIntValue("count"));
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void loadingTheShopAttachesItsCouponsToCartItems() throws Exception {
        FastFoodItemWrap combo = (FastFoodItemWrap) add(fastFood(), 1);
        // With its coupon attached, the combo is priced at 22.00.
        assertEquals(new BigDecimal("22.00"), combo.getActualPrice());
        // a cart restored without its coupon falls back to the sum of the chosen skus
        combo.item.huiCouponDetailVO = null;
        // Without a coupon, the price is the sum of the chosen first skus, 29.00.
        assertEquals(new BigDecimal("29.00"), combo.getActualPrice());

        // Reloads the first category from the server. The load attaches the shop's coupons to cart
        // items again, including the one cleared above.
        Object result = ShopItems.await(a -> shop.source.loadSkuData((DataLoadAdapter) a));

        assertTrue(result instanceof ListSkuForOrderByFirstNewResult);
        // Coupon 501 belongs to combo item 501.
        assertEquals(501, combo.item.huiCouponDetailVO.huiCouponBase.couponId);
        assertEquals(new BigDecimal("22.00"), combo.getActualPrice());
        assertEquals(new BigDecimal("22.00"), cart.getActualTotalPrice());
    }
}

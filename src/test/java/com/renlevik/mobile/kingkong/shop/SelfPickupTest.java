/*
 * Drives the self-pickup flow against the ApiServer from StandIn: the shop choice list, the shop's
 * page with its categories and commodities, the shared SelfTakeCart, and the cart page with
 * selection, counts, clearing and submit. It also covers switching shops from the pickup-address
 * dialog and checking a kept cart when the page reopens. Setup empties the cart and both
 * shop-source singletons and grants location permissions; @After closes all screens. pickShop taps
 * a shop and returns the intent it starts, jumpToCart follows jump mode to the cart page, and
 * openPage opens the page for whatever shop StoreShopSource last held. Tests that change an item's
 * status on the server put it back in a finally block.
 */
package com.renlevik.mobile.kingkong.shop;

import static com.renlevik.mobile.kingkong.shop.ShopScreens.add;
import static com.renlevik.mobile.kingkong.shop.ShopScreens.row;
import static com.renlevik.mobile.kingkong.shop.ShopScreens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.renlevik.mobile.kingkong.R;
import com.renlevik.mobile.kingkong.Screens;
import com.renlevik.mobile.kingkong.ShadowScriptWebView;
import com.renlevik.mobile.kingkong.StandIn;
import com.renlevik.mobile.kingkong.StandInApplication;
import com.renlevik.mobile.kingkong.biz.businesslogic.cart.SelfTakeCart;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.itemwrap.BaseItemWrap;
import com.renlevik.mobile.kingkong.biz.config.AppUrls;
import com.renlevik.mobile.kingkong.biz.datasource.CartItemDataSource;
import com.renlevik.mobile.kingkong.biz.shop.LocationShopSource;
import com.renlevik.mobile.kingkong.biz.shop.StoreShopSource;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class, shadows = ShadowScriptWebView.class)
public class SelfPickupTest {

    private Activity page;
    private RecyclerView categories;
    private RecyclerView commodities;

    @Before
    public void reset() {
        // These singletons outlive a test, so clearing them makes each test choose its shop
        // afresh.
        SelfTakeCart.getInstance().clearAll();
        LocationShopSource.getInstance().clear();
        StoreShopSource.getInstance().clear();
        // Robolectric then reports both location permissions as granted, so no permission request
        // interrupts the shop pages.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void closeAll() {
        Screens.closeAll();
    }

    /** The home page's pickup entry: xbl://stshoppick?type=30. */
    private RecyclerView openShopChoice() throws Exception {
        Activity pick = Screens.open("xbl://stshoppick?type=30");
        RecyclerView list = pick.findViewById(R.id.rv_address);
        // The list counts as ready once three child views are laid out.
        assertTrue(Screens.waitFor(() -> list.getChildCount() == 3, 5000));
        return list;
    }

    /** Chooses the shop; returns the page the choice opens (xbl://stshopping in jump mode). */
    private Intent pickShop(String name) throws Exception {
        RecyclerView list = openShopChoice();
        // Started intents from before the tap are dropped, so nextStarted returns only what the
        // choice starts.
        Screens.dropStarted();
        row(list, name).performClick();
        Screens.pass(200);
        // The result may be null when the tapped shop cannot be chosen.
        return Screens.nextStarted();
    }

    /** Opens the page in jump mode: it loads the shop, then opens the cart page and closes itself. */
    private Activity jumpToCart(Intent jump) throws Exception {
        page = Screens.open(jump);
        Screens.Started cart = new Screens.Started();
        // Screens.Started serves as the wait condition and keeps the intent it sees, which the
        // next line reads.
        assertTrue(Screens.waitFor(cart, 8000));
        assertEquals("xbl://stcart", cart.intent.getDataString());
        // In jump mode the shop page finishes itself once it has started the cart page.
        assertTrue(page.isFinishing());
        return Screens.open(cart.intent);
    }

    /** The cart button: the cart page it opens (xbl://stcart). */
    private Activity openCart() throws Exception {
        Screens.dropStarted();
        page.findViewById(R.id.cart_rl).performClick();
        // The tap must start the cart page; that intent is then opened as a new screen and
        // returned.
        Intent cart = Screens.nextStarted();
        assertEquals("xbl://stcart", cart.getDataString());
        return Screens.open(cart);
    }

    private static void tap(View view) throws Exception {
        view.performClick();
        // 300 ms lets the cart and totals update before the caller asserts.
        Screens.pass(300);
    }

    private void openPage() throws Exception {
        page = Screens.open("xbl://stshopping");
        categories = page.findViewById(R.id.category_rv);
        commodities = page.findViewById(R.id.commodity_rv);
        // Both lists must have rows, and the extra pause lets the cart views catch up.
        assertTrue(Screens.waitFor(() -> categories.getChildCount() > 0 && commodities.getChildCount() > 0, 8000));
        Screens.pass(300);
    }

    private String count() {
        return ((TextView) page.findViewById(R.id.cart_view).findViewById(R.id.count_tv)).getText().toString();
    }

    private String total() {
        // The page's total follows the shared cart, so it also changes when the cart page changes
        // the selection.
        return ((TextView) page.findViewById(R.id.total_actual_tv)).getText().toString();
    }

    @Test
    public void shopChoiceListsPickupShopsAndOpensTheChosenShopsPage() throws Exception {
        RecyclerView list = openShopChoice();
        String shown = texts(list);
        // texts joins the row texts with |, so startsWith checks which shop is the first row.
        assertTrue(shown, shown.startsWith("示例商店 人民广场店|") && shown.contains("示例商店 浦东机场店") && shown.contains("示例商店 静安寺店"));
        Screens.nextStarted();
        row(list, "示例商店 人民广场店").performClick();
        Intent next = Screens.nextStarted();
        assertEquals("xbl://stshopping", next.getDataString());
        // The choice passes type 1 and sets shop 1001 as the effective store, and the choice page
        // finishes.
        assertEquals(1, next.getIntExtra("type", 0));
        assertEquals(1001, StoreShopSource.getInstance().getEffectiveStoreId());
        assertTrue(((Activity) list.getContext()).isFinishing());
    }

    @Test
    public void onlyShopsOpenForPickupCanBeChosen() throws Exception {
        RecyclerView list = openShopChoice();
        // SH1002 answers selfPickUpStatus 20: listed after the divider, a tap does nothing
        assertTrue(texts(list).contains("以下门店暂不支持自提|示例商店 静安寺店"));
        Screens.nextStarted();
        row(list, "示例商店 静安寺店").performClick();
        // No page is started, no shop is stored, and the choice page stays open.
        assertNull(Screens.nextStarted());
        assertTrue(StoreShopSource.getInstance().isEmpty());
        assertFalse(((Activity) list.getContext()).isFinishing());
    }

    @Test
    public void pageListsTheShopsCategoriesAndCommodities() throws Exception {
        pickShop("示例商店 人民广场店");
        // Unlike the mall's four categories, this page shows only three.
        openPage();
        // only the shop's self-pickup categories
        assertEquals("新品推荐|饮品|快餐|", texts(categories));
        String shown = texts(commodities);
        assertTrue(shown, shown.contains("鲜牛奶 250ml") && shown.contains("全麦面包") && shown.contains("现磨咖啡"));
        // The shop name line carries the pickup suffix after the shop's name.
        assertEquals("示例商店 人民广场店 自提", ((TextView) page.findViewById(R.id.shop_name)).getText().toString());
        row(categories, "快餐").performClick();
        assertTrue(Screens.waitFor(() -> row(commodities, "香辣鸡腿堡") != null, 5000));
        List<Map<String, String>> asked = StandIn.server().requests("getselfcategorycommodity.xbl");
        // The last request after tapping fast food carries categoryid 4.
        assertEquals("4", asked.get(asked.size() - 1).get("categoryid"));
    }

    @Test
    public void addingUpdatesCartAndTotalAndTheCartPagesSelectAllChangesIt() throws Exception {
        pickShop("示例商店 人民广场店");
        openPage();
        add(commodities, "鲜牛奶 250ml");
        add(commodities, "鲜牛奶 250ml");
        row(categories, "饮品").performClick();
        add(commodities, "矿泉水 550ml");
        Screens.pass(500);
        // Two milks and one water give 3, because the count is per unit and not per kind.
        assertEquals("3", count());
        // at the listed prices: 5.90 + 5.90 + 2.00
        assertEquals("合计: 13.80元", total());
        // the cart page's select / deselect all: only selected items are paid for
        Activity cart = openCart();
        // all_img on the cart page toggles every item: turned off, the page's total drops to 0.00;
        // turned on again, it returns to 13.80.
        tap(cart.findViewById(R.id.all_img));
        assertEquals("合计: 0.00元", total());
        tap(cart.findViewById(R.id.all_img));
        assertEquals("合计: 13.80元", total());
    }

    @Test
    public void cartPageListsSelectsChangesClearsAndSubmits() throws Exception {
        // choosing SH1004 opens its page in jump mode, which opens the cart page: empty so far
        Activity cart = jumpToCart(pickShop("示例商店 浦东机场店"));
        // The empty-cart text shows because nothing has been added at SH1004 yet.
        assertNotNull(Screens.findText(cart.getWindow().getDecorView(), "朋友，购物车没有东西哦~"));
        // Closing everything leaves SH1004 as the stored shop, so openPage below opens its page.
        Screens.closeAll();

        // two kinds from SH1004's page, listed with their total on the cart button's cart page
        openPage();
        add(commodities, "矿泉水 550ml");
        add(commodities, "可乐(中杯)");
        cart = openCart();
        RecyclerView online = cart.findViewById(R.id.online_rv);
        View submit = cart.findViewById(R.id.btn_submit);
        // Prices differ by shop: water is 3.00 here against 2.00 at SH1001, and the cola is 7.00,
        // so 3.00 + 7.00 = 10.00.
        assertEquals("矿泉水 550ml|瓶|¥|3.00|1|可乐(中杯)|杯|¥|7.00|1|", texts(online));
        assertEquals("10.00", Screens.text(cart, R.id.total_price));
        // a row's check and select / deselect all change the total and the submit state
        tap(row(online, "可乐(中杯)").findViewById(R.id.check_img));
        // Unchecking the cola leaves only the water at 3.00.
        assertEquals("3.00", Screens.text(cart, R.id.total_price));
        tap(cart.findViewById(R.id.all_img));
        assertEquals("10.00", Screens.text(cart, R.id.total_price));
        tap(cart.findViewById(R.id.all_img));
        assertEquals("0.00", Screens.text(cart, R.id.total_price));
        // With nothing selected, submit is dimmed to alpha 0.6.
        assertEquals(0.6f, submit.getAlpha(), 0.01f);
        // submit with nothing selected is refused (its toast says nothing)
        Screens.dropStarted();
        tap(submit);
        assertNull(Screens.nextStarted());
        // The refused submit starts nothing and shows an empty toast.
        assertEquals("", Screens.toast());
        tap(cart.findViewById(R.id.all_img));
        // Selecting all again restores full opacity.
        assertEquals(1.0f, submit.getAlpha(), 0.01f);
        // + and - change the row's count and the total
        tap(row(online, "矿泉水 550ml").findViewById(R.id.add_area_tv));
        // Two waters and one cola make 2 x 3.00 + 7.00 = 13.00, and the minus tap below brings it
        // back to 10.00.
        assertEquals("13.00", Screens.text(cart, R.id.total_price));
        assertTrue(texts(row(online, "矿泉水 550ml")).contains("|2|"));
        tap(row(online, "矿泉水 550ml").findViewById(R.id.del_area_tv));
        assertEquals("10.00", Screens.text(cart, R.id.total_price));
        // submit opens the order-confirm page for the shop, type 30
        tap(submit);
        // The confirm URL carries shop 1004 and the pickup type 30.
        assertEquals("xbl://web?url=" + AppUrls.ApiEndpoints.orderConfirmUrl + "?shopid=1004&type=30", Screens.nextStarted().getDataString());
        Screens.closeAll();

        // in SH1001 now (its shop code scanned), SH1004 is chosen again while its cola went offline on the server:
        // SH1004 is loaded, its check marks the cola, and the cart page lists it apart until "clear invalid"
        ShopScreens.enterShop("SH1001");
        // merchId 5106 is the cola here; status 20 makes it offline at SH1004, and the finally
        // block sets it back to 10.
        StandIn.server().changeItem("SH1004", "merchId", 5106, "skuStatus", 20);
        try {
            cart = jumpToCart(pickShop("示例商店 浦东机场店"));
            List<Map<String, String>> asked = StandIn.server().requests("getselfcommoditys.xbl");
            // The reload asked the server for SH1004's commodities by store id.
            assertEquals("1004", asked.get(asked.size() - 1).get("storeid"));
            online = cart.findViewById(R.id.online_rv);
            RecyclerView offline = cart.findViewById(R.id.offline_rv);
            // The cola moves to the offline list without a count, and only the water is paid for.
            assertEquals("矿泉水 550ml|瓶|¥|3.00|1|/可乐(中杯)|杯|¥|7.00|", texts(online) + "/" + texts(offline));
            assertEquals("3.00", Screens.text(cart, R.id.total_price));
            tap(cart.findViewById(R.id.clear_invalid_tv));
            // Clearing invalid items asks for confirmation first; the positive button removes the
            // offline items and hides their list.
            tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
            assertEquals(View.GONE, offline.getVisibility());
            assertEquals("矿泉水 550ml|瓶|¥|3.00|1|", texts(online));
        } finally {
            StandIn.server().changeItem("SH1004", "merchId", 5106, "skuStatus", 10);
        }
    }

    @Test
    public void pickupAddressDialogSwitchesTheShopAndReloads() throws Exception {
        pickShop("示例商店 人民广场店");
        openPage();
        page.findViewById(R.id.self_commodity_menu).performClick();
        // The dialog lists the pickup shops, and waiting on its text makes sure the list has
        // loaded.
        assertTrue(Screens.waitFor(() -> ShopScreens.lastDialog().contains("示例商店 浦东机场店"), 5000));
        RecyclerView shops = ShopScreens.lastDialogView().findViewById(R.id.recycleview_selfpickup_address);
        row(shops, "示例商店 浦东机场店").performClick();
        // contentEquals is used because getText returns a CharSequence; the wait needs the new
        // name, SH1004's water and no milk row.
        assertTrue(Screens.waitFor(() -> "示例商店 浦东机场店 自提".contentEquals(((TextView) page.findViewById(R.id.shop_name)).getText())
                && row(commodities, "矿泉水 550ml") != null && row(commodities, "鲜牛奶 250ml") == null, 8000));
        // The chosen shop becomes the effective store, and the reload asks for store id 1004.
        assertEquals(1004, StoreShopSource.getInstance().getEffectiveStoreId());
        List<Map<String, String>> asked = StandIn.server().requests("getselfcommoditys.xbl");
        assertEquals("1004", asked.get(asked.size() - 1).get("storeid"));
    }

    @Test
    public void reopeningDropsWhatTheShopNoLongerSells() throws Exception {
        pickShop("示例商店 人民广场店");
        openPage();
        add(commodities, "鲜牛奶 250ml");
        row(categories, "饮品").performClick();
        add(commodities, "矿泉水 550ml");
        Screens.close(page);
        // merchId 5103 is the water at SH1001; it is set to status 20 while the page is closed and
        // restored to 10 in finally.
        StandIn.server().changeItem("SH1001", "merchId", 5103, "skuStatus", 20);
        try {
            openPage();
            // the kept cart is checked with the shop (validateCache): the milk stays, the water is offline now
            List<Map<String, String>> checks = StandIn.server().cartChecks();
            // The kept cart is checked with biztype 30, the same 30 that the pickup confirm URL
            // carries.
            assertEquals("30", checks.get(checks.size() - 1).get("biztype"));
            assertEquals("1", count());
            // Only the milk still counts, giving a count of 1 and a total of 5.90.
            assertEquals("合计: 5.90元", total());
            // the cart keeps the water, marked invalid: the cart page's data source lists it apart, unselected
            CartItemDataSource items = new CartItemDataSource();
            // partitionItems splits the shared cart into valid and invalid items, the two lists
            // the cart page shows.
            items.partitionItems();
            assertEquals(1, items.validItems.size());
            assertEquals(1, items.invalidItems.size());
            BaseItemWrap water = items.invalidItems.get(0);
            assertEquals("矿泉水 550ml", water.item.title);
            assertEquals(20, water.status);
            // The water keeps the server's status 20 and is unselected, so it adds nothing to the
            // total.
            assertFalse(water.selected);
            assertEquals(1, SelfTakeCart.getInstance().getOnlineCount());
            // The cart still holds both items: one online and one offline.
            assertEquals(1, SelfTakeCart.getInstance().getOfflineCount());
        } finally {
            StandIn.server().changeItem("SH1001", "merchId", 5103, "skuStatus", 10);
        }
    }
}

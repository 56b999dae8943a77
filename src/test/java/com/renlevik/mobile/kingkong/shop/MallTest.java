/*
 * Drives the online-order mall page against the ApiServer from StandIn: browsing categories,
 * adding commodities, the cart count and the two-price total, the cart drawer, a coupon rule,
 * barcode entry, checkout, the saved cart and the shop Wi-Fi check. Setup empties the NativeCart
 * and LocationShopSource singletons, clears the network, enters shop SH1001 and opens the mall,
 * waiting until its lists are filled; @After closes every screen. The count and total are read
 * straight from the page's views. Screens.pass or waitFor lets asynchronous loads and UI updates
 * finish before each assertion.
 */
package com.renlevik.mobile.kingkong.shop;

import static com.renlevik.mobile.kingkong.shop.ShopScreens.add;
import static com.renlevik.mobile.kingkong.shop.ShopScreens.enterShop;
import static com.renlevik.mobile.kingkong.shop.ShopScreens.row;
import static com.renlevik.mobile.kingkong.shop.ShopScreens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.renlevik.mobile.kingkong.R;
import com.renlevik.mobile.kingkong.Screens;
import com.renlevik.mobile.kingkong.ShadowScriptWebView;
import com.renlevik.mobile.kingkong.StandIn;
import com.renlevik.mobile.kingkong.StandInApplication;
import com.renlevik.mobile.kingkong.base.a.DataLoadAdapter;
import com.renlevik.mobile.kingkong.biz.businesslogic.cart.NativeCart;
import com.renlevik.mobile.kingkong.biz.KingKongWebActivity;
import com.renlevik.mobile.kingkong.biz.config.AppUrls;
import com.renlevik.mobile.kingkong.biz.view.activity.MallActivity;
import com.renlevik.mobile.kingkong.biz.view.dialog.dialogfragment.BarcodeDialogFragment;
import com.renlevik.mobile.kingkong.biz.shop.LocationShopSource;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class, shadows = ShadowScriptWebView.class)
public class MallTest {

    private Activity mall;
    private RecyclerView categories;
    private RecyclerView commodities;

    @Before
    public void enterShopAndOpenMall() throws Exception {
        // The cart and located-shop singletons keep their state between tests, so both are emptied
        // before the shop is entered.
        NativeCart.getInstance().clearAll();
        LocationShopSource.getInstance().clear();
        // The test starts with no Wi-Fi; the Wi-Fi tests set one themselves.
        ShopScreens.network(null);
        enterShop("SH1001");
        openMall();
    }

    private void openMall() throws Exception {
        mall = Screens.open("xbl://onlineshopping?type=1");
        categories = mall.findViewById(R.id.category_rv);
        commodities = mall.findViewById(R.id.commodity_rv);
        // The mall counts as ready once there are four category rows and the first category's milk
        // row, waited for up to 8 seconds.
        assertTrue(Screens.waitFor(() -> categories.getChildCount() == 4 && row(commodities, "鲜牛奶 250ml") != null, 8000));
    }

    @After
    public void closeAll() {
        Screens.closeAll();
    }

    private void chooseCategory(String name, String commodity) throws Exception {
        row(categories, name).performClick();
        // The category name is the failure message, so a timeout shows which category did not
        // load.
        assertTrue(name, Screens.waitFor(() -> row(commodities, commodity) != null, 5000));
    }

    private String count() {
        // The count view sits inside cart_view, so it is looked up there rather than across the
        // whole page.
        return ((TextView) mall.findViewById(R.id.cart_view).findViewById(R.id.count_tv)).getText().toString();
    }

    private String total() {
        // This one view shows the listed total followed by the struck-through total, so its text
        // is the two amounts run together.
        return ((TextView) mall.findViewById(R.id.text_price_lineone)).getText().toString();
    }

    @Test
    public void orderTabListsTheShopsCategoriesAndCommodities() {
        String shown = texts(mall.getWindow().getDecorView());
        for (String name : new String[]{"新品推荐", "饮品", "超值套餐", "快餐", "鲜牛奶 250ml", "全麦面包", "现磨咖啡", "示例商店 人民广场店"}) {
            assertTrue(name, shown.contains(name));
        }
    }

    @Test
    public void choosingACategoryLoadsIt() throws Exception {
        chooseCategory("饮品", "矿泉水 550ml");
        // The first recorded category request carries categoryid 2 for drinks, and the bread row
        // from the previous category is no longer listed.
        assertEquals("2", StandIn.server().requests("getordercategorycommoditys.xbl").get(0).get("categoryid"));
        assertTrue(row(commodities, "全麦面包") == null);
        chooseCategory("快餐", "香辣鸡腿堡");
    }

    @Test
    public void twoItemsAndAPackageShowCountAndTotalInCartAndDrawer() throws Exception {
        add(commodities, "鲜牛奶 250ml");
        chooseCategory("饮品", "矿泉水 550ml");
        add(commodities, "矿泉水 550ml");
        chooseCategory("超值套餐", "早餐套餐");
        add(commodities, "早餐套餐");
        // Gives the cart views time to update after the three adds.
        Screens.pass(500);
        assertEquals("3", count());
        // the listed 5.90 + 2.00 + 12.00 (the package's price), struck through: 6.50 + 2.00 + 16.40
        assertEquals("19.9024.90", total());
        mall.findViewById(R.id.cart_view).performClick();
        Screens.pass(500);
        RecyclerView drawer = mall.findViewById(R.id.goods_rv);
        assertEquals(android.view.View.VISIBLE, drawer.getVisibility());
        // There are three rows: each kind was added once, and the package is a single row.
        assertEquals(3, drawer.getAdapter().getItemCount());
        String rows = texts(drawer);
        // texts joins the row's text views with |, so the package row shows its contents, price,
        // struck price and a count of 1.
        assertTrue(rows, rows.contains("早餐套餐|鲜牛奶+全麦面包|12.00元|16.40|1|") && rows.contains("矿泉水 550ml") && rows.contains("鲜牛奶 250ml"));
        // "+" in the drawer adds one more of that row
        row(drawer, "矿泉水 550ml").findViewById(R.id.add_area_tv).performClick();
        Screens.pass(500);
        // One more water adds 2.00 to each total: 19.90 + 2.00 = 21.90 and 24.90 + 2.00 = 26.90.
        assertEquals("4", count());
        assertEquals("21.9026.90", total());
    }

    @Test
    public void couponFromTheShopsRulesChangesThePrice() throws Exception {
        for (int i = 0; i < 3; i++) {
            add(commodities, "鲜牛奶 250ml");
        }
        Screens.pass(300);
        // 3 x 5.90 listed, below the 20.00 of the "minus 5" rule: the script's hint shows
        assertEquals("17.7019.50", total());
        TextView hint = mall.findViewById(R.id.coupon_toast_view).findViewById(R.id.coupon_title_tv);
        // The 2.30 in the hint is the 20.00 threshold less the 17.70 listed total, and the struck
        // total is 3 x 6.50 = 19.50.
        assertEquals("再买2.30元可减5元5", hint.getText().toString());
        // With 4 x 5.90 = 23.60 the 20.00 threshold is passed: 23.60 - 5.00 = 18.60, while the
        // struck total 4 x 6.50 = 26.00 gets no discount.
        add(commodities, "鲜牛奶 250ml");
        Screens.pass(300);
        // 4 x 5.90 less the 5.00 coupon
        assertEquals("18.6026.00", total());
    }

    @Test
    public void barcodeTypedInTheDialogAddsThatCommodity() throws Exception {
        // code_scan_rl opens the scan entry, and text_inputbarcode on that entry then opens the
        // dialog for typing a code.
        mall.findViewById(R.id.code_scan_rl).performClick();
        Screens.pass(300);
        BarcodeDialogFragment dialog = openBarcodeDialog();
        ((EditText) dialog.getView().findViewById(R.id.edit_input)).setText("6901234567816");
        dialog.getView().findViewById(R.id.text_addtocart).performClick();
        // Adding goes through a server lookup, so the test waits for the count instead of reading
        // it at once.
        assertTrue(Screens.waitFor(() -> "1".equals(count()), 5000));
        assertEquals("矿泉水 550ml", NativeCart.getInstance().getAllItemWraps().get(0).item.title);
        List<Map<String, String>> asked = StandIn.server().requests("getcommodityinfo.xbl");
        // The last lookup request carries the typed code as commoditycode.
        assertEquals("6901234567816", asked.get(asked.size() - 1).get("commoditycode"));
    }

    @Test
    public void unknownBarcodeShowsNotFound() throws Exception {
        mall.findViewById(R.id.code_scan_rl).performClick();
        Screens.pass(300);
        BarcodeDialogFragment dialog = openBarcodeDialog();
        ((EditText) dialog.getView().findViewById(R.id.edit_input)).setText("1234567890128");
        dialog.getView().findViewById(R.id.text_addtocart).performClick();
        assertTrue(Screens.waitFor(() -> "没找到该商品，检查一下是否输错了".equals(Screens.toast()), 5000));
        // The dialog stays open for another try, and nothing is added.
        assertTrue(dialog.isAdded());
        assertEquals("0", count());
    }

    private BarcodeDialogFragment openBarcodeDialog() throws Exception {
        mall.findViewById(R.id.text_inputbarcode).performClick();
        Screens.pass(300);
        // The dialog is found among the support fragment manager's fragments; if none is found,
        // the test fails.
        for (android.support.v4.app.Fragment f : ((FragmentActivity) mall).getSupportFragmentManager().getFragments()) {
            if (f instanceof BarcodeDialogFragment) {
                return (BarcodeDialogFragment) f;
            }
        }
        throw new AssertionError("no barcode dialog");
    }

    @Test
    public void checkoutOpensOrderConfirmWithTheCart() throws Exception {
        add(commodities, "鲜牛奶 250ml");
        // The earlier started intent is taken here and discarded, so the next call returns what
        // the submit click starts.
        Screens.nextStarted();
        mall.findViewById(R.id.btn_submit).performClick();
        Intent web = Screens.nextStarted();
        // The order-confirm page opens in the app's web activity with the online-order flag and
        // shop 1001 in its query.
        assertEquals("xbl://web?url=" + AppUrls.ApiEndpoints.orderConfirmUrl + "?isonlineorder=11&shopid=1001", web.getDataString());
        assertEquals(KingKongWebActivity.class.getName(), Screens.resolve(web));
        Screens.close(mall);
        // After the mall closes, the cart handed to the web page sits in the jsbridge_storage
        // preferences; 5101 appears there for the milk, the only item added.
        String cartInfo = RuntimeEnvironment.getApplication().getSharedPreferences("jsbridge_storage", 0).getString("native:cartInfo", "");
        assertTrue(cartInfo, cartInfo.contains("5101"));
    }

    @Test
    public void leavingAndReopeningKeepsTheCart() throws Exception {
        add(commodities, "鲜牛奶 250ml");
        add(commodities, "鲜牛奶 250ml");
        Screens.close(mall);
        // Closing the mall writes the cart to its own preferences file, which reopening reads
        // back.
        String saved = RuntimeEnvironment.getApplication().getSharedPreferences("native_cache_spname_1.3.2", 0).getString("native_cache_1.3.2", "");
        assertTrue(saved, saved.contains("5101"));
        openMall();
        // Both units of milk are restored, and the check with the shop lists the kept id once,
        // [5101], for two units.
        assertEquals("2", count());
        // reopening checks the kept items with the shop
        assertEquals("[5101]", StandIn.server().cartChecks().get(StandIn.server().cartChecks().size() - 1).get("merchids"));
    }

    @Test
    public void leavingTheShopsWifiShowsTheNoWifiDialog() throws Exception {
        add(commodities, "鲜牛奶 250ml");
        // a Wi-Fi that is not one of the shop's access points
        ShopScreens.network("02:00:00:aa:bb:cc");
        // Submitting while on a foreign Wi-Fi brings up the no-Wi-Fi dialog instead of checkout.
        mall.findViewById(R.id.btn_submit).performClick();
        Screens.pass(300);
        assertTrue(ShopScreens.lastDialog(), ShopScreens.lastDialog().contains("您未连接到DemoStoreWIFI，请连接后购物"));
    }

    @Test
    public void wifiChangeChecksTheShopByItsAccessPoints() throws Exception {
        // the shop located by its Wi-Fi: the app asks the server which shop the access point belongs to
        ShopScreens.network("a4:56:02:11:22:33");
        // Clearing first means the located shop can come only from the answer to checkShopMac.
        LocationShopSource.getInstance().clear();
        ((MallActivity) mall).getDataSource().checkShopMac("a4:56:02:11:22:33", new DataLoadAdapter<Boolean>() { });
        // shopInfo stays null until the answer arrives, hence the null guard inside the wait.
        assertTrue(Screens.waitFor(() -> "ShopInfoModel_b_from_wifi".equals(LocationShopSource.getInstance().shopInfo == null ? null
                : LocationShopSource.getInstance().shopInfo.sourceType), 5000));
        // joining another Wi-Fi: Android reports the change, the page checks the new access point
        ShopScreens.network("02:00:00:aa:bb:cc");
        // Sending the connectivity broadcast by hand is how the page learns of the network change
        // in this test.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(Screens.waitFor(() -> ShopScreens.lastDialog().contains("您未连接到DemoStoreWIFI，请连接后购物"), 5000));
        // The last getshopinfo.xbl request names the newly joined access point in shopmac.
        assertEquals("02:00:00:aa:bb:cc", StandIn.server().requests("getshopinfo.xbl").get(StandIn.server().requests("getshopinfo.xbl").size() - 1).get("shopmac"));
    }
}

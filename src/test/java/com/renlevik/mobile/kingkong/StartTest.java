package com.renlevik.mobile.kingkong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocationClient;
import com.renlaria.jupiter.push.JupiterPushManager;
import com.renlaria.jupiter.toolbox.AppConfig2;
import com.renlevik.mobile.kingkong.base.service.AccountService;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.ShopDetailVO;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.ShopInfoModel;
import com.renlevik.mobile.kingkong.biz.shop.DefaultShopSource;
import com.renlevik.mobile.kingkong.biz.shop.LocationShopSource;
import com.renlevik.mobile.kingkong.biz.shop.ShopDetailSource;
import com.renlevik.mobile.kingkong.biz.shop.ShopManager;
import com.renlevik.mobile.kingkong.biz.shop.StoreShopSource;
import com.renlevik.mobile.kingkong.biz.view.activity.MainActivity;
import com.renlevik.mobile.kingkong.biz.view.activity.SplashActivity;
import com.renlevik.mobile.kingkong.biz.view.dialog.LocationChoiceDialog;
import com.renlevik.mobile.kingkong.biz.view.fragment.HomeFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import cn.jpush.android.api.JPushInterface;

/** The start: Application, Splash, Main with the home page and its blocks, the shop sources. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class StartTest {

    /**
     * Only the location test passes this set, so answerPermissions refuses both location prompts
     * there; every other test passes an empty set.
     */
    private static final Set<String> LOCATION = Screens.permissionNames("ACCESS_FINE_LOCATION,ACCESS_COARSE_LOCATION");

    @Before
    public void noShopYet() {
        // The shop sources are process-wide singletons; each test starts as a fresh install would.
        ShopManager.getInstance().clearAll();
        // The default shop is cleared on its own because clearAll leaves it in place, as the end
        // of the priority test shows.
        DefaultShopSource.getInstance().setShop(null);
        // The nearest shop the home page reports is kept here and still counts as an active shop,
        // so it has to go too.
        ShopDetailSource.getInstance().clear();
        // A fix left by an earlier test would otherwise give this test a location it never set.
        AMapLocationClient.clearTestLocation();
    }

    @After
    public void leaveTheApp() {
        Screens.closeAll();
        AccountService.instance().logout();
        AMapLocationClient.clearTestLocation();
        // Running the @Before reset again also drops any shop this test chose, so nothing chosen
        // here stays in the singletons.
        noShopYet();
    }

    @Test
    public void startOpensSplashThenHomeFilledFromTheStandIn() throws Exception {
        // The fix and the shop Wi-Fi below both use the values the helper names for shop 1001,
        // whose name the home page is then expected to show.
        AMapLocationClient.setTestLocation(Screens.SH1001_LAT, Screens.SH1001_LNG, "021");
        Screens.joinWifi(Screens.SHOP_WIFI_SSID, Screens.SH1001_WIFI_BSSID);
        MainActivity main = launchToHome(Collections.<String>emptySet());

        assertTrue(Screens.waitFor(() -> "示例商店 人民广场店".equals(Screens.text(main, R.id.tv_shopname)), 8000));
        // A product name and the coupon entry must both be visible; shows skips text under any
        // hidden ancestor, so text in a GONE block does not count.
        assertTrue(Screens.waitFor(() -> shows(main, "鲜牛奶 250ml") && shows(main, "我的优惠券"), 5000));
        assertTrue(shows(main, "3 张可用"));
        assertEquals(View.VISIBLE, block(main, R.id.banner_view).getVisibility());

        // The push registration id went to the stand-in, and the device uuid is the stand-in's.
        assertFalse(JPushInterface.getRegistrationID(main).isEmpty());
        String pushId = JupiterPushManager.getPushId();
        assertFalse(pushId.isEmpty());
        assertTrue(StandIn.server().pushIds().toString(), Screens.waitFor(
                () -> StandIn.server().pushIds().stream().anyMatch(m -> pushId.equals(m.get("pushId"))), 3000));
        // The uuid request must have been made, and the app key must now hold the uuid it
        // returned.
        assertFalse(StandIn.server().requests("getrealuuid.xbl").isEmpty());
        assertTrue(AppConfig2.getAppKey().startsWith("uuid-"));
        // The start can send more than one home request, so the last one is checked for the
        // current key in its ":uuid" field.
        List<Map<String, String>> pages = StandIn.server().requests("firstpage.xbl");
        assertEquals(AppConfig2.getAppKey(), pages.get(pages.size() - 1).get(":uuid"));
    }

    @Test
    public void locationDeniedHomeTakesTheNoLocationPath() throws Exception {
        // No fix: without the permission the location SDK has nothing to give.
        int before = StandIn.server().requests("firstpage.xbl").size();
        MainActivity main = launchToHome(LOCATION);

        assertEquals("定位权限被拒绝，请前往设置开启定位权限.", ShadowToast.getTextOfLatestToast());
        assertTrue(Screens.waitFor(() -> StandIn.server().requests("firstpage.xbl").size() > before, 5000));
        // The extra pass lets the home page apply its answer before its views are read.
        Screens.pass(500);
        Map<String, String> page = StandIn.server().requests("firstpage.xbl").get(before);
        // storeid "0" and latitude 0.0 show the request was built with neither a shop nor a fix.
        assertEquals("0", page.get("storeid"));
        assertEquals(0.0, Double.parseDouble(page.get("userlat")), 0.0);
        assertEquals("欢迎光临示例商店", Screens.text(main, R.id.tv_shopname));
        // With no shop, the welcome text fills the shop-name field and the product block stays
        // GONE.
        assertEquals(View.GONE, block(main, R.id.commodity_rv).getVisibility());
    }

    @Test
    public void blocksHideWithoutTheirDataAndShowWithIt() throws Exception {
        JSONObject data = StandIn.server().data();
        JSONObject home = data.getJSONObject("home");
        data.put("home", new JSONObject());
        MainActivity main;
        try {
            main = launchToHome(Collections.<String>emptySet());
            // The wait's result is not asserted: an empty answer only has to be requested, and
            // then a pass gives the page time to hide its blocks.
            Screens.waitFor(() -> StandIn.server().requests("firstpage.xbl").size() > 0, 5000);
            Screens.pass(1000);
        } finally {
            data.put("home", home);
        }
        assertEquals(View.GONE, main.findViewById(R.id.container_big_entry).getVisibility());
        // Empty: no shop, no media, no articles.
        int[] blocks = {R.id.re, R.id.commodity_rv, R.id.banner_view, R.id.head_line,
                R.id.operate_rv, R.id.rich_button_layout, R.id.rv_commodity};
        for (int id : blocks) {
            // The resource entry name is the assertion message, so a failure names the block that
            // stayed visible.
            assertEquals(main.getResources().getResourceEntryName(id), View.GONE, block(main, id).getVisibility());
        }

        // Signed-in blocks (order queue, pickup code, verify) are hidden for a signed-out user.
        for (int id : new int[]{R.id.take_meal_order_rv, R.id.order_self_rv, R.id.verify_tv}) {
            assertEquals(main.getResources().getResourceEntryName(id), View.GONE, block(main, id).getVisibility());
        }

        // Full: a shop near the fix and a signed-in user with orders (13800000001).
        AMapLocationClient.setTestLocation(Screens.SH1001_LAT, Screens.SH1001_LNG, "021");
        Screens.signIn("13800000001", "1234");
        Screens.pass(300);
        // The page is already open when the user signs in, so loadHomeData is called on the
        // fragment directly to fetch again with the new fix and account.
        home(main).loadHomeData();
        // The second text comes from the signed-in user's orders, so its appearance shows the
        // signed-in blocks were filled.
        assertTrue(Screens.waitFor(() -> shows(main, "鲜牛奶 250ml") && shows(main, "A012"), 5000));
        assertEquals(View.VISIBLE, main.findViewById(R.id.container_big_entry).getVisibility());
        for (int id : new int[]{R.id.re, R.id.commodity_rv, R.id.banner_view, R.id.head_line, R.id.operate_rv,
                R.id.rich_button_layout, R.id.rv_commodity, R.id.take_meal_order_rv, R.id.order_self_rv, R.id.verify_tv}) {
            assertEquals(main.getResources().getResourceEntryName(id), View.VISIBLE, block(main, id).getVisibility());
        }
        for (String text : new String[]{"我的优惠券", "为你推荐", "本周新品", "会员日", "新品", "1笔订单待自提", "到店自提"}) {
            assertTrue(text, shows(main, text));
        }
    }

    @Test
    public void homeClicksOpenTheirLinks() throws Exception {
        Screens.joinWifi(Screens.SHOP_WIFI_SSID, Screens.SH1001_WIFI_BSSID);
        MainActivity main = launchToHome(Collections.<String>emptySet());
        assertTrue(Screens.waitFor(() -> shows(main, "我的优惠券"), 8000));
        Screens.dropStarted(); // drops what the start itself opened

        ((View) Screens.findText(main.getWindow().getDecorView(), "我的优惠券").getParent()).performClick();
        assertEquals("xbl://web?url=" + StandIn.server().baseUrl() + "/app/marketing-center-h5/coupon-my.html",
                Screens.nextStarted().getData().toString());
        main.findViewById(R.id.text_my).performClick();
        assertEquals("xbl://mine", Screens.nextStarted().getData().toString());
        // The pay code needs a signed-in user: signed out, the login page opens first.
        main.findViewById(R.id.text_pay).performClick();
        assertEquals("xbl://login", Screens.nextStarted().getData().toString());
    }

    @Test
    public void cartWithoutAChosenShopAsksWhereToShop() throws Exception {
        AMapLocationClient.setTestLocation(Screens.SH1001_LAT, Screens.SH1001_LNG, "021");
        // Signing in by token skips the login page, so the cart tap below is not sent to login.
        Screens.signedIn("tk-13800000002");
        MainActivity main = launchToHome(Collections.<String>emptySet());
        assertTrue(Screens.waitFor(() -> shows(main, "鲜牛奶 250ml"), 8000));
        Screens.dropStarted(); // drops what the start itself opened

        // One item into the cart from the home page, then the cart button.
        View item = (View) Screens.findText(main.getWindow().getDecorView(), "鲜牛奶 250ml").getParent();
        // The add button is looked up inside the product's own row, so the click lands on that
        // item and not on another row's button.
        item.findViewById(R.id.add_img).performClick();
        Screens.pass(300);
        main.findViewById(R.id.text_cart).performClick();
        // Both conditions must hold: the latest dialog has to be a LocationChoiceDialog and still
        // be showing.
        assertTrue(Screens.waitFor(() -> ShadowDialog.getLatestDialog() instanceof LocationChoiceDialog
                && ShadowDialog.getLatestDialog().isShowing(), 5000));
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        TextView shop = Screens.findText(dialog, "我在示例商店 人民广场店");
        assertNotNull(shop);
        ((View) shop.getParent().getParent()).performClick();
        Screens.pass(300);
        // The same dialog must be dismissed once its shop row has been tapped.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The shop chosen in the dialog becomes the located shop, and its in-store shopping opens.
        assertEquals(1001, ShopManager.getInstance().getActiveShopId());
        assertEquals("xbl://onlineshopping?type=2", Screens.nextStarted().getData().toString());
    }

    @Test
    public void adDownloadedAtOneStartShowsAtTheNextAndItsTapOpensItsLink() throws Exception {
        // The first start downloads the ad; the next start shows it from the local file.
        launchToHome(Collections.<String>emptySet());
        assertTrue(Screens.waitFor(() -> StandIn.server().downloads().contains("/media/splash-1.png"), 5000));
        Screens.pass(500);
        Screens.dropStarted(); // drops what the first start opened

        Application app = RuntimeEnvironment.getApplication();
        SplashActivity splash = (SplashActivity) Screens.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // Advancing the main looper by one second lets the splash run its delayed steps before the
        // ad image is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue("no ad shown", Screens.waitStill(() -> splash.adImage.getDrawable() != null, 5000));
        splash.adImage.performClick();
        // The ad tap starts an intent that is opened in turn; that page then starts the web link
        // whose url parameter is compared.
        Screens.open(Screens.nextStarted());
        assertEquals(StandIn.server().baseUrl() + "/app/app-store-h5/activity.html",
                Screens.nextStarted().getData().getQueryParameter("url"));
    }

    @Test
    public void shopManagerTakesTheFirstNonEmptySourceByPriority() {
        ShopManager shops = ShopManager.getInstance();
        assertTrue(shops.isEmpty());
        assertNull(shops.getActiveShop());

        // The nearest shop the home page reports counts as no chosen shop (priority 0).
        ShopDetailVO nearest = detail(1001);
        ShopDetailSource.getInstance().setShop(nearest);
        // isEmpty stays true even though getActiveShop returns the nearest shop, so emptiness
        // means no source above priority 0 holds a shop.
        assertTrue(shops.isEmpty());
        assertSame(nearest, shops.getActiveShop());

        DefaultShopSource.getInstance().setShop(detail(1002));
        // Among sources that hold a shop, the lowest non-zero priority wins: default 40, store 30,
        // located 20, so each update here takes over from the one before.
        assertEquals(40, shops.getPriority());
        StoreShopSource.getInstance().updateShop(detail(1003));
        assertEquals(30, shops.getPriority());
        assertEquals(1003, shops.getActiveShopId());

        LocationShopSource located = LocationShopSource.getInstance();
        // In the updates below, the one with status 20 is refused. Of the two with status 10, the
        // BLE one leaves the Wi-Fi shop in place and the scanned-code one replaces it.
        located.updateShop(info(1001, "ShopInfoModel_b_from_wifi", 10));
        assertEquals(20, shops.getPriority());
        assertEquals(1001, shops.getActiveShopId());
        // A closed shop is refused; BLE does not replace Wi-Fi, a scanned code does.
        located.updateShop(info(1002, "ShopInfoModel_a_from_scan_code", 20));
        located.updateShop(info(1002, "ShopInfoModel_d_from_ble", 10));
        assertEquals(1001, shops.getActiveShopId());
        located.updateShop(info(1002, "ShopInfoModel_a_from_scan_code", 10));
        assertEquals(1002, shops.getActiveShopId());

        // Clearing keeps the default shop.
        shops.clearAll();
        // Priority returns to 40, showing that the store and located shops are gone and default
        // shop 1002 is active again.
        assertEquals(40, shops.getPriority());
        assertEquals(1002, shops.getActiveShopId());
    }

    // ---------------------------------------------------------------- helpers

    /** Boots the launcher, answers the prompts (denying the given permissions) and opens home. */
    private static MainActivity launchToHome(Set<String> denied) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity splash = Screens.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        assertTrue(splash instanceof SplashActivity);
        // The splash gets 5000 ms to answer its prompts and start something, and what it starts
        // must be the home link.
        Intent next = answerUntilStarted(splash, denied, 5000);
        assertNotNull("splash opened nothing", next);
        assertEquals("xbl://home", next.getData().toString());
        MainActivity main = (MainActivity) Screens.open(next);
        // The intent this returns is ignored; the call only answers any permission prompts the
        // home page raises within 1500 ms.
        answerUntilStarted(main, denied, 1500);
        return main;
    }

    /**
     * Polls the started intents: permission requests are answered with the denied set and passed
     * over, and the first other intent is kept and returned. The result is null if nothing else
     * starts before the bound runs out.
     */
    private static Intent answerUntilStarted(Activity activity, Set<String> denied, long millis) throws Exception {
        // A one-element array, because the lambda may only capture an effectively final variable
        // but still has to write the result.
        Intent[] started = new Intent[1];
        Screens.waitFor(() -> {
            Intent next = Screens.nextStarted();
            if (Screens.isPermissionRequest(next)) {
                Screens.answerPermissions(activity, denied);
            } else if (next != null) {
                started[0] = next;
            }
            return started[0] != null;
        }, millis);
        return started[0];
    }

    private static HomeFragment home(MainActivity main) {
        // The cast holds only while the home fragment is the first fragment the support manager
        // lists.
        return (HomeFragment) main.getSupportFragmentManager().getFragments().get(0);
    }

    /** The block view (a child of the block container) holding the view with this id. */
    private static View block(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(activity.getResources().getResourceEntryName(id), view);
        // The climb stops at the child of the block container, so the visibility check covers the
        // whole block. A view outside the container would climb past the top of the tree and fail
        // the cast.
        while (((View) view.getParent()).getId() != R.id.block_container) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** Whether a shown TextView (no GONE ancestor) carries this text. */
    private static boolean shows(Activity activity, String text) {
        return shows(activity.getWindow().getDecorView(), text);
    }

    private static boolean shows(View view, String text) {
        // A non-visible view ends the search for its whole subtree, so text under a GONE or
        // INVISIBLE ancestor never matches.
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        // The whole text must match exactly, so a label that only contains the wanted text does
        // not count.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static ShopDetailVO detail(int storeId) {
        // Only the store id is set; the other fields keep their defaults.
        ShopDetailVO shop = new ShopDetailVO();
        shop.storeId = storeId;
        return shop;
    }

    private static ShopInfoModel info(int shopId, String sourceType, int status) {
        // Builds a located shop with the given id, source type and status, the three values the
        // priority test varies.
        ShopInfoModel shop = new ShopInfoModel();
        shop.shopid = shopId;
        shop.sourceType = sourceType;
        shop.status = status;
        return shop;
    }
}

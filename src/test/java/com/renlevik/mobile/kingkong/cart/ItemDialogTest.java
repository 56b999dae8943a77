/*
 * Drives each kind of commodity dialog inside a Robolectric activity and checks what reaches
 * NativeCart. setUp takes the cart, loads the shop's items through ShopItems and builds a Shelf
 * over a fresh FragmentActivity. Each test then either clicks through the online-shopping screen
 * or hands an item to Shelf.click or Shelf.showDetail, finds the shown dialog, taps views by their
 * text and submits. The assertions check the wrap type, the chosen sku or features, and the
 * original and actual totals. Several tests remove the added line again with changeItemCount(wrap,
 * -1, null) and expect an empty cart.
 */
package com.renlevik.mobile.kingkong.cart;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renlevik.mobile.kingkong.R;
import com.renlevik.mobile.kingkong.Screens;
import com.renlevik.mobile.kingkong.StandIn;
import com.renlevik.mobile.kingkong.StandInApplication;
import com.renlevik.mobile.kingkong.biz.businesslogic.cart.NativeCart;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item.BaseItem;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item.SelfSelectionItem;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.itemwrap.FastFoodItemWrap;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.itemwrap.MultipleItemWrap;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.itemwrap.SelfSelectionItemWrap;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.itemwrap.SingleItemWrap;
import com.renlevik.mobile.kingkong.biz.view.dialog.MultipleSkuDialog;
import com.renlevik.mobile.kingkong.biz.view.dialog.PackageDialog2;
import com.renlevik.mobile.kingkong.biz.view.dialog.SkuDialog;
import com.renlevik.mobile.kingkong.biz.view.dialog.dialogfragment.CommodityDetailDialogFragment;
import com.renlevik.mobile.kingkong.biz.view.dialog.dialogfragment.FastFoodDialogFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;

/**
 * Each kind of item of shop SH1001, fetched by the app's own data sources from the stand-in, opens
 * its dialog the way the in-store screen opens it; the choice made there goes into the cart.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class ItemDialogTest {

    private ShopItems shop;
    private Shelf shelf;
    private NativeCart cart;

    @Before
    public void setUp() throws Exception {
        // Shelf and the dialogs also reach the cart through getInstance, so the assertions read
        // the same instance they add to.
        cart = NativeCart.getInstance();
        shop = ShopItems.load();
        // setup() takes the activity through create, start and resume, so dialogs and fragment
        // transactions have a live window to attach to.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        shelf = new Shelf(activity, shop);
    }

    @After
    public void tearDown() {
        // Runs after every test, whichever way it ended; some tests change loaded items in place,
        // such as clearing originalPrice or the coupon's sale computation.
        ShopItems.forget();
    }

    /**
     * Lets pending work run through Screens.pass(100), then returns the most recently shown
     * dialog, failing if there was none or if it has already closed.
     */
    private Dialog latestDialog() throws Exception {
        Screens.pass(100);
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull(d);
        assertTrue(d.isShowing());
        return d;
    }

    /** Clicks the view showing text in the dialog (or the row holding it), failing if there is none. */
    private static void tap(Dialog d, String text) {
        View v = Screens.findText(d.getWindow().getDecorView(), text);
        assertNotNull("no view shows " + text, v);
        // Option labels can be plain text views inside a clickable row, so the walk climbs to the
        // nearest ancestor with a click listener; it stops at the root, and performClick then
        // returns false and fails the assertion if nothing handles the click.
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        assertTrue(text, v.performClick());
    }

    /**
     * Prices are built from strings so their scale matches the cart's totals, because
     * BigDecimal.equals compares scale: 9.90 does not equal 9.9.
     */
    private static BigDecimal money(String s) {
        return new BigDecimal(s);
    }

    @Test
    public void mallListAddButtonOpensTheFlavourDialogAndFillsTheCart() throws Exception {
        // The list on this screen loads asynchronously after order_meal_rl is clicked, hence the
        // wait of up to 10000 for the item's text to appear.
        Activity mall = Screens.open("xbl://onlineshopping");
        mall.findViewById(R.id.order_meal_rl).performClick();
        View root = mall.getWindow().getDecorView();
        assertTrue(Screens.waitFor(() -> Screens.findText(root, "全麦面包") != null, 10000));
        View row = Screens.findText(root, "全麦面包");
        // Walks up from the item's name to the row view that contains an amount_btn, whose add
        // area opens the dialog.
        while (row.findViewById(R.id.amount_btn) == null) {
            row = (View) row.getParent();
        }
        View add = row.findViewById(R.id.amount_btn).findViewById(R.id.add_area_tv);
        add.performClick();
        Dialog d = latestDialog();
        assertTrue(d instanceof MultipleSkuDialog);
        tap(d, "芝麻");
        d.findViewById(R.id.btn_submit).performClick();

        assertFalse(d.isShowing());
        // One line at 9.90; the wrap keeps the chosen feature as a one-entry map, and the badge on
        // cart_view shows the same count.
        assertEquals(1, cart.getOnlineCount());
        assertEquals(money("9.90"), cart.getOriginalTotalPrice());
        SingleItemWrap sesame = (SingleItemWrap) cart.getAllItemWraps().get(0);
        assertEquals(Collections.singletonMap("口味", "芝麻"), sesame.featureSelected);
        TextView badge = (TextView) mall.findViewById(R.id.cart_view).findViewById(R.id.count_tv);
        assertEquals("1", badge.getText().toString());

        // the other flavour is another cart line; removing one brings the cart back
        add.performClick();
        // Submitting without tapping a flavour makes a separate wrap rather than raising the first
        // one's count, so the total is 9.90 + 9.90 = 19.80.
        latestDialog().findViewById(R.id.btn_submit).performClick();
        assertEquals(2, cart.getAllItemWraps().size());
        assertEquals(money("19.80"), cart.getOriginalTotalPrice());
        mall.findViewById(R.id.cart_view).performClick();
        ViewGroup cartList = (ViewGroup) mall.findViewById(R.id.goods_rv);
        // The cart list fills asynchronously once cart_view is clicked; two children match the two
        // wraps.
        assertTrue(Screens.waitFor(() -> cartList.getChildCount() == 2, 5000));
        // the newest line comes first
        cartList.getChildAt(0).findViewById(R.id.amount_btn).findViewById(R.id.del_area_tv).performClick();
        // Deleting the first row removes the newer wrap, leaving only the sesame wrap and the
        // badge back at 1.
        assertEquals(1, cart.getOnlineCount());
        assertEquals(Arrays.asList(sesame), cart.getAllItemWraps());
        assertEquals("1", badge.getText().toString());
    }

    @Test
    public void flavourDialogOfAnItemWithoutOriginalPriceShowsNoSaving() throws Exception {
        BaseItem bread = shop.get(10, 102);
        // With originalPrice emptied the dialog must still open; the coupon-price line is GONE
        // while the subtotal text still shows 8.80.
        bread.originalPrice = "";
        shelf.click(bread);
        Dialog d = latestDialog();
        assertTrue(d instanceof MultipleSkuDialog);
        assertEquals(View.GONE, d.findViewById(R.id.text_couponprice_bottom).getVisibility());
        assertNotNull(Screens.findText(d.getWindow().getDecorView(), "小计： 8.80元"));
    }

    @Test
    public void multiSpecItemAddsTheChosenSizeAndTemperature() throws Exception {
        shelf.click(shop.get(20, 201));
        Dialog d = latestDialog();
        assertTrue(d instanceof SkuDialog);
        // One size tap and one temperature tap together pick sku 2012, which is priced at 21.00
        // original and 18.00 actual.
        tap(d, "咖啡大杯");
        tap(d, "冰");
        d.findViewById(R.id.btn_submit).performClick();

        assertEquals(1, cart.getOnlineCount());
        MultipleItemWrap wrap = (MultipleItemWrap) cart.getAllItemWraps().get(0);
        assertEquals(2012, wrap.selectedSku.skuModel.skuId);
        assertEquals("冰", wrap.featureSelected.get("温度"));
        assertEquals(money("21.00"), cart.getOriginalTotalPrice());
        assertEquals(money("18.00"), wrap.getActualPrice());
        // A count change of -1 on the only line removes it, leaving the cart empty.
        cart.changeItemCount(wrap, -1, null);
        assertTrue(cart.isEmpty());
    }

    @Test
    public void backClosesTheSizeDialogAndTellsTheScreenOnce() throws Exception {
        shelf.click(shop.get(20, 201));
        Dialog d = latestDialog();
        // Back goes through the dialog's dismiss path; Shelf increments dismissed on each
        // onDismiss, and exactly one call is expected.
        d.onBackPressed();
        assertFalse(d.isShowing());
        assertEquals(1, shelf.dismissed);
    }

    @Test
    public void selfSelectionPackageAddsTheTwoPickedSkusAtThePackagePrice() throws Exception {
        shelf.click(shop.get(40, 401));
        Dialog d = latestDialog();
        assertTrue(d instanceof PackageDialog2);
        View submit = d.findViewById(R.id.btn_submit);
        // Submit stays disabled until the package's two picks are made; it is still disabled after
        // the first.
        assertFalse(submit.isEnabled());
        tapAdd(d, "鲜牛奶 250ml");
        assertFalse(submit.isEnabled());
        tapAdd(d, "可乐(中杯)");
        assertTrue(submit.isEnabled());
        // two is the package's limit: the third sku can no longer be added
        assertFalse(addArea(d, "矿泉水 550ml").isEnabled());
        submit.performClick();

        assertEquals(1, cart.getOnlineCount());
        SelfSelectionItemWrap wrap = (SelfSelectionItemWrap) cart.getAllItemWraps().get(0);
        assertEquals(2, wrap.selectedSkus.size());
        // The two picked skus add up to 12.50 original, while the package price brings the actual
        // total to 10.00.
        assertEquals(money("12.50"), cart.getOriginalTotalPrice());
        assertEquals(money("10.00"), cart.getActualTotalPrice());
        cart.changeItemCount(wrap, -1, null);
        assertTrue(cart.isEmpty());
    }

    @Test
    public void selfSelectionPackageWhoseCouponLacksItsPriceCanStillBeCompleted() throws Exception {
        SelfSelectionItem pack = (SelfSelectionItem) shop.get(40, 401);
        // Nulling the coupon's sale computation must not block the picks or submit; only the
        // coupon-price line is hidden.
        pack.huiCouponDetailVO.huiBaseCompute.huiSaleCompute = null;
        shelf.click(pack);
        Dialog d = latestDialog();
        tapAdd(d, "鲜牛奶 250ml");
        tapAdd(d, "可乐(中杯)");
        assertTrue(d.findViewById(R.id.btn_submit).isEnabled());
        assertEquals(View.GONE, d.findViewById(R.id.text_couponprice_bottom).getVisibility());
    }

    /** The add area of the AmountButton in the package row that shows name. */
    private static View addArea(Dialog d, String name) {
        // Finds the package row by the sku's shown name, then climbs to the view holding its
        // amount_btn.
        View row = Screens.findText(d.getWindow().getDecorView(), name);
        assertNotNull(name, row);
        while (row.findViewById(R.id.amount_btn) == null) {
            row = (View) row.getParent();
        }
        return row.findViewById(R.id.amount_btn).findViewById(R.id.add_area_tv);
    }

    private static void tapAdd(Dialog d, String name) throws Exception {
        assertTrue(addArea(d, name).performClick());
        // Lets the AmountButton's change reach the dialog before the next check of submit's
        // enabled state.
        Screens.pass(100);
    }

    @Test
    public void fastFoodComboNeedsEveryGroupAndAddsTheComboPrice() throws Exception {
        shelf.click(shop.get(50, 501));
        // The fast-food dialog is a DialogFragment shown through a transaction, so this pass lets
        // it attach before Shelf's reference to it is read.
        Screens.pass(200);
        FastFoodDialogFragment f = shelf.fastFoodDialog;
        Dialog d = f.getDialog();
        assertTrue(d.isShowing());
        TextView submit = (TextView) d.findViewById(R.id.text_submit);
        // The submit text reports how many choices are still missing; it drops by one per pick,
        // and only after the last one does submit switch to the add text and become enabled.
        assertEquals("还差2件", submit.getText().toString());
        tap(d, "薯条(中)");
        Screens.pass(100);
        assertEquals("还差1件", submit.getText().toString());
        assertFalse(submit.isEnabled());
        tap(d, "矿泉水 550ml");
        Screens.pass(100);
        assertEquals("加入购物车", submit.getText().toString());
        assertTrue(submit.isEnabled());
        submit.performClick();

        assertEquals(1, cart.getOnlineCount());
        FastFoodItemWrap wrap = (FastFoodItemWrap) cart.getAllItemWraps().get(0);
        assertEquals(3, wrap.fastFoodGroups.size());
        // The combo is priced at 25.00 original and 22.00 actual.
        assertEquals(money("25.00"), cart.getOriginalTotalPrice());
        assertEquals(money("22.00"), cart.getActualTotalPrice());
        cart.changeItemCount(wrap, -1, null);
        assertTrue(cart.isEmpty());
    }

    @Test
    public void detailDialogShowsTheServersDetailAndAddsThePackage() throws Exception {
        CommodityDetailDialogFragment f = shelf.showDetail(shop.get(30, 301));
        // The fragment fetches the item's detail itself, so the wait is for the description to be
        // filled in, up to 10000.
        assertTrue(Screens.waitFor(() -> f.descriptionText != null && f.descriptionText.getText().length() > 0, 10000));
        assertEquals("每日早上现配的牛奶面包组合", f.descriptionText.getText().toString());
        assertEquals("250ml+90g", f.weightText.getText().toString());
        assertEquals("早餐套餐", f.titleText.getText().toString());
        // Exactly one getcommoditydetail.xbl request for item 301 was recorded, so showing the
        // detail fetched it once.
        assertEquals(1, StandIn.server().requests("getcommoditydetail.xbl").stream().filter(r -> "301".equals(r.get("itemid"))).count());
        // The add button calls back Shelf.onItemClick, which adds the package at 16.40 original
        // and 12.00 actual.
        f.bottomAddToCartButton.performClick();

        assertEquals(1, cart.getOnlineCount());
        assertEquals(money("16.40"), cart.getOriginalTotalPrice());
        assertEquals(money("12.00"), cart.getAllItemWraps().get(0).getActualPrice());
    }

    @Test
    public void soldOutItemCannotBeAdded() throws Exception {
        CommodityDetailDialogFragment f = shelf.showDetail(shop.get(10, 107));
        assertTrue(Screens.waitFor(() -> f.titleText != null && f.titleText.getText().length() > 0, 10000));
        // After the title loads, Screens.pass(300) gives the offline hint time to show; then
        // neither add button may change the cart.
        Screens.pass(300);
        assertEquals(View.VISIBLE, f.offlineHintView.getVisibility());
        f.bottomAddToCartButton.performClick();
        f.topAddToCartButton.performClick();
        assertTrue(cart.isEmpty());
    }
}

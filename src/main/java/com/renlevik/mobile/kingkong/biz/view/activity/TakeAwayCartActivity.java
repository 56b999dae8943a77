/*
 * Shows the takeaway cart as two lists, valid items that can be selected and checked out and
 * invalid items that can only be cleared, with the totals, a select-all toggle and a checkout
 * button. The page registers as an observer of the SelfTakeCart singleton, and cart notifications
 * reach onChanged. onChanged refills the data source's lists, redraws every view and, when a
 * coupon engine exists and the shop is online, passes the cart's coupon JSON to the script. The
 * script's answer writes the cart discount and redraws again. initPage must bind views and build
 * adapters before the first onChanged, and onDestroy unregisters the page and releases the engine.
 */
package com.renlevik.mobile.kingkong.biz.view.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.renlaria.jupiter.statistics.EventParams;
import com.renlaria.jupiter.statistics.ElementEventType;
import com.renlaria.jupiter.statistics.GAHelper;
import com.renlaria.jupiter.toolbox.AppConfig2;
import com.renlaria.jupiter.toolbox.AppInfo;
import com.renlaria.jupiter.toolbox.ToastUtil;
import com.renlaria.jupiter.toolbox.b.JsCallback;
import com.renlaria.jupiter.toolbox.b.JsEngine;
import com.renlaria.jupiter.toolbox.dialog.DialogUtils;
import com.renlevik.mobile.kingkong.R;
import com.renlevik.mobile.kingkong.base.JupiterBaseActivity;
import com.renlevik.mobile.kingkong.biz.businesslogic.cart.SelfTakeCart;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item.BaseItem;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.itemwrap.BaseItemWrap;
import com.renlevik.mobile.kingkong.biz.config.AppUrls;
import com.renlevik.mobile.kingkong.biz.datasource.CartItemDataSource;
import com.renlevik.mobile.kingkong.biz.datasource.cart.listener.CartListener;
import com.renlevik.mobile.kingkong.biz.datasource.entity.presenter.H5CouponResultModel;
import com.renlevik.mobile.kingkong.biz.shop.StoreShopSource;
import com.renlevik.mobile.kingkong.biz.view.adapter.CartOffLineAdapter;
import com.renlevik.mobile.kingkong.biz.view.adapter.CartOnLineAdapter;

/**
 * 购物车页
 */
public class TakeAwayCartActivity extends JupiterBaseActivity<CartItemDataSource> implements View.OnClickListener, CartListener {

    /**
     * Kept as a field because refreshViews hides or shows it together with the invalid-items title
     * and the clear row.
     */
    private RecyclerView offlineRecycler;
    private LinearLayout discountLayout;
    private RelativeLayout clearInvalidLayout;
    private RelativeLayout emptyLayout;
    private CartOnLineAdapter onlineAdapter;
    private CartOffLineAdapter offlineAdapter;
    private TextView totalPriceText, submitButton;
    private TextView offlineTitle;
    private ImageView allSelectImage;
    private TextView originalPriceText;

    /**
     * Stays null when the cart has no discountJs, so every later use checks for null first.
     */
    private JsEngine couponRequest;
    private RelativeLayout menuLayout;

    @Override
    protected CartItemDataSource createPresenter() {
        return new CartItemDataSource();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_cart;
    }

    @Override
    public String getPageName() {
        return "carttakeout";
    }

    /**
     * Views and adapters must exist before the onChanged call at the end, which draws the first
     * state.
     */
    @Override
    protected void initPage() {
        super.initPage();

        getTitleBar().setTitle("");

        allSelectImage = (ImageView) findViewById(R.id.all_img);
        allSelectImage.setOnClickListener(this);
        offlineTitle = (TextView) findViewById(R.id.offline_title_tv);
        totalPriceText = (TextView) findViewById(R.id.total_price);
        submitButton = (TextView) findViewById(R.id.btn_submit);
        emptyLayout = (RelativeLayout) findViewById(R.id.empty_rl);
        submitButton.setOnClickListener(this);
        menuLayout = (RelativeLayout) findViewById(R.id.menu_rl);
        clearInvalidLayout = (RelativeLayout) findViewById(R.id.clear_invalid_rl);
        discountLayout = (LinearLayout) findViewById(R.id.discount_ll);
        originalPriceText = (TextView) findViewById(R.id.original_price_tv);
        // The strike-through flag is ORed in so the paint flags already set on the view are kept.
        originalPriceText.setPaintFlags(originalPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        findViewById(R.id.clear_invalid_tv).setOnClickListener(this);

        initLists();

        // the shop's status decides what the cart starts with: all selected while it is open
        SelfTakeCart.getInstance().applyDefaultSelection();
        // The observer is added only after the default selection is applied, so this page shows
        // that selection through the explicit onChanged call below.
        SelfTakeCart.getInstance().addObserver(this);

        // The engine is created before onChanged so the first onChanged can already evaluate the
        // coupon script.
        requestCoupons();
        onChanged();
    }

    private void initLists() {
        RecyclerView onlineRecycler = (RecyclerView) findViewById(R.id.online_rv);
        onlineRecycler.setLayoutManager(new LinearLayoutManager(this));
        offlineRecycler = (RecyclerView) findViewById(R.id.offline_rv);
        offlineRecycler.setLayoutManager(new LinearLayoutManager(this));

        // The adapters show the data source's lists, which partitionItems refills in place; their
        // +/- buttons change the cart themselves.
        onlineAdapter = new CartOnLineAdapter(this, R.layout.item_cart_online, presenter.validItems);
        // Tapping a row toggles its selection in the cart, then logs it keyed by spuid for
        // multiple-type items and by skuid otherwise.
        onlineAdapter.setListener(new CartOnLineAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseItemWrap model, int position) {
                SelfTakeCart.getInstance().toggleSelected(model);

                EventParams params = new EventParams();
                params.put(model.item.getItemType() == BaseItem.ITEMTYPE.MULTIPLE_TYPE ? "spuid" : "skuid", model.item.id);
                // Read after the toggle, so checked is 1 when the row is now selected.
                if (model.selected) {
                    params.put("checked", 1);
                } else {
                    params.put("checked", 0);
                }

                GAHelper.trackEvent("cart_select", params, ElementEventType.CLICK);
            }
        });
        onlineRecycler.setAdapter(onlineAdapter);

        offlineAdapter = new CartOffLineAdapter(this, R.layout.item_cart_offline, presenter.invalidItems);
        offlineRecycler.setAdapter(offlineAdapter);
    }

    /**
     * The coupon engine of the self-pickup page: the shop's discountJs, run through sale.getCoupons.
     * Without a script there is no engine and the cart keeps its discount.
     */
    private void requestCoupons() {
        // The null check means the engine is built at most once per page; it is not built at all
        // without a script.
        if (couponRequest == null && !TextUtils.isEmpty(SelfTakeCart.getInstance().discountJs)) {
            couponRequest = new JsEngine();
            couponRequest.init(this, new JsCallback() {
                @Override
                public void onSuccess(String response) {
                    // Calls refreshViews rather than onChanged, because onChanged would evaluate
                    // the script again.
                    H5CouponResultModel json = JSON.parseObject(response, H5CouponResultModel.class);
                    SelfTakeCart.getInstance().discount = json.discountPrice;
                    refreshViews();
                }

                @Override
                public void onFailure() {
                    // A failure leaves the cart discount unchanged and is only surfaced as a toast
                    // in debuggable builds.
                    if (AppInfo.isDebuggable(AppConfig2.getAppContext()))
                        ToastUtil.showLongNew("h5 function time out");
                }
            }, SelfTakeCart.getInstance().discountJs, "sale.getCoupons");
        }
    }

    private void refreshPrices() {
        SelfTakeCart cart = SelfTakeCart.getInstance();
        // compareTo decides whether a discount applies; for example, actual 18 against original 20
        // shows the discount row with 18 and a struck 20.
        if (cart.getActualTotalPrice().compareTo(cart.getOriginalTotalPrice()) == 0) {
            hideViews(discountLayout);
            totalPriceText.setText("" + cart.getOriginalTotalPrice() + "");
        } else {
            showViews(discountLayout);
            totalPriceText.setText("" + cart.getActualTotalPrice() + "");
            originalPriceText.setText("" + cart.getOriginalTotalPrice());
        }
    }

    private void refreshViews() {
        // The adapters hold the same list objects, so the lists are refilled first and the notify
        // calls then redraw them.
        presenter.partitionItems();
        onlineAdapter.notifyDataSetChanged();
        offlineAdapter.notifyDataSetChanged();

        refreshPrices();

        // The button is only dimmed and stays clickable; onClick runs its own checks.
        if (!SelfTakeCart.getInstance().isCheckoutEnabled())
            submitButton.setAlpha(0.6f);
        else
            submitButton.setAlpha(1.0f);

        if (SelfTakeCart.getInstance().isAllSelected())
            allSelectImage.setImageResource(R.mipmap.ic_cart_select);
        else
            allSelectImage.setImageResource(R.mipmap.ic_cart_disselect);

        if (presenter.invalidItems.size() == 0)
            hideViews(offlineTitle, clearInvalidLayout, offlineRecycler);
        else
            showViews(offlineTitle, clearInvalidLayout, offlineRecycler);

        if (presenter.validItems.size() == 0) {
            hideViews(menuLayout);
        } else {
            showViews(menuLayout);
        }

        // With no items at all the base page's empty view is shown once, and the emptyView check
        // avoids rebuilding it. With only invalid items, the in-page empty layout sits above the
        // invalid list.
        if (presenter.validItems.size() == 0 && presenter.invalidItems.size() == 0) {
            if (emptyView == null)
                showEmptyViewWithButton("朋友，购物车没有东西哦~", "", null);
        } else {
            if (presenter.validItems.size() == 0) {
                showViews(emptyLayout);
            } else {
                hideViews(emptyLayout);
            }
            hideEmptyView();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the deselect path changes status to 0, so the logged value is the new select-all
        // state.
        int status = 1;
        switch (v.getId()) {
            case R.id.all_img:
                if (SelfTakeCart.getInstance().isAllSelected()) {
                    SelfTakeCart.getInstance().deselectAll();
                    status = 0;
                } else {
                    SelfTakeCart.getInstance().selectAll();
                }

                GAHelper.trackEvent("cart_allselect", new EventParams().put("checked", status), ElementEventType.CLICK);
                break;
            case R.id.btn_submit:
                GAHelper.trackEvent("confirmbooking", ElementEventType.CLICK);

                // Checkout needs an online shop and at least one selected item; each failed check
                // shows a toast and returns without submitting.
                if (!StoreShopSource.getInstance().isOnline()) {
                    ToastUtil.showShortNew(presenter.getShopStatusDesc());
                    return;
                }
                if (!SelfTakeCart.getInstance().hasAnySelected()) {
                    ToastUtil.showShortNew("");
                    return;
                }
                submitOrder();
                break;

            case R.id.clear_invalid_tv:
                // Removal happens only from the dialog's confirm callback, while the event below
                // is logged as soon as the dialog is shown.
                DialogUtils.createConfirmDialog(this, "", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SelfTakeCart.getInstance().removeOfflineWraps();
                    }
                }).show();
                GAHelper.trackEvent("cart_empty", ElementEventType.CLICK);

                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        GAHelper.trackEvent("cart_back", ElementEventType.CLICK);
    }

    private void submitOrder() {
        // the order-confirm page reads the cart from the web storage
        SelfTakeCart.getInstance().storeSelfTakeCartInfo();
        Intent booking = new Intent(Intent.ACTION_VIEW);
        booking.setData(Uri.parse("xbl://web?url=" + AppUrls.ApiEndpoints.orderConfirmUrl + "?shopid=" + StoreShopSource.getInstance().getEffectiveStoreId() + "&type=30"));
        startActivityForResult(booking, 1001);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Matches the request code used in submitOrder, so returning from order confirmation asks
        // the cart to refresh its observers, this page included.
        if (requestCode == 1001) {
            SelfTakeCart.getInstance().refreshObservers();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops the singleton cart from holding this destroyed page as an observer.
        SelfTakeCart.getInstance().removeObserver(this);
        if (couponRequest != null) {
            couponRequest.release();
        }
    }

    @Override
    public void onChanged() {
        // The views are redrawn first, and the script is then evaluated against the current cart.
        refreshViews();

        if (couponRequest != null && StoreShopSource.getInstance().isOnline())
            couponRequest.evaluate(SelfTakeCart.getInstance().buildCouponJson());
    }
}

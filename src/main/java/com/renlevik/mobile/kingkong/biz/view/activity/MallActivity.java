/*
 * Runs an in-store shopping screen with two tabs, an order-meal fragment and a code-scan fragment,
 * above a shared cart bar with a slide-up cart list, two price lines, a points bar and a coupon
 * toast. On resume, refreshData either resolves a shop from the device location or goes through
 * loadShopInfo, which refreshes the cart cache and then calls loadSkuList. Once SKUs load, a
 * JsEngine built from the result's discountJs is fed the cart JSON, and its callback writes the
 * discount back into NativeCart and redraws the prices. The activity observes NativeCart, so every
 * cart change lands in onChanged, which re-sorts the item wraps, recounts, re-runs the coupon
 * script and refreshes the button and list. Item taps either add straight to the cart or open one
 * of four item dialogs, whose results come back through onAction or onItemAction.
 */
package com.renlevik.mobile.kingkong.biz.view.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.renlaria.jupiter.mapi.entity.ErrorMsg;
import com.renlaria.jupiter.statistics.ElementEventType;
import com.renlaria.jupiter.statistics.EventParams;
import com.renlaria.jupiter.statistics.GAHelper;
import com.renlaria.jupiter.toolbox.AppConfig2;
import com.renlaria.jupiter.toolbox.AppInfo;
import com.renlaria.jupiter.toolbox.DensityUtil;
import com.renlaria.jupiter.toolbox.NetworkUtil;
import com.renlaria.jupiter.toolbox.ToastUtil;
import com.renlaria.jupiter.toolbox.b.JsCallback;
import com.renlaria.jupiter.toolbox.b.JsEngine;
import com.renlevik.mobile.kingkong.R;
import com.renlevik.mobile.kingkong.base.JupiterBaseActivity;
import com.renlevik.mobile.kingkong.base.a.DataLoadAdapter;
import com.renlevik.mobile.kingkong.base.a.DataSource;
import com.renlevik.mobile.kingkong.biz.businesslogic.cart.NativeCart;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item.BaseItem;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item.FastFoodItem;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item.MultipleItem;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item.SelfSelectionItem;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item.SingleItem;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.itemdialoghelper.ItemDialogHelper;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.itemwrap.BaseItemWrap;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.itemwrap.ItemWrapHelper;
import com.renlevik.mobile.kingkong.biz.config.AppUrls;
import com.renlevik.mobile.kingkong.biz.datasource.CommodityInfoSource;
import com.renlevik.mobile.kingkong.biz.datasource.cart.listener.CartListener;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.DetailInput;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.GaCommodityModel;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.ListSkuForOrderByFirstNewResult;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.ShopInfoModel;
import com.renlevik.mobile.kingkong.biz.datasource.entity.presenter.H5CouponResultModel;
import com.renlevik.mobile.kingkong.biz.shop.LocationShopSource;
import com.renlevik.mobile.kingkong.biz.shop.ShopManager;
import com.renlevik.mobile.kingkong.biz.util.CartAnimHelper;
import com.renlevik.mobile.kingkong.biz.util.ResourceUtil;
import com.renlevik.mobile.kingkong.biz.view.activity.callback.ItemActionListener;
import com.renlevik.mobile.kingkong.biz.view.adapter.CartAdapter;
import com.renlevik.mobile.kingkong.biz.view.adapter.click.CommodityAdapterListener;
import com.renlevik.mobile.kingkong.biz.view.dialog.CommonDialog;
import com.renlevik.mobile.kingkong.biz.view.dialog.MultipleSkuDialog;
import com.renlevik.mobile.kingkong.biz.view.dialog.PackageDialog2;
import com.renlevik.mobile.kingkong.biz.view.dialog.SkuDialog;
import com.renlevik.mobile.kingkong.biz.view.dialog.callback.DialogActionListener;
import com.renlevik.mobile.kingkong.biz.view.dialog.callback.DialogDismissListener;
import com.renlevik.mobile.kingkong.biz.view.dialog.dialogfragment.CommodityDetailDialogFragment;
import com.renlevik.mobile.kingkong.biz.view.dialog.dialogfragment.FastFoodDialogFragment;
import com.renlevik.mobile.kingkong.biz.view.fragment.MallCodeScanFragment;
import com.renlevik.mobile.kingkong.biz.view.fragment.OrderMealFragment;
import com.renlevik.mobile.kingkong.biz.view.widget.CartView;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the listener for its own views, network changes, the cart, the fragments, the cart
 * adapter and the item dialogs. Every cast of the base class's presenter field in this class is to
 * CommodityInfoSource, which createPresenter obtains from createDataSource.
 */
@SuppressLint("WrongConstant")
public class MallActivity extends JupiterBaseActivity implements View.OnClickListener, JupiterBaseActivity.NetworkListener, ItemDialogHelper.ShowCommodityDialogListener, CartListener,
    ItemActionListener, CommodityAdapterListener, DialogDismissListener, DialogActionListener {

    /**
     * Index 0 holds the order-meal fragment and index 1 the code-scan fragment. initFragments
     * fills the list in that order, and onNavigate and switchTab use the same numbers as tab
     * indexes.
     */
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * Last tab index given to onNavigate. The cart button handler reads it to decide whether to
     * close the list, and the no-WiFi dialog reads it to choose the guidance type.
     */
    private int currentTab = 0;
    /**
     * Fragment currently shown in frame_layout. onNavigate hides it before showing the next one,
     * and onChanged compares it with codeScanFragment to decide whether to open the cart list.
     */
    private Fragment currentFragment;
    private RecyclerView goodsRecycler;
    private CartAdapter cartAdapter;

    private MallCodeScanFragment codeScanFragment;
    private OrderMealFragment orderMealFragment;
    //title
    private TextView orderMealText;
    private TextView orderMealIcon;
    private TextView codeScanText;
    private TextView codeScanIcon;
    /**
     * Its bottom padding is set to 38dp while the points bar is visible and back to zero when the
     * bar is hidden, so the fragment content stays clear of the bar.
     */
    protected View frameLayout;
    //拦截全局点击
    private View veilView;
    private CartView cartView;
    private TextView submitButton;
    protected TextView priceLineOne;
    protected TextView priceLineTwo;
    protected FastFoodDialogFragment fastFoodDialog;
    protected CommodityDetailDialogFragment commodityDetailDialog;
    /**
     * Each dialog field keeps the last instance created, so the matching show method can skip
     * building a second one while the first is still showing. multipleDialog holds a SkuDialog and
     * singleDialog a MultipleSkuDialog.
     */
    protected SkuDialog multipleDialog;
    protected MultipleSkuDialog singleDialog;
    protected PackageDialog2 selfSelectionDialog;
    public TextView couponTitleText;
    public TextView couponTagText;
    protected View orderScoreToastView;
    public TextView popupText;
    private TextView couponToastTitle;
    /**
     * Pixel sizes converted once in initPage from 54, 10 and 15 dp. computeCartOffset uses
     * titleHeight as the height of one cart row and the two gaps as extra spacing.
     */
    protected int titleHeight;
    protected int smallGap;
    protected int mediumGap;
    private TextView couponTagView;
    /**
     * Tips, tag and discount text from the previous coupon result. showCouponToast compares each
     * new result with these and slides the toast in only when one of them differs.
     */
    private String lastTips;
    private String lastTag;
    private String lastTipsDiscount;

    /**
     * Created on the first SKU load whose discountJs is non-empty and reused for every later
     * coupon evaluation; onDestroy releases it.
     */
    private JsEngine couponLoader;
    /**
     * True while a checkShopMac request is in flight, so further network-change events do not
     * start another check.
     */
    private boolean isCheckingShop = false;
    protected CommonDialog locationDialog = null;

    /**
     * The view from the latest onItemClick. onAction flies it into the cart after a dialog adds
     * the item.
     */
    protected View pendingView;
    private View couponToastView;

    @Override
    protected DataSource createPresenter() {
        return createDataSource();
    }

    @Override
    protected void initPage() {
        super.initPage();
        rootLayout.setBackgroundColor(Color.TRANSPARENT);
        frameLayout = findViewById(R.id.frame_layout);
        orderScoreToastView = findViewById(R.id.orderscore_toast_view);
        // These two views are looked up inside orderScoreToastView. couponTagView and
        // couponToastTitle below use the same ids but search the whole layout, where findViewById
        // returns the first view with that id.
        couponTitleText = (TextView)orderScoreToastView.findViewById(R.id.coupon_title_tv);
        couponTagText = (TextView)orderScoreToastView.findViewById(R.id.coupon_tag_tv);
        priceLineOne = (TextView)findViewById(R.id.text_price_lineone);
        priceLineTwo = (TextView)findViewById(R.id.text_price_linetwo);
        cartView = (CartView)findViewById(R.id.cart_view);
        cartView.setOnClickListener(this);
        submitButton = (TextView)findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);
        veilView = findViewById(R.id.veil_view);
        veilView.setOnClickListener(this);
        popupText = (TextView) findViewById(R.id.text_popup);
        couponTagView = (TextView)findViewById(R.id.coupon_tag_tv);
        // Converted here once so computeCartOffset can work in pixels without converting on every
        // cart change.
        titleHeight = DensityUtil.dip2px(this, 54f);
        smallGap = DensityUtil.dip2px(this, 10f);
        mediumGap = DensityUtil.dip2px(this, 15f);
        couponToastView = findViewById(R.id.coupon_toast_view);
        couponToastTitle = (TextView)findViewById(R.id.coupon_title_tv);
        // The fragments must exist before handleLaunchIntent calls onNavigate, and the cart list
        // must exist before the cart observer is added, because onChanged calls
        // cartAdapter.notifyDataSetChanged.
        initFragments();
        initCartList();
        // onDestroy removes this observer and the network listener registered on the next line.
        NativeCart.getInstance().addObserver(this);
        registerNetworkListener(this);
        handleLaunchIntent();
    }



    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        // Replaces the default centre content of the title bar with the two tab buttons. With
        // attachToRoot true the inflater returns the container itself, and findViewById on it
        // still finds the inflated children.
        getTitleBar().getCenterContainer().removeAllViews();
        View viewGroup = LayoutInflater.from(this).inflate(R.layout.view_mall_title_menu, titleBar.getCenterContainer(), true);

        viewGroup.findViewById(R.id.order_meal_rl).setOnClickListener(this);
        viewGroup.findViewById(R.id.code_scan_rl).setOnClickListener(this);
        orderMealText = (TextView)viewGroup.findViewById(R.id.order_meal_tv);
        orderMealIcon = (TextView)viewGroup.findViewById(R.id.order_meal_icon);
        codeScanText = (TextView)viewGroup.findViewById(R.id.code_scan_tv);
        codeScanIcon = (TextView)viewGroup.findViewById(R.id.code_scan_icon);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_zoom;
    }

    @Override
    public String getPageName() {
        return "shopinsidelist";
    }

    /**
     * Builds the coupon engine at most once: later calls, or any call with an empty url, do
     * nothing, so the first non-empty discountJs is used for the activity's lifetime. The engine
     * is given the script url and the function name sale.getCoupons, and each later evaluate call
     * answers through this callback.
     */
    private void onQrUrlReady(String url) {
        if (couponLoader == null && !TextUtils.isEmpty(url)) {
            couponLoader = new JsEngine();
            couponLoader.init(this, new JsCallback() {
                @Override
                public void onSuccess(String s) {
                    // The callback string is parsed as JSON into H5CouponResultModel. Its
                    // discountPrice is written to the cart first, then the price lines are redrawn
                    // from the cart totals.
                    H5CouponResultModel result = JSON.parseObject(s, H5CouponResultModel.class);
                    NativeCart.getInstance().discount = result.discountPrice;
                    updatePriceText();
                    // A non-empty errorMessage is reported as a stats event together with the cart
                    // JSON that was evaluated; the discount from the result is applied either way.
                    if (!TextUtils.isEmpty(result.errorMessage)) {
                        GAHelper.trackEvent("jsCaculatorError", new EventParams().put("request", NativeCart.getInstance().buildCouponJson())
                            .put("errorMessage", result.errorMessage), ElementEventType.VIEW);
                    }
                    showCouponToast(result.tips, result.tipsDiscountPrice, result.tag);
                    // The scan tab is handed the order coupon from the result, when that fragment
                    // exists.
                    if (codeScanFragment != null) {
                        codeScanFragment.queryCouponByCode(result.orderCoupon);
                    }

                    // The points bar is only updated while the cart has online items; an empty
                    // hint hides it and drops the padding, otherwise the hint fills the title text
                    // and the tag text is cleared but kept visible. When the cart empties,
                    // onChanged hides the bar.
                    if (NativeCart.getInstance().getOnlineCount() > 0) {
                        CharSequence remainingSendPointTips = ((CommodityInfoSource)presenter).buildPointsHint();
                        if (TextUtils.isEmpty(remainingSendPointTips)) {
                            orderScoreToastView.setVisibility(View.GONE);
                            frameLayout.setPadding(0, 0, 0, 0);
                        } else {
                            orderScoreToastView.setVisibility(View.VISIBLE);
                            frameLayout.setPadding(0, 0, 0, DensityUtil.dip2px(AppConfig2.getAppContext(), 38f));
                            couponTitleText.setText(remainingSendPointTips);
                            couponTagText.setText("");
                            couponTagText.setVisibility(View.VISIBLE);
                        }
                    }

                }

                @Override
                public void onFailure() {
                    // A timeout only shows a toast in debuggable builds; other builds show nothing
                    // and keep the previous discount on the cart.
                    if (AppInfo.isDebuggable(AppConfig2.getAppContext())) {
                        ToastUtil.showShortNew("h5 function time out");
                    }
                }
            }, url, "sale.getCoupons");
        }
    }

    /**
     * Reuses fragments the FragmentManager has restored under their class-name tags, such as after
     * a configuration change, so onNavigate does not add duplicates. New instances are created
     * only when no tagged fragment is found; onNavigate adds fragments under the same class-name
     * tag.
     */
    private void initFragments() {
        MallCodeScanFragment codeScanFragmentCopy = (MallCodeScanFragment)getSupportFragmentManager().findFragmentByTag(MallCodeScanFragment.class.getName());
        OrderMealFragment orderMealFragmentCopy = (OrderMealFragment)getSupportFragmentManager().findFragmentByTag(OrderMealFragment.class.getName());
        if (codeScanFragmentCopy != null) {
            codeScanFragment = codeScanFragmentCopy;
        } else {
            codeScanFragment = MallCodeScanFragment.newInstance(this);
        }
        if (orderMealFragmentCopy != null) {
            orderMealFragment = orderMealFragmentCopy;
        } else {
            orderMealFragment = OrderMealFragment.newInstance(this);
        }
        // This order fixes the tab indexes: 0 is order meal and 1 is code scan.
        fragments.add(orderMealFragment);
        fragments.add(codeScanFragment);
    }

    private void initCartList() {
        goodsRecycler = (RecyclerView)findViewById(R.id.goods_rv);
        goodsRecycler.setLayoutManager(new LinearLayoutManager(this));
        // The adapter reads the data source's itemWraps; onChanged re-sorts that list before
        // calling notifyDataSetChanged.
        cartAdapter = new CartAdapter(this, R.layout.item_goods, ((CommodityInfoSource)presenter).itemWraps);
        cartAdapter.setListener(this);
        goodsRecycler.setAdapter(cartAdapter);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        GAHelper.trackEvent("shopinsidelist_back", ElementEventType.CLICK);
    }

    /**
     * Shows the loading dialog, refreshes the cart cache, and on success or failure continues to
     * loadSkuList. A true result triggers the shop-change check; a failure clears the cart first.
     */
    private void loadShopInfo() {
        showBananaDialog();
        ((CommodityInfoSource)presenter).refreshCartCache(new DataLoadAdapter() {
            @Override
            public void loadDataFinished(Object data) {
                onShopLoaded((Boolean)data);
            }

            public void onShopLoaded(Boolean result) {
                if (result) {
                    //店铺改变了就提示
                    ShopInfoModel newShopInfoModel = (ShopInfoModel)ShopManager.getInstance().getActiveShop();
                    // hasChanged is asked with the fixed value 20 and the new shop id; the toast
                    // with the shop name appears only when it returns true.
                    if (ShopManager.getInstance().hasChanged(20, newShopInfoModel.getShopId())) {
                        com.renlevik.mobile.kingkong.biz.util.ToastUtil.showToast("" + newShopInfoModel.shopname + "");
                    }
                }
                loadSkuList();
            }

            @Override
            public void loadDataFailed(ErrorMsg msg) {
                com.renlevik.mobile.kingkong.biz.util.ToastUtil.showToast("");
                // A failed refresh clears the whole local cart before the SKU list is loaded
                // again, so every item added before is dropped.
                NativeCart.getInstance().clearAll();
                loadSkuList();
            }
        });
    }

    /**
     * On success the order-meal tab resyncs its categories, the coupon engine is created if needed
     * and run on the current cart, the error view and dialogs are cleared, and any commodity code
     * held by the data source is handled by submitCurrentItem. On failure the error view is shown
     * with this activity as its click listener, whose onClick handles refresh_tv.
     */
    private void loadSkuList() {
        DataLoadAdapter onSkuListLoader = new DataLoadAdapter() {
            @Override
            public void loadDataFinished(Object data) {
                onSkuListLoaded((ListSkuForOrderByFirstNewResult)data);
            }

            public void onSkuListLoaded(ListSkuForOrderByFirstNewResult resultData) {
                super.loadDataFinished(resultData);
                if (orderMealFragment != null) {
                    orderMealFragment.syncCategoriesFromActivity();
                }
                onQrUrlReady(resultData.discountJs);
                if (couponLoader != null) {
                    couponLoader.evaluate(NativeCart.getInstance().buildCouponJson());
                }
                hideErrorView();
                dismissDialogs();
                if (rootLayout != null) {
                    rootLayout.invalidate();
                }
                submitCurrentItem();
            }

            @Override
            public void loadDataFailed(ErrorMsg msg) {
                super.loadDataFailed(msg);
                dismissDialogs();
                showErrorView(MallActivity.this);
            }
        };
        // The shop name popup is refreshed when the request is sent, not when it returns.
        updateShopName();
        ((CommodityInfoSource)presenter).loadSkuData(onSkuListLoader);
    }

    /**
     * Does nothing unless the order-meal tab is visible. The work is posted to the view queue so
     * the title bar has been measured; the popup's top margin puts it 10dp above the bottom edge
     * of the title bar, and it is hidden when no location shop is known.
     */
    protected void updateShopName() {
        if (orderMealFragment != null && !orderMealFragment.isHidden()) {
            orderMealIcon.post(new Runnable() {
                @Override
                public void run() {
                    if (!LocationShopSource.getInstance().isEmpty()) {
                        FrameLayout.LayoutParams popupParams = (FrameLayout.LayoutParams)popupText.getLayoutParams();
                        popupParams.setMargins(0, titleBar.getMeasuredHeight() - DensityUtil.dip2px(MallActivity.this, 10f), 0, 0);
                        popupText.setVisibility(View.VISIBLE);
                        popupText.setText("" + LocationShopSource.getInstance().shopInfo.shopname + "");
                    } else {
                        popupText.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * Handles a commodity code the data source holds. For the normal type it opens the detail
     * dialog with a DetailInput built from the location shop and the code. Otherwise, when the
     * scan fragment exists and a code is present, the scan fragment queries the goods by discount
     * or by plain code, and the code is then cleared so the next SKU load does not query it again.
     */
    private void submitCurrentItem() {
        if (((CommodityInfoSource)presenter).isNormalType()) {
            DetailInput input = new DetailInput();
            input.storeId = LocationShopSource.getInstance().getShopId();
            // biztype and itemtype are fixed strings passed through to the detail dialog as they
            // are.
            input.biztype = "20";
            input.itemId = ((CommodityInfoSource)presenter).commodityCode;
            input.itemtype = "30";
            GaCommodityModel gaCommodity = new GaCommodityModel();
            // Stats model for the detail view; onDetailReady hands it to reportSkuInfo, which
            // sends it under this elementId once the dialog opens.
            gaCommodity.elementId = "scan_skuinfo_click";
            gaCommodity.merchId = ((CommodityInfoSource)presenter).commodityCode;
            onDetailReady(input, gaCommodity);
        } else {
            if (codeScanFragment != null && !TextUtils.isEmpty(((CommodityInfoSource)presenter).commodityCode)) {
                if (((CommodityInfoSource)presenter).isDiscountType()) {
                    codeScanFragment.queryGoodDetail("" + LocationShopSource.getInstance().getShopId(), ((CommodityInfoSource)presenter).commodityCode, "", "10", ((CommodityInfoSource)presenter).animType);
                } else {
                    codeScanFragment.queryGoodDetailByCode("" + LocationShopSource.getInstance().getShopId(), ((CommodityInfoSource)presenter).commodityCode, "", ((CommodityInfoSource)presenter).animType);
                }
                ((CommodityInfoSource)presenter).commodityCode = "";
            }
        }
    }

    /**
     * Picks the first tab from the launch intent. Only an ACTION_VIEW intent whose data has a type
     * query parameter other than 2 opens the order-meal tab, with the intent extras so a
     * categoryId extra can preselect a category; every other case opens the scan tab. For example
     * type=5 opens tab 0 and type=2 opens tab 1. A non-numeric type makes parseInt throw
     * NumberFormatException.
     */
    private void handleLaunchIntent() {
        Intent intent = getIntent();
        if (intent.getAction() != null && intent.getAction().equals(Intent.ACTION_VIEW)) {
            Uri uri = intent.getData();
            if (uri == null) {
                this.onNavigate(1, null);
            } else {
                if (uri.getQueryParameter("type") == null) {
                    this.onNavigate(1, null);
                } else {
                    int type = Integer.parseInt(uri.getQueryParameter("type"));
                    if (type == 2) {
                        this.onNavigate(1, null);
                    } else {
                        this.toggleCartList(false);
                        this.onNavigate(0, intent.getExtras());
                    }
                }
            }
        } else {
            this.onNavigate(1, null);
        }
    }

    /**
     * Three states. With no online items line one shows the hint and line two is hidden. When the
     * actual and original totals compare equal, line one shows the single total. Otherwise line
     * one shows the actual price followed by the original, and line two shows
     * remainingAfterDiscount for the actual total. A bottomToTop of -1 unsets line one's link to
     * line two so it can stand alone; the last branch links it again.
     */
    private void updatePriceText() {
        if (NativeCart.getInstance().getOnlineCount() == 0) {
            priceLineOne.setTextColor(getResources().getColor(R.color.total_price_hint_text_color));
            priceLineOne.setText("\u60a8\u8fd8\u6ca1\u6dfb\u52a0\u5546\u54c1");
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams)priceLineOne.getLayoutParams();
            params.bottomToTop = -1;
            priceLineTwo.setVisibility(View.GONE);
        } else if (NativeCart.getInstance().getActualTotalPrice().compareTo(NativeCart.getInstance().getOriginalTotalPrice()) == 0) {
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams)priceLineOne.getLayoutParams();
            params.bottomToTop = -1;
            priceLineTwo.setVisibility(View.GONE);
            priceLineOne.setTextColor(getResources().getColor(R.color.black_text_color));
            priceLineOne.setText("" + NativeCart.getInstance().getOriginalTotalPrice() + "");
        } else {
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams)priceLineOne.getLayoutParams();
            params.bottomToTop = R.id.text_price_linetwo;
            priceLineTwo.setVisibility(View.VISIBLE);
            String actualDiscountPrice = "" + NativeCart.getInstance().getActualTotalPrice() + "";
            String originTotal = NativeCart.getInstance().getOriginalTotalPrice() + "";
            // Both prices share one string. AbsoluteSizeSpan with dip true sizes text in dp: if
            // the actual part is 4 characters and the original part 5, characters 0 to 3 get 16dp
            // text in the main colour and characters 4 to 8 get 12dp text in the discount colour,
            // with a strikethrough over the original part.
            SpannableString text = new SpannableString(actualDiscountPrice + originTotal);
            text.setSpan(new AbsoluteSizeSpan(16, true), 0, actualDiscountPrice.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            text.setSpan(new AbsoluteSizeSpan(12, true), actualDiscountPrice.length(), actualDiscountPrice.length() + originTotal.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            text.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(R.color.black_text_color)), 0, actualDiscountPrice.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            text.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(R.color.mall_discount)), actualDiscountPrice.length(), actualDiscountPrice.length() + originTotal.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            text.setSpan(new StrikethroughSpan(), actualDiscountPrice.length(), actualDiscountPrice.length() + originTotal.length() - 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            priceLineOne.setText(text);


            // The remaining amount for the actual total is computed twice, once for the text and
            // once for the colour span length; it is shown at 12dp in the actual-price colour.
            String leftDiffText = "" + ((CommodityInfoSource)presenter).remainingAfterDiscount(NativeCart.getInstance().getActualTotalPrice()) + "";
            SpannableString leftText = new SpannableString(leftDiffText);
            leftText.setSpan(new AbsoluteSizeSpan(12, true), 0, leftDiffText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            leftText.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(R.color.actual_price_text_color)), 0, ("" + ((CommodityInfoSource)presenter).remainingAfterDiscount(NativeCart.getInstance().getActualTotalPrice())).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            priceLineTwo.setText(leftText);
        }
    }

    //======回调======

    @Override
    public void onItemClick(BaseItem item, int count, View view, GaCommodityModel gaCommodity) {
        // Called from the commodity list. The view is kept for onAction's animation, and the stats
        // model is stored on the data source, where reportCartAdd reads it. Items the dialog
        // helper says need no dialog are added with the given count and animated into the cart
        // right away; all others open a dialog, with this activity passed as the
        // ShowCommodityDialogListener.
        pendingView = view;
        ((CommodityInfoSource)presenter).gaCommodity = gaCommodity;
        if (((CommodityInfoSource)presenter).dialogHelper.doNotNeedOpenDialog(item)) {
            //单品加入购物车
            animateToCart(0, view);
            cartView.startAnim();
            NativeCart.getInstance().changeItemCount(ItemWrapHelper.wrapItem(item), count, null);
            ((CommodityInfoSource)presenter).gaCommodity.skuId = item.id;
            ((CommodityInfoSource)presenter).gaCommodity.eventId = "add_to_shopping_cart";
        } else {
            //打开详情弹窗
            ((CommodityInfoSource)presenter).dialogHelper.openDialog(item, this);
        }
        // reportCartAdd runs on both branches, so opening a dialog is reported too, with whatever
        // eventId the stats model already carries.
        reportCartAdd();
    }

    /**
     * A resId of 0 animates the given view itself toward the cart and does nothing when that view
     * is null; any other resId builds an ImageView from the resource and passes it with the given
     * view to flyToCart.
     */
    private void animateToCart(int resId, View animView) {
        if (resId == 0) {
            //重新组装AnimView的动画
            if (animView != null) {
                CartAnimHelper.flyToCartNewView(animView, cartView, this);
            }
        } else {
            ImageView newAnimView = CartAnimHelper.createImageView(this, resId);
            CartAnimHelper.flyToCart(animView, cartView, this, newAnimView, true);
        }
    }

    /**
     * Closes the detail dialog if one was ever created and, when the scan tab is visible, asks it
     * to resume scanning later.
     */
    @Override
    public void onDismiss() {
        if (commodityDetailDialog != null) {
            commodityDetailDialog.dismiss();
            if (codeScanFragment.isVisible()) {
                codeScanFragment.resumeScanLater();
            }
        }
    }

    @Override
    public void onDetailReady(DetailInput input, GaCommodityModel gaCommodity) {
        // A new detail dialog is built only when none exists or the last one is not showing, so a
        // request while one is open is dropped together with its stats event. Its own dismiss
        // listener resumes scanning when the scan tab is visible.
        if (commodityDetailDialog == null || commodityDetailDialog.getDialog() == null || !commodityDetailDialog.getDialog().isShowing()) {
            commodityDetailDialog = new CommodityDetailDialogFragment(this, this, new DialogDismissListener() {
                @Override
                public void onDismiss() {
                    if (codeScanFragment.isVisible()) {
                        codeScanFragment.resumeScanLater();
                    }
                }
            }, input);
            commodityDetailDialog.show(getSupportFragmentManager(), null);
            reportSkuInfo(gaCommodity);
        }
    }

    /**
     * Sends a view_sku_info event under the model's elementId, carrying position, title, module
     * and the merch, spu and sku ids.
     */
    private void reportSkuInfo(GaCommodityModel gaCommodity) {
        GAHelper.trackEvent(gaCommodity.elementId, (new EventParams()).put("event_id", "view_sku_info").put("position", gaCommodity.position)
            .put("title", gaCommodity.title).put("module", gaCommodity.module)
            .put("merchId", gaCommodity.merchId).put("spuid", gaCommodity.spuId).put("skuid", gaCommodity.skuId), ElementEventType.CLICK);
    }

    /**
     * Builds the add-to-cart event from the shared stats model. An empty elementId is set to
     * list_plus and kept on the model, and the sku id is sent when non-zero, else the spu id. The
     * title is the order-meal fragment's selected category name, so orderMealFragment must exist
     * when this runs.
     */
    private void reportCartAdd() {
        EventParams params = new EventParams();
        if (TextUtils.isEmpty(((CommodityInfoSource)presenter).gaCommodity.elementId)) {
            ((CommodityInfoSource)presenter).gaCommodity.elementId = "list_plus";
        }
        if (((CommodityInfoSource)presenter).gaCommodity.skuId != 0) {
            params.put("skuid", ((CommodityInfoSource)presenter).gaCommodity.skuId);
        } else {
            params.put("spuid", ((CommodityInfoSource)presenter).gaCommodity.spuId);
        }

        params.put("title", orderMealFragment.getModel().getSelectedCategoryName()).put("merchId", ((CommodityInfoSource)presenter).gaCommodity.merchId)
            .put("position", ((CommodityInfoSource)presenter).gaCommodity.position)
            .put("event_id", ((CommodityInfoSource)presenter).gaCommodity.eventId).put("page_source", "shopinsidelist").put("module", "categoryfloor");
        GAHelper.trackEvent(((CommodityInfoSource)presenter).gaCommodity.elementId, params, ElementEventType.CLICK);
    }

    /**
     * Logs a page view for tab 0 or 1, updates the title and cart list through switchTab, applies
     * an optional categoryId, then hides the current fragment and shows or adds the target in one
     * transaction. commitAllowingStateLoss lets this run after the state has been saved, but such
     * a transaction is not kept if the activity is later restored.
     */
    @Override
    public void onNavigate(int indexTab, Bundle bundle) {
        if (indexTab == 1) {
            GAHelper.trackEvent("onlinescanpv", ElementEventType.VIEW);
        } else if (indexTab == 0) {
            GAHelper.trackEvent("onlineorderpv", ElementEventType.VIEW);
        }
        switchTab(indexTab);
        // The key is checked with get before getInt, which would return 0 for a missing key.
        if (bundle != null && bundle.get("categoryId") != null) {
            int categoryId = bundle.getInt("categoryId");
            orderMealFragment.setSelectedCategory(categoryId);
        }
        currentTab = indexTab;
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (currentFragment != null) {
            transaction.hide(currentFragment);
        }
        // The target is looked up by its class-name tag first so a restored instance is used;
        // fragments.get fails for any index other than 0 or 1.
        Fragment fragment = (Fragment)fm.findFragmentByTag(fragments.get(currentTab).getClass().getName());
        if (fragment == null) {
            fragment = fragments.get(indexTab);
        }
        currentFragment = fragment;
        if (!currentFragment.isAdded()) {
            transaction.add(R.id.frame_layout, currentFragment, currentFragment.getClass().getName());
        } else {
            transaction.show(currentFragment);
        }
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onItemAction(BaseItemWrap actionItem, int count, View animView, int resId) {
        // Dialog callback with a wrapped item and a count: changes the cart count, animates using
        // resId as in animateToCart, then reports the add.
        NativeCart.getInstance().changeItemCount(actionItem, count, null);
        animateToCart(resId, animView);
        ((CommodityInfoSource)presenter).gaCommodity.eventId = "add_to_shopping_cart";
        reportCartAdd();
    }

    //----------切换tab 逻辑--------------
    private void switchTab(int index) {
        // Tab 1 opens the cart list, shows the scan icon, greys the order-meal label and hides the
        // veil. Any other index closes the list and highlights order meal instead. On the
        // order-meal tab the list then opens only from the cart button.
        if (index == 1) {
            toggleCartList(true);
            showViews(codeScanIcon);
            hideViews(orderMealIcon);
            orderMealText.setTextColor(getResources().getColor(R.color.original_price_text_color));
            codeScanText.setTextColor(getResources().getColor(R.color.black_text_color));
            hideViews(veilView);
        } else {
            toggleCartList(false);
            showViews(orderMealIcon);
            hideViews(codeScanIcon);
            codeScanText.setTextColor(getResources().getColor(R.color.original_price_text_color));
            orderMealText.setTextColor(getResources().getColor(R.color.black_text_color));
        }
    }

    /**
     * Protected so a subclass can return its own CommodityInfoSource; createPresenter returns its
     * result.
     */
    protected CommodityInfoSource createDataSource() {
        CommodityInfoSource source = new CommodityInfoSource();
        return source;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_mall;
    }

    /**
     * Outside the shop WiFi, the no-WiFi dialog shows instead of checkout. With an empty cart only
     * a toast is shown; otherwise an ACTION_VIEW intent opens the order confirm web page, passing
     * isonlineorder 11 and the active shop id in the url.
     */
    public void goToConfirmOrder() {
        if (LocationShopSource.getInstance().isOutsideShopWifi()) {
            showNoWifiDialog();
        } else {
            if (NativeCart.getInstance().isEmpty()) {
                ToastUtil.showShortNew("");
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("xbl://web?url=" + AppUrls.ApiEndpoints.orderConfirmUrl + "?isonlineorder=" + 11 + "&shopid=" + ShopManager.getInstance().getActiveShopId()));
                startActivity(intent);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //下单
            case R.id.btn_submit:
                GAHelper.trackEvent("confirmbooking", (new EventParams()).put("store_id", LocationShopSource.getInstance().getShopId()).put("event_id", "go_to_confirm_order"), ElementEventType.CLICK);
                goToConfirmOrder();
                break;
            //购物车列表
            case R.id.cart_view:
                // The adapter is refreshed on every cart tap, before the visibility check. With a
                // non-empty cart, an open list is closed only on the order-meal tab while the veil
                // hides on both tabs; a closed list opens together with the veil. An empty cart
                // leaves everything as it is.
                cartAdapter.notifyDataSetChanged();
                GAHelper.trackEvent("cart", ElementEventType.CLICK);
                GAHelper.trackEvent("go_to_shopping_cart", (new EventParams()).put("event_id", "go_to_shopping_cart")
                    .put("cart_name", "shop_inside_cart").put("store_id", LocationShopSource.getInstance().getShopId()), ElementEventType.CLICK);
                if (!NativeCart.getInstance().isEmpty()) {
                    //已经显示了, 就隐藏
                    if (goodsRecycler.getVisibility() == View.VISIBLE) {
                        //扫一扫界面的 sku 购物车 不用重复隐藏
                        if (currentTab == 0) {
                            toggleCartList(false);
                        }
                        hideViews(veilView);
                    } else {
                        toggleCartList(true);
                        showViews(veilView);
                    }
                }
                break;
            //扫码 tab
            case R.id.code_scan_rl:
                GAHelper.trackEvent("swtichscan", ElementEventType.CLICK);
                onNavigate(1, null);
                break;
            //点餐 tab
            case R.id.order_meal_rl:
                GAHelper.trackEvent("swtichorder", ElementEventType.CLICK);
                onNavigate(0, null);
                break;
            case R.id.refresh_tv:
                // Retry from the error view: hide it, show loading and run refreshData again.
                hideErrorView();
                showBananaDialog();
                refreshData();
                break;
            //遮罩
            case R.id.veil_view:
                // A tap on the veil closes the list only when the list is visible.
                if (goodsRecycler.getVisibility() == View.VISIBLE) {
                    hideViews(veilView);
                    toggleCartList(false);
                }
                break;
            default:
                break;
        }
    }

    //购物车列表的显示与隐藏
    private void toggleCartList(boolean show) {
        // Only a show request for a list not currently shown opens it, without the slide when the
        // coupon toast is visible; every other call slides the list away.
        if (show && !goodsRecycler.isShown()) {
            if (couponToastView.getVisibility() == View.VISIBLE) {
                showViews(goodsRecycler);
            } else {
                CartAnimHelper.showWithSlide(goodsRecycler);
            }
        } else {
            CartAnimHelper.hideWithSlide(goodsRecycler);
        }
    }

    /**
     * An empty tips value only records the result and leaves the toast as it is. Otherwise the
     * text is tips followed by the price, and the tag view is shown only for a non-empty tag. The
     * toast slides in only when tips, price or tag differ from the last result and it is not
     * already visible, then hides itself after 4000 ms if still visible.
     */
    private void showCouponToast(String tips, String price, String tag) {
        if (TextUtils.isEmpty(tips)) {
            lastTips = tips;
            lastTag = tag;
            lastTipsDiscount = price;
        } else {
            String text = tips + "" + price + "";
            SpannableString contentText = new SpannableString(text);
            int actualColor = getResources().getColor(R.color.actual_price_text_color);
            // The colour span starts at tips.length(), so for tips 6 characters long everything
            // from index 6 to the end gets the actual-price colour.
            contentText.setSpan(new ForegroundColorSpan(actualColor), tips.length(), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            couponToastTitle.setText(contentText);
            if (TextUtils.isEmpty(tag)) {
                hideViews(couponTagView);
            } else {
                showViews(couponTagView);
                couponTagView.setText(tag);
            }
            if (tips.equals(lastTips) && TextUtils.equals(price, lastTipsDiscount) && TextUtils.equals(tag, lastTag)) {
                lastTips = tips;
                lastTag = tag;
                lastTipsDiscount = price;
            } else {
                lastTips = tips;
                lastTag = tag;
                lastTipsDiscount = price;
                if (couponToastView.getVisibility() != View.VISIBLE) {
                    CartAnimHelper.showWithSlide(couponToastView);
                    (new Handler(Looper.getMainLooper())).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (couponToastView.getVisibility() == View.VISIBLE) {
                                CartAnimHelper.hideWithSlide(couponToastView);
                            }
                        }
                    }, 4000);
                }
            }
        }
    }

    /**
     * Without a known location shop, the shop is first resolved through loadShopByLocation;
     * otherwise loadShopInfo starts at once. onResume and the retry button call this.
     */
    private void refreshData() {
        if (LocationShopSource.getInstance().isEmpty()) {
            loadShopByLocation();
        } else {
            loadShopInfo();
        }
    }

    /**
     * Requests SKU data while no location shop is set. An isLocationShop of 0 shows the manual
     * location dialog and resyncs categories; 10 logs an event, stores the returned shop in
     * LocationShopSource and restarts through loadShopInfo, which loads SKUs again; other values
     * do nothing further. On failure the error view retries this same method.
     */
    public void loadShopByLocation() {
        showBananaDialog();
        hideErrorView();
        ((CommodityInfoSource)presenter).loadSkuData(new DataLoadAdapter() {
            @Override
            public void loadDataFinished(Object data) {
                onSkuLoaded((ListSkuForOrderByFirstNewResult)data);
            }

            public void onSkuLoaded(ListSkuForOrderByFirstNewResult result) {
                if (result.isLocationShop == 0) {
                    showLocationDialog();
                    if (orderMealFragment != null) {
                        orderMealFragment.syncCategoriesFromActivity();
                    }
                } else if (result.isLocationShop == 10) {
                    GAHelper.trackEvent("gpslocationshop", ElementEventType.CLICK);
                    LocationShopSource.getInstance().updateShop(result.shopInfoVO);
                    loadShopInfo();
                }
            }

            @Override
            public void loadDataFailed(ErrorMsg msg) {
                com.renlevik.mobile.kingkong.biz.util.ToastUtil.showToast(msg.content);
                showErrorView(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadShopByLocation();
                    }
                });
                dismissDialogs();
            }
        });
    }

    /**
     * Builds a dialog only if none is showing. Back and outside taps cannot cancel it; the close
     * button finishes the activity, and confirm dismisses it and opens the manual store scan page
     * with the activity_down_in transition.
     */
    public void showLocationDialog() {
        if (locationDialog != null && locationDialog.isShowing()) {
        } else {
            locationDialog = new CommonDialog(this);
            locationDialog.setCanceledOnTouchOutside(false);
            locationDialog.setCancelable(false);
            locationDialog.setTitleText("");
            locationDialog.setContentText("");
            locationDialog.setConfirmText("");
            locationDialog.showCloseButton();
            locationDialog.closeListener = new DialogDismissListener() {
                @Override
                public void onDismiss() {
                    finish();
                }
            };
            locationDialog.setConfirmClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    locationDialog.dismiss();
                    GAHelper.trackEvent("handlocationshop", ElementEventType.CLICK);
                    openUrl("xbl://scanstore?ijupiterdatasource_key_sourcetype=6");
                    overridePendingTransition(R.anim.activity_down_in, R.anim.activity_out_still);
                }
            });
            locationDialog.show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        NativeCart.getInstance().updateCartNo();
        refreshData();
        onPageStatsStart(resumeStats);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The cart is persisted on every pause. When an active shop exists, ShopManager's cached
        // fields get the value 20 and the active shop id.
        NativeCart.getInstance().saveToCache();
        NativeCart.getInstance().storeCartInfo();
        if (ShopManager.getInstance().getActiveShopId() != 0) {
            ShopManager.getInstance().cachedShopId = 20;
            ShopManager.getInstance().cachedStoreId = ShopManager.getInstance().getActiveShopId();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Ends the page stats started in onResume.
        onPageStatsEnd(pauseStats);
    }

    @Override
    protected void onDestroy() {
        // Releases the coupon engine and undoes the cart observer and network listener registered
        // in initPage.
        super.onDestroy();
        if (couponLoader != null) {
            couponLoader.release();
        }
        NativeCart.getInstance().removeObserver(this);
        unregisterNetworkListener(this);
    }

    /**
     * Cart observer callback, run on every NativeCart change. The badge shows online plus offline
     * items, the item wraps are re-sorted, and the scan fragment's coupon view is moved by
     * computeCartOffset. An empty cart disables checkout and resets prices, points bar and list;
     * otherwise coupons are recomputed, checkout is disabled when only offline items exist, and
     * the scan tab opens a closed list. For example, 2 offline and 0 online items give a badge of
     * 2 and a disabled button.
     */
    @Override
    public void onChanged() {
        int onlineCount = NativeCart.getInstance().getOnlineCount();
        int totalCount = NativeCart.getInstance().getOfflineCount() + onlineCount;
        ((CommodityInfoSource)presenter).sortItemWraps();
        cartView.setCount(totalCount);
        if (codeScanFragment != null && codeScanFragment.couponView != null) {
            codeScanFragment.couponView.setTranslationY(computeCartOffset());
        }
        if (totalCount == 0) {
            submitButton.setAlpha(0.3f);
            submitButton.setEnabled(false);
            priceLineOne.setText("\u60a8\u8fd8\u6ca1\u6dfb\u52a0\u5546\u54c1");
            priceLineOne.setTextColor(getResources().getColor(R.color.total_price_hint_text_color));
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams)priceLineOne.getLayoutParams();
            params.bottomToTop = -1;
            priceLineTwo.setVisibility(View.GONE);
            orderScoreToastView.setVisibility(View.GONE);
            frameLayout.setPadding(0, 0, 0, 0);
            orderScoreToastView.setBackground(ResourceUtil.getDrawable(R.drawable.sku_bottom_dialog));
            hideViews(veilView, goodsRecycler);
        } else {
            orderScoreToastView.setBackground(ResourceUtil.getDrawable(R.drawable.sku_bottom_dialog_fff6d4));
            // The coupon result comes back through the JsCallback, which updates the price lines;
            // this method does not call updatePriceText for a non-empty cart.
            if (couponLoader != null && NativeCart.getInstance().getOnlineCount() != 0) {
                couponLoader.evaluate(NativeCart.getInstance().buildCouponJson());
            }
            if (NativeCart.getInstance().getOfflineCount() > 0 && NativeCart.getInstance().getOnlineCount() == 0) {
                submitButton.setAlpha(0.3f);
                submitButton.setEnabled(false);
            } else {
                submitButton.setAlpha(1.0f);
                submitButton.setEnabled(true);
            }
            if (currentFragment == codeScanFragment && goodsRecycler.getVisibility() == View.GONE) {
                toggleCartList(true);
            }
        }
        cartAdapter.notifyDataSetChanged();
    }

    public CommodityInfoSource getDataSource() {
        return (CommodityInfoSource)presenter;
    }

    //曲折计算
    private int computeCartOffset() {
        // Returns a negative Y translation that moves the coupon view up. Rows are capped at 3,
        // each counted as titleHeight, plus smallGap and the coupon view's height, with mediumGap
        // more for exactly one row. At 3x density (162px rows, 30px and 45px gaps) and a 120px
        // coupon view, 2 rows give -324-30-120 = -474 and 1 row gives -162-30-120-45 = -357; 0
        // rows give -150.
        int itemCount = cartAdapter.getItemCount();
        if (itemCount > 3) {
            itemCount = 3;
        }
        int margin = -itemCount * titleHeight - smallGap - codeScanFragment.couponView.getHeight();
        if (itemCount == 1) {
            margin = margin - mediumGap;
        }
        return margin;
    }

    /**
     * Refreshes the location shop state first, then shows a dialog that back and outside taps
     * cannot cancel. Confirm finishes this activity and opens the WiFi guidance page with type 1
     * from the order-meal tab and type 2 from the scan tab.
     */
    private void showNoWifiDialog() {
        LocationShopSource.getInstance().refreshAndCheckEmpty();
        final CommonDialog dialog = new CommonDialog(this);
        dialog.setTitleText("");
        dialog.setTitleVisibility(View.GONE);
        dialog.setContentText("\u60a8\u672a\u8fde\u63a5\u5230DemoStoreWIFI\uff0c\u8bf7\u8fde\u63a5\u540e\u8d2d\u7269");
        dialog.setConfirmText("");
        dialog.setConfirmClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
                int type = currentTab == 0 ? 1 : 2;
                openUrl("xbl://wifiguidance?type=" + type);
            }
        });
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Starts a check only if the activity is not finishing, no check is running, ShopManager's
     * priority is 20, the shop did not come from a scanned code and the device is outside the shop
     * WiFi. The current WiFi BSSID goes to checkShopMac; a true result shows a dialog whose
     * confirm reloads the shop through loadShopInfo.
     */
    @Override
    public void onNetworkChanged() {
        //网络变化时重新校验当前门店
        if (!isFinishing() && !isCheckingShop && ShopManager.getInstance().getPriority() == 20 &&
            !LocationShopSource.getInstance().shopInfo.sourceType.equals("ShopInfoModel_a_from_scan_code") &&
            LocationShopSource.getInstance().isOutsideShopWifi()) {
            String currentMac = NetworkUtil.getWifiBssid(AppConfig2.getAppContext());
            isCheckingShop = true;
            ((CommodityInfoSource)presenter).checkShopMac(currentMac, new DataLoadAdapter() {
                @Override
                public void loadDataFinished(Object data) {
                    onCheckFinished((Boolean)data);
                }

                public void onCheckFinished(Boolean result) {
                    super.loadDataFinished(result);
                    // The flag is cleared before the dialog shows, so another network change can
                    // start a new check while the dialog is open.
                    isCheckingShop = false;
                    if (result) {
                        String shopName = ((ShopInfoModel)ShopManager.getInstance().getActiveShop()).shopname;
                        final CommonDialog dialog = new CommonDialog(MallActivity.this);
                        dialog.setTitleVisibility(View.GONE);
                        dialog.setContentText("" + shopName + "\u5e97\u5185\u8d2d\u7269\n\u8d2d\u7269\u8f66\u5546\u54c1\u53d1\u751f\u53d8\u5316");
                        dialog.setConfirmText("");
                        dialog.setConfirmClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                MallActivity.this.showBananaDialog();
                                loadShopInfo();
                            }
                        });
                        dialog.setCancelable(false);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                    }
                }

                @Override
                public void loadDataFailed(ErrorMsg msg) {
                    super.loadDataFailed(msg);
                    // On failure, status 110 shows the no-WiFi dialog; the flag is cleared only
                    // inside this same source check.
                    if (!LocationShopSource.getInstance().shopInfo.sourceType.equals("ShopInfoModel_a_from_scan_code")) {
                        if (msg.statusCode == 110) {
                            showNoWifiDialog();
                        }
                        isCheckingShop = false;
                    }
                }
            });
        }
    }

    @Override
    public void showSingleDialog(SingleItem item) {
        // Each show method builds a new dialog only when the previous one is absent or not
        // showing, so repeat taps while one is open are ignored. This activity, which implements
        // both dialog callback interfaces, is passed in, so adds come back through onAction.
        if (singleDialog == null || !singleDialog.isShowing()) {
            singleDialog = new MultipleSkuDialog(this, item, this, this);
            singleDialog.show();
        }
    }

    @Override
    public void showMultipleDialog(MultipleItem item) {
        // The popup_select view event is logged on every call, even when a dialog is already
        // showing and no new one opens.
        GAHelper.trackEvent("popup_select", ElementEventType.VIEW);
        if (multipleDialog == null || !multipleDialog.isShowing()) {
            multipleDialog = new SkuDialog(this, item, this, this);
            multipleDialog.show();
        }
    }

    @Override
    public void showSelfSelectionDialog(SelfSelectionItem item) {
        if (selfSelectionDialog == null || !selfSelectionDialog.isShowing()) {
            // The self-selection dialog receives a model that the data source builds from the
            // item, not the item itself.
            selfSelectionDialog = new PackageDialog2(this, ((CommodityInfoSource)presenter).buildPackageDialogModel(item), this, this);
            selfSelectionDialog.show();
        }

    }

    @Override
    public void showFastFoodDialog(FastFoodItem item) {
        // Dialog fragments are checked through getDialog, which returns null before the fragment
        // has created its dialog and after it is destroyed.
        if (fastFoodDialog == null || fastFoodDialog.getDialog() == null || !fastFoodDialog.getDialog().isShowing()) {
            fastFoodDialog = new FastFoodDialogFragment(this, this, item);
            fastFoodDialog.show(getSupportFragmentManager(), null);
        }
    }

    @Override
    public void onAction(BaseItemWrap actionItem) {
        // Adds one of the wrapped item, flies pendingView from the last onItemClick into the cart,
        // reports the add, then plays the cart view animation.
        NativeCart.getInstance().changeItemCount(actionItem, 1, null);
        animateToCart(0, pendingView);
        ((CommodityInfoSource)presenter).gaCommodity.eventId = "add_to_shopping_cart";
        reportCartAdd();
        cartView.startAnim();
    }
}

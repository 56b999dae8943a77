package com.renlevik.mobile.kingkong.biz.view.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.renlaria.jupiter.statistics.EventParams;
import com.renlaria.jupiter.statistics.ElementEventType;
import com.renlaria.jupiter.statistics.GAHelper;
import com.renlaria.jupiter.toolbox.ContextHolder;
import com.renlaria.jupiter.toolbox.EnvUtils;
import com.renlaria.jupiter.toolbox.ToastUtils;
import com.renlaria.jupiter.toolbox.dialog.DialogHelper;
import com.renlaria.jupiter.toolbox.h5.H5Callback;
import com.renlaria.jupiter.toolbox.h5.H5FunctionCaller;
import com.renlevik.mobile.kingkong.R;
import com.renlevik.mobile.kingkong.base.JupiterBaseActivity;
import com.renlevik.mobile.kingkong.base.model.TitleBar;
import com.renlevik.mobile.kingkong.biz.config.host.HostConfig;
import com.renlevik.mobile.kingkong.biz.datasource.CartDataModel;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.CartVOModel;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.SkuVOModel;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.SpuVOModel;
import com.renlevik.mobile.kingkong.biz.view.adapter.CartOffLineAdapter;
import com.renlevik.mobile.kingkong.biz.view.adapter.CartOnLineAdapter;
import com.renlevik.mobile.kingkong.biz.view.adapter.listener.OnItemActionListener;
import com.renlevik.mobile.kingkong.biz.view.cart.CartManager;
import com.renlevik.mobile.kingkong.biz.view.cart.listener.CartChangeListener;

/**
 * 购物车页
 */
public class TakeAwayCartActivity extends JupiterBaseActivity implements View.OnClickListener, CartChangeListener {
    private static final String TAG = CartManager.class.getSimpleName();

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

    private int status = 10;

    private H5FunctionCaller couponRequest;
    private RelativeLayout menuLayout;

    @Override
    protected TitleBar createModel() {
        return createCartModel();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cart;
    }

    @Override
    public String getPageName() {
        return "carttakeout";
    }

    protected CartDataModel createCartModel() {
        status = getIntent().getExtras().getInt("status");
        return new CartDataModel(status);
    }

    @Override
    protected void initViews() {
        super.initViews();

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
        originalPriceText.setPaintFlags(originalPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        findViewById(R.id.clear_invalid_tv).setOnClickListener(this);

        initLists();

        CartManager.getInstance().register(this);
        refreshViews();
        refreshPrices();

        requestCoupons();
        couponRequest.call(((CartDataModel) dataModel).getCouponParams());
    }

    private void initLists() {
        RecyclerView onlineRecycler = (RecyclerView) findViewById(R.id.online_rv);
        onlineRecycler.setLayoutManager(new LinearLayoutManager(this));
        offlineRecycler = (RecyclerView) findViewById(R.id.offline_rv);
        offlineRecycler.setLayoutManager(new LinearLayoutManager(this));

        onlineAdapter = new CartOnLineAdapter(this, R.layout.item_cart_online, ((CartDataModel) dataModel).getOnlineList());
        onlineAdapter.setOnCheckListener(new CartOnLineAdapter.OnCheckListener() {
            @Override
            public void onCheck(CartVOModel model, int position) {
                model.check = !model.check;
                if (onlineAdapter.isAllChecked()) {
                    allSelectImage.setTag("1");
                    allSelectImage.setImageResource(R.mipmap.ic_cart_select);
                } else {
                    allSelectImage.setTag("0");
                    allSelectImage.setImageResource(R.mipmap.ic_cart_disselect);
                }
                CartManager.getInstance().updateCheck(model);

                onlineAdapter.refresh();

                EventParams params = new EventParams();
                if (model.skuId != 0) {
                    params.put("skuid", model.skuId);
                }
                if (model.spuId != 0) {
                    params.put("spuid", model.spuId);
                }
                if (model.check) {
                    params.put("checked", 1);
                } else {
                    params.put("checked", 0);
                }
                if (couponRequest != null)
                    couponRequest.call(((CartDataModel) dataModel).getCouponParams());

                GAHelper.trackEvent("cart_select", params, ElementEventType.CLICK);
            }
        });
        onlineAdapter.setStatus(this.status);
        onlineAdapter.setItemActionListener(new OnItemActionListener() {
            @Override
            public void onAmountChanged(SpuVOModel model, int actionId, int[] value) {
            }

            @Override
            public void onAmountChanged(CartVOModel model, int delta, int[] value) {
                CartManager.getInstance().changeCount(model, delta);
                trackQuantityChange(model, delta);
            }
        });
        onlineRecycler.setAdapter(onlineAdapter);

        offlineAdapter = new CartOffLineAdapter(this, R.layout.item_cart_offline, ((CartDataModel) dataModel).getOfflineList());
        offlineRecycler.setAdapter(offlineAdapter);
    }

    private void trackQuantityChange(CartVOModel model, int delta) {
        EventParams params = new EventParams();
        if (model.spuId != 0)
            params.put("spuid", model.spuId);
        if (model.skuId != 0)
            params.put("skuid", model.skuId);

        if (delta == -1) {
            GAHelper.trackEvent("list_minus", params, ElementEventType.CLICK);
        } else {
            GAHelper.trackEvent("list_plus", params, ElementEventType.CLICK);
        }
    }

    private void requestCoupons() {
        if (couponRequest == null) {
            couponRequest = new H5FunctionCaller();
            couponRequest.init(this, new H5Callback() {
                @Override
                public void onResult(String response) {
                    JSONObject json = JSONObject.parseObject(response);
                    String coupons = json.getString("coupons");
                    ((CartDataModel) dataModel).discountPrice = json.getFloatValue("discountPrice");
                    ((CartDataModel) dataModel).coupons = coupons;
                    refreshViews();
                }

                @Override
                public void onTimeout() {
                    if (EnvUtils.isDebug(ContextHolder.getContext()))
                        ToastUtils.showLong("h5 function time out");
                }
            }, CartManager.getInstance().getH5Url(), "sale.getCoupons");
        }
    }

    private void refreshPrices() {
        CartDataModel model = (CartDataModel) dataModel;
        if (model.discountPrice == 0.0f) {
            if (model.isNoDiscount()) {
                hideViews(discountLayout);
                totalPriceText.setText("" + model.getPayPrice() + "");
            } else {
                showViews(discountLayout);
                totalPriceText.setText("" + model.actualTotalPrice + "");
                originalPriceText.setText("" + model.originalTotalPrice);
            }
        } else {
            showViews(discountLayout);
            totalPriceText.setText("" + model.getPayPrice() + "");
            originalPriceText.setText("" + model.actualTotalPrice);
        }
    }

    private void refreshViews() {
        CartDataModel model = (CartDataModel) dataModel;
        model.calculate();

        refreshPrices();

        if (model.checkedCount == 0 || !model.isReachMinPrice())
            submitButton.setAlpha(0.6f);
        else
            submitButton.setAlpha(1.0f);

        if (model.isReachMinPrice())
            submitButton.setText("");
        else
            submitButton.setText(CartManager.getInstance().getMinPriceTip() + "");


        if (model.getOfflineList().size() == 0)
            hideViews(offlineTitle, clearInvalidLayout, offlineRecycler);
        else
            showViews(offlineTitle, clearInvalidLayout, offlineRecycler);

        if (model.getOnlineList().size() == 0) {
            hideViews(menuLayout);
        } else {
            showViews(menuLayout);
        }

        if (model.getOnlineList().size() == 0 && model.getOfflineList().size() == 0) {
            showEmptyView("朋友，购物车没有东西哦~", "", null);
        } else {
            if (model.getOnlineList().size() == 0) {
                showViews(emptyLayout);
            } else {
                hideViews(emptyLayout);
            }
            hideEmptyView();
        }
    }

    @Override
    public void onClick(View v) {
        int status = 1;
        switch (v.getId()) {
            case R.id.all_img:
                if (v.getTag().equals("1")) {
                    v.setTag("0");
                    selectAll(false);
                    ((ImageView) v).setImageResource(R.mipmap.ic_cart_disselect);
                    status = 0;
                } else {
                    v.setTag("1");
                    selectAll(true);
                    ((ImageView) v).setImageResource(R.mipmap.ic_cart_select);
                }

                if (couponRequest != null)
                    couponRequest.call(((CartDataModel) dataModel).getCouponParams());

                onlineAdapter.refresh();
                GAHelper.trackEvent("cart_allselect", new EventParams().put("checked", status), ElementEventType.CLICK);
                break;
            case R.id.btn_submit:
                GAHelper.trackEvent("confirmbooking", ElementEventType.CLICK);

                if (this.status == 20) {
                    ToastUtils.show("");
                    return;
                }
                if (((CartDataModel) dataModel).checkedCount == 0) {
                    ToastUtils.show("");
                    return;
                }
                if (!((CartDataModel) dataModel).isReachMinPrice()) {
                    ToastUtils.show("未满足起送价");
                    return;
                }
                if (CartManager.getInstance().getLocation() == null) {
                    ToastUtils.show("未获取到定位地址，请重试.");
                    return;
                }
                submitOrder();
                break;

            case R.id.clear_invalid_tv:
                DialogHelper.createDialog(this, "", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((CartDataModel) dataModel).clearInvalid();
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
        if (((CartDataModel) dataModel).checkedCount == 0) {
            ToastUtils.show("");
            return;
        }

        ((CartDataModel) dataModel).prepareOrder();
        Intent booking = new Intent(Intent.ACTION_VIEW);
        booking.setData(Uri.parse("xbl://web?url=" + HostConfig.ORDER_CONFIRM_URL + "?shopid=" + CartManager.getInstance().getShopId() + "&type=30"));
        startActivityForResult(booking, 1001);
    }

    private void selectAll(boolean value) {
        ((CartDataModel) dataModel).checkAll(value);
        onlineAdapter.refresh();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001) {
            CartManager.getInstance().clearOrdered();
            CartManager.getInstance().reload();
            CartManager.getInstance().notifyCartChanged((SkuVOModel) null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CartManager.getInstance().unregister(this);
    }

    @Override
    public void onCartChanged(SkuVOModel newSkuModel) {
        ((CartDataModel) dataModel).reload();

        onlineAdapter.refresh();

        if (couponRequest != null)
            couponRequest.call(((CartDataModel) dataModel).getCouponParams());
    }
}

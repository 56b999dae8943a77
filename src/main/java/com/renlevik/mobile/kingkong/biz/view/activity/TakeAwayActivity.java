/*
 * Shows a takeaway shop's categories and commodities, lets the user add items to the shared cart,
 * and keeps the bottom cart bar in step with prices, delivery conditions and shop status. On
 * resume, when no address is selected, it either asks for location permission or uses the last
 * known location. loadShopData then asks TakeAwayDataSource for the shop by coordinates or by a
 * chosen address. Its success callback selects the first category, stores the delivery conditions
 * and discount script, applies the shop status and the address result, and sets the commodity sale
 * status. CartManager is a singleton shared with other screens: this activity registers as its
 * listener in initViews and unregisters in onDestroy. Address choices come back through request
 * code 1001 and reload the shop.
 */
package com.renlevik.mobile.kingkong.biz.view.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.a.a.e_2;
import com.renlaria.jupiter.location.LocationClientProvider;
import com.renlaria.jupiter.location.client.JupiterLocationListener;
import com.renlaria.jupiter.location.client.LocationClient;
import com.renlaria.jupiter.location.model.JupiterLocation;
import com.renlaria.jupiter.mapi.entity.ErrorMsg;
import com.renlaria.jupiter.statistics.EventParams;
import com.renlaria.jupiter.statistics.EventType;
import com.renlaria.jupiter.statistics.Statistics;
import com.renlaria.jupiter.util.AppGlobals;
import com.renlaria.jupiter.util.BuildUtils;
import com.renlaria.jupiter.util.DeviceUtils;
import com.renlaria.jupiter.util.DimenUtils;
import com.renlaria.jupiter.util.ToastUtils;
import com.renlaria.jupiter.util.Tuple;
import com.renlaria.jupiter.util.h5.H5FunctionCallback;
import com.renlaria.jupiter.util.h5.H5FunctionRunner;
import com.renlaria.jupiter.util.permission.PermissionCallback;
import com.renlaria.jupiter.util.permission.PermissionHelper;
import com.renlevik.mobile.kingkong.R;
import com.renlevik.mobile.kingkong.base.JupiterBaseActivity;
import com.renlevik.mobile.kingkong.base.datasource.BaseDataSource;
import com.renlevik.mobile.kingkong.base.datasource.RequestCallback;
import com.renlevik.mobile.kingkong.biz.datasource.TakeAwayDataSource;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.AllTakeAwayCommodityModel;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.CartVOModel;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.CategoryModel;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.ShopStatusVO;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.SkuVOModel;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.SpuVOModel;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.TakeOutSelectAddressModel;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.TakeawayAddressModel;
import com.renlevik.mobile.kingkong.biz.view.adapter.OrderMealCategoryAdapter;
import com.renlevik.mobile.kingkong.biz.view.adapter.SelfCommodityAdapter;
import com.renlevik.mobile.kingkong.biz.view.adapter.listener.OnItemActionListener;
import com.renlevik.mobile.kingkong.biz.view.adapter.listener.OnItemClickListener;
import com.renlevik.mobile.kingkong.biz.view.cart.CartManager;
import com.renlevik.mobile.kingkong.biz.view.cart.listener.CartChangeListener;
import com.renlevik.mobile.kingkong.biz.view.dialog.AddressDialog;
import com.renlevik.mobile.kingkong.biz.view.dialog.SkuDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * CartChangeListener lets CartManager reach refreshAfterSkuChange, and SkuDialog.OnConfirmListener
 * routes SKUs confirmed in the shared dialog into the cart through onSkuConfirm.
 */
public class TakeAwayActivity extends JupiterBaseActivity implements View.OnClickListener, CartChangeListener, SkuDialog.OnConfirmListener {


    private static final String LOG_TAG = SelfCommodityActivity.class.getSimpleName();
    private TextView totalCountTv;
    private TextView descTv;
    private TextView totalActualTv;
    private TextView totalOriginalTv;

    private TextView unitTv;
    private ImageView cartImg;
    private OrderMealCategoryAdapter categoryAdapter;
    private SelfCommodityAdapter commodityAdapter;
    private TextView shopNameTv;
    /**
     * Set true in onResume and false in onPause; refreshAfterSkuChange ignores cart changes while
     * it is false, and onResume catches up only when CartManager reports source type 10.
     */
    private boolean isResumed;
    /**
     * Kept so onRequestPermissionsResult can forward the system result to the request built in
     * requestLocationPermission; it stays null when no location permission was missing.
     */
    private PermissionHelper.PermissionRequest permissionRequest;
    /**
     * A new runner is made each time requestCoupons finds a nonempty discount script;
     * updateCartView calls it again for a non-empty cart, and onPause destroys it.
     */
    private H5FunctionRunner couponRequest;
    /**
     * Built on first use by showSkuDialog and reused, with only its spuModel swapped between
     * items.
     */
    private SkuDialog skuDialog;
    private ImageView maskedImg;
    private TextView noticeTv;
    private RelativeLayout noticeLayout;
    /**
     * The popup is built once; its content view is measured at build time so its width can center
     * the popup under the shop name.
     */
    private PopupWindow locationPopup;
    private View locationDisableView;
    /**
     * Inflated into the title bar center by initCenterView; a click opens the address chooser, and
     * a successful load shows it.
     */
    private View menuView;

    @Override
    protected BaseDataSource getPresenter() {
        return createPresenter();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_self_commodity;
    }

    @Override
    protected void initViews() {
        super.initViews();

        CartManager.getInstance().addListener(this);
        totalCountTv = findViewById(R.id.total_count_tv);
        descTv = findViewById(R.id.desc_tv);
        totalActualTv = findViewById(R.id.total_actual_tv);
        totalOriginalTv = findViewById(R.id.total_original_tv);
        // Adds strike-through to the original total so it reads as the price before discount.
        totalOriginalTv.setPaintFlags(totalOriginalTv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG); //middle line
        unitTv = findViewById(R.id.unit_tv);
        cartImg = findViewById(R.id.cart_img);
        shopNameTv = findViewById(R.id.shop_name);
        maskedImg = findViewById(R.id.masked_img);
        noticeTv = findViewById(R.id.notice_tv);
        noticeLayout = findViewById(R.id.notice_rl);

        findViewById(R.id.cart_rl).setOnClickListener(this);
        CartManager.getInstance().setCartView(cartImg);

        showLoading();
        // The adapters wrap the data source's own categories and commodities lists, so they need
        // the presenter to exist and show whatever those lists hold after each load.
        initAdapters();

        CartManager.getInstance().restoreCart();       //here restore cart data
    }

    /**
     * Builds the request only from location permissions not yet held. For example, with coarse
     * granted and fine missing, only fine is asked for; with both granted it returns without
     * loading anything.
     */
    private void requestLocationPermission() {
        List<String> permissions = new ArrayList<>();
        if (!PermissionHelper.with(this).hasPermission("android.permission.ACCESS_COARSE_LOCATION")) {
            permissions.add("android.permission.ACCESS_COARSE_LOCATION");
        }

        if (!PermissionHelper.with(this).hasPermission("android.permission.ACCESS_FINE_LOCATION")) {
            permissions.add("android.permission.ACCESS_FINE_LOCATION");
        }

        // The array is sized to the number of missing permissions, so a zero length means nothing
        // needs asking.
        String[] permissionArr = new String[permissions.size()];
        if (permissionArr.length == 0) {
            return;
        }

        permissionArr = permissions.toArray(permissionArr);

        // Request code 1000 is used; the system answer reaches this request through
        // onRequestPermissionsResult.
        permissionRequest = PermissionHelper.with(this).permissions(permissionArr).
                onGranted(new PermissionCallback() {
                    @Override
                    protected void call() {
                        // On grant, the shared location client is stopped and started again before
                        // the listener is attached. A successful fix loads the shop by coordinates
                        // with no address.
                        LocationClient locationClient = LocationClientProvider.get(TakeAwayActivity.this);
                        locationClient.stop();
                        locationClient.start();
                        locationClient.setLocationListener(new JupiterLocationListener() {
                            @Override
                            public void onLocationSuccess(JupiterLocation location) {
                                loadShopData(location.getLatitude(), location.getLongitude(), null);
                            }

                            @Override
                            public void onLocationFail(JupiterLocation location) {
                                // A location failure is tracked, and the shop loads as when the
                                // permission is denied.
                                Statistics.track("locationfail", EventType.VIEW);
                                loadShopData(0, 0, null);
                            }
                        });
                    }
                }).onDenied(new PermissionCallback() {
            @Override
            protected void call() {
                // On denial, the failure is tracked, a long toast tells the user the location
                // permission was refused, and the shop loads with zero coordinates and no address,
                // as on a failed fix.
                Statistics.track("locationfail", EventType.VIEW);
                ToastUtils.showLong("定位权限被拒绝，请前往设置开启定位权限.");
                loadShopData(0, 0, null);
            }
        }).request(1000);
    }

    @Override
    public String getPageName() {
        return "shoptakeout";
    }

    @Override
    protected void initCenterView() {
        super.initCenterView();
        getTitleBar().getCenterContainer().removeAllViews();
        menuView = LayoutInflater.from(this).inflate(R.layout.view_self_commodity_menu, titleBar.getCenterContainer(), true).findViewById(R.id.self_commodity_menu);
        menuView.setOnClickListener(this);
    }

    private void initAdapters() {
        RecyclerView categoryRv = findViewById(R.id.category_rv);
        final RecyclerView commodityRv = findViewById(R.id.commodity_rv);

        categoryAdapter = new OrderMealCategoryAdapter(this, R.layout.item_order_meal_category, ((TakeAwayDataSource) presenter).categories);
        categoryAdapter.setOnItemClickListener(new OnItemClickListener<CategoryModel>() {
            @Override
            public void onItemClick(View view, int position, CategoryModel categoryModel) {
                Statistics.track("categorytab", new EventParams().put("index", position).put("categoryName", categoryModel.categoryName), EventType.CLICK);
                ((TakeAwayDataSource) presenter).selectCategory(categoryModel.categoryId);
                updateNotice(categoryModel.categoryDesc);
                commodityAdapter.c();
                categoryAdapter.c();
                commodityRv.b(0);
            }
        });
        commodityAdapter = new SelfCommodityAdapter(this, R.layout.item_self_commodity, ((TakeAwayDataSource) presenter).commodities);

        categoryRv.setLayoutManager(new LinearLayoutManager(this));
        categoryRv.setAdapter(categoryAdapter);

        commodityRv.setLayoutManager(new LinearLayoutManager(this));
        commodityAdapter.setOnItemActionListener(new OnItemActionListener() {
            @Override
            public void onSpuClick(SpuVOModel spuModel, int groupPosition, int[] shopXY) {
                if (spuModel == null || spuModel.skuVOs.size() == 0)
                    return;

                // Single items use their first SKU, which takes the item's type. Without a dialog,
                // an empty SKU description falls back to the item's description, and the SKU is
                // added with an animation starting at shopXY. The click is tracked in either case.
                if (spuModel.spuType == 10) {       //instance data
                    if (spuModel.skuVOs != null && spuModel.skuVOs.size() > 0) {
                        SkuVOModel vo = spuModel.skuVOs.get(0);
                        vo.spuType = spuModel.spuType;
                        if (!vo.needShowSkuDialog()) {
                            if (TextUtils.isEmpty(vo.skuDesc)) {
                                vo.skuDesc = spuModel.spuDesc;
                            }
                            CartManager.getInstance().withAnimation(TakeAwayActivity.this, shopXY).addSku(vo, groupPosition, false);
                        } else {
                            showSkuDialog(spuModel);
                        }

                        trackSkuChange(0, vo.skuId, groupPosition);
                    }

                } else if (spuModel.spuType == 20) {              //combo data
                    // A combo with a single choice is added whole, with its first SKU marked with
                    // the combo type; otherwise the SKU dialog picks the option.
                    if (spuModel.isSingleSpu()) {
                        spuModel.skuVOs.get(0).spuType = spuModel.spuType;
                        CartManager.getInstance().withAnimation(TakeAwayActivity.this, shopXY).addSpu(spuModel, groupPosition);
                        trackSkuChange(0, spuModel.skuVOs.get(0).skuId, groupPosition);
                    } else {
                        showSkuDialog(spuModel);
                    }

                } else if (spuModel.spuType == 30) {             //service data
                    // Service items are forced to status 10 before adding and are tracked by spu
                    // id alone, because the zero skuid is dropped by trackSkuChange.
                    spuModel.status = 10;
                    CartManager.getInstance().withAnimation(TakeAwayActivity.this, shopXY).addSpu(spuModel, groupPosition);
                    trackSkuChange(spuModel.spuId, 0, groupPosition);
                }
            }

            @Override
            public void onCartItemClick(CartVOModel cartVOModel, int groupPosition, int[] xy) {

            }
        });
        commodityRv.setAdapter(commodityAdapter);
    }

    /**
     * Zero ids are left out of the event, and groupPosition -1 selects list_minus. For example,
     * trackSkuChange(0, 123, 2) sends only skuid 123 as list_plus.
     */
    private void trackSkuChange(int spuid, int skuid, int groupPosition) {
        EventParams params = new EventParams();

        if (spuid != 0) {
            params.put("spuid", spuid);
        }

        if (skuid != 0) {
            params.put("skuid", skuid);
        }

        if (groupPosition == -1) {
            Statistics.track("list_minus", params, EventType.CLICK);

        } else {
            Statistics.track("list_plus", params, EventType.CLICK);

        }
    }

    /**
     * Runs the function sale.getCoupons from the shop's discount script only when that script is
     * nonempty. Its JSON result supplies a coupons string and a discountPrice; both go to
     * CartManager, and the discount drives updateTotalPrice. Called on resume and after each
     * successful load.
     */
    private void requestCoupons() {
        if (!TextUtils.isEmpty(((TakeAwayDataSource) presenter).discountJs)) {
            couponRequest = new H5FunctionRunner();
            couponRequest.run(this, new H5FunctionCallback() {
                @Override
                public void onResult(String s) {
                    e_2 json = com.a.a.a_2.b(s);
                    String couponJson = json.i("coupons");
                    float discount = json.h("discountPrice");

                    CartManager.getInstance().setCoupons(couponJson);
                    CartManager.getInstance().setDiscountPrice(discount);

                    updateTotalPrice(discount);
                }

                @Override
                public void onTimeout() {
                    // A timeout is shown only in debug builds and otherwise passes silently.
                    if (BuildUtils.isDebug(AppGlobals.getContext())) {
                        ToastUtils.showShort("h5 function time out");
                    }
                }
            }, ((TakeAwayDataSource) presenter).discountJs, "sale.getCoupons");
        }
    }

    /**
     * An empty or null description hides the whole notice bar rather than showing blank text.
     */
    private void updateNotice(String desc) {
        if (TextUtils.isEmpty(desc)) {
            hideViews(noticeLayout);
        } else {
            showViews(noticeLayout);
            noticeTv.setText(desc);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        CartManager.getInstance().restoreCart();            //here restore cart data
        loadShopData(0, 0, CartManager.getInstance().getSelectedAddress());
    }

    /**
     * The x offset centers the popup under the shop name: for a 300px popup and a 200px name it is
     * -150 + 100 = -50, shifting it 50px left. Both halves use integer division.
     */
    private void showLocationDisablePopup() {
        if (locationPopup == null) {
            locationPopup = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            locationDisableView = LayoutInflater.from(this).inflate(R.layout.view_take_away_location_disable, null, false);
            locationDisableView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            locationPopup.setContentView(locationDisableView);
            locationPopup.setFocusable(false);
        }

        // measure(0, 0) asks for the unspecified-mode size, because a zero spec is UNSPECIFIED, so
        // the name's wanted width is fresh before the offset is computed.
        shopNameTv.measure(0, 0);
        locationPopup.showAsDropDown(shopNameTv, -locationDisableView.getMeasuredWidth() / 2 + shopNameTv.getMeasuredWidth() / 2, 0);
    }

    /**
     * Names of nine or more characters also show the mask image. A null content would fail on
     * length, so callers pass a string.
     */
    private void updateShopName(String content) {
        shopNameTv.setText(content);
        if (content.length() >= 9)      //long names get the mask image
        {
            showViews(maskedImg);
        } else {
            hideViews(maskedImg);
        }
    }

    /**
     * A zero discount with only original prices in the cart shows the plain total and hides the
     * original total and unit. A zero discount with discounted items shows the actual total and
     * the struck-out original total. Any nonzero discount shows the actual total against the plain
     * total, with the unit shown.
     */
    private void updateTotalPrice(float meetingPrice) {
        if (meetingPrice == 0) {
            if (CartManager.getInstance().isOriginalPriceOnly()) {
                BigDecimal actualPrice = CartManager.getInstance().getTotalPrice();
                totalActualTv.setText("合计: " + actualPrice + "元");
                hideViews(totalOriginalTv, unitTv);
            } else {
                showViews(totalOriginalTv);
                totalActualTv.setText("合计: " + CartManager.getInstance().getActualTotalPrice() + "元");
                totalOriginalTv.setText(CartManager.getInstance().getOriginalTotalPrice() + "元");
            }
        } else {
            showViews(totalOriginalTv, unitTv);
            totalActualTv.setText("合计: " + CartManager.getInstance().getActualTotalPrice() + "元");
            totalOriginalTv.setText(CartManager.getInstance().getTotalPrice() + "元");
        }
    }

    /**
     * Shows loading, then asks the data source for commodities by address or coordinates; only the
     * callback below hides the loading state.
     */
    private void loadShopData(double latitude, double longitude, TakeawayAddressModel addressModel) {
        showLoading();
        RequestCallback<AllTakeAwayCommodityModel> callback = new RequestCallback<AllTakeAwayCommodityModel>() {
            @Override
            public void onSuccess(AllTakeAwayCommodityModel allTakeAwayCommodityModel) {
                super.onSuccess(allTakeAwayCommodityModel);
                // Selects the first category, when any exists, in both the adapter and the data
                // source, and shows its notice.
                if (((TakeAwayDataSource) presenter).categories.size() > 0) {
                    CategoryModel model = ((TakeAwayDataSource) presenter).categories.get(0);
                    categoryAdapter.setSelectedPosition(0);
                    ((TakeAwayDataSource) presenter).selectCategory(model.categoryId);
                    updateNotice(model.categoryDesc);
                }

                showViews(menuView);
                // The take-out conditions are stored before updateShopStatus runs, which for
                // status 10 redraws the cart bar from CartManager.
                CartManager.getInstance().setTakeOutCondition(allTakeAwayCommodityModel.takeOutConditionVo);
                ((TakeAwayDataSource) presenter).discountJs = allTakeAwayCommodityModel.discountJs;
                requestCoupons();

                updateShopStatus(allTakeAwayCommodityModel.shopStatusVo);

                if (allTakeAwayCommodityModel.takeOutSelectAddressResult != null) {
                    handleAddressResult(allTakeAwayCommodityModel.takeOutSelectAddressResult);
                }

                updateShopStatus(allTakeAwayCommodityModel.shopStatusVo);

                if (allTakeAwayCommodityModel.takeOutSelectAddressResult != null &&
                        allTakeAwayCommodityModel.takeOutSelectAddressResult.userReceiveVO != null) {
                    // Saves the store id of the returned receive address under takeaway_shopid in
                    // AppGlobals.
                    AppGlobals.putString("takeaway_shopid", String.valueOf(allTakeAwayCommodityModel.takeOutSelectAddressResult.userReceiveVO.storeId));
                }
                // Sale status becomes 20 when the address code is 40, 50 or 31, or when a shop
                // status exists and is not 10; otherwise it becomes 10. This replaces the value
                // updateShopStatus set. For example, code 31 with shop status 10 gives 20.
                if (allTakeAwayCommodityModel.takeOutSelectAddressResult != null && (allTakeAwayCommodityModel.takeOutSelectAddressResult.userReceiveCode == 40
                        || allTakeAwayCommodityModel.takeOutSelectAddressResult.userReceiveCode == 50 || allTakeAwayCommodityModel.takeOutSelectAddressResult.userReceiveCode == 31)
                        || allTakeAwayCommodityModel.shopStatusVo != null && allTakeAwayCommodityModel.shopStatusVo.shopStatusCode != 10) {
                    commodityAdapter.setSaleStatus(20);          //if the user can not be delivered to this shop, need to make sure all the sku are off shelf
                } else {
                    commodityAdapter.setSaleStatus(10);          //change commodity sale status
                }

                // Both lists refresh only after the category, sale status and address state are
                // all set.
                categoryAdapter.c();
                commodityAdapter.c();
                hideLoading();

                showContent();
            }

            @Override
            public void onFailure(ErrorMsg errorMsg) {
                super.onFailure(errorMsg);
                ToastUtils.show(errorMsg.content);
                hideLoading();
                showErrorView(TakeAwayActivity.this);
                updateShopName("获取失败");

                categoryAdapter.c();
                commodityAdapter.c();
            }
        };
        ((TakeAwayDataSource) presenter).loadCommodities(addressModel, latitude, longitude, callback);
    }

    /**
     * Codes 10, 20 and 30 show the returned address and set its addressType (10 for code 10, 20
     * otherwise). Codes 30 and 31 also offer the history address dialog. Codes 31, 40 and 50 show
     * the location popup, and 50 shows the location failure text instead of an address. Other
     * codes skip the switch, and codes 10 to 40 need a non-null userReceiveVO.
     */
    private void handleAddressResult(TakeOutSelectAddressModel addressResult) {
        switch (addressResult.userReceiveCode) {
            case 10:
                addressResult.userReceiveVO.addressType = 10;
                updateShopName(addressResult.userReceiveVO.receiveAddress);
                break;
            case 20:
                shopNameTv.setText(addressResult.userReceiveVO.receiveAddress);
                updateShopName(addressResult.userReceiveVO.receiveAddress);
                addressResult.userReceiveVO.addressType = 20;
                break;
            case 30:
                updateShopName(addressResult.userReceiveVO.receiveAddress);
                showAddressPopup(addressResult.userHistoryReceiveVOs);
                addressResult.userReceiveVO.addressType = 20;
                break;
            case 31:
                updateShopName(addressResult.userReceiveVO.receiveAddress);
                showLocationDisablePopup();
                showAddressPopup(addressResult.userHistoryReceiveVOs);
                break;
            case 40:
                Statistics.track("cannotdeliver", EventType.VIEW);
                updateShopName(addressResult.userReceiveVO.receiveAddress);
                showLocationDisablePopup();
                break;
            case 50:
                updateShopName("定位失败");
                showLocationDisablePopup();
                break;
        }

        // Dismisses a showing location popup only for codes other than 31, 40 and 50, since those
        // are the codes that show it.
        if (locationPopup != null && locationPopup.isShowing()) {        //if the result is ok, need to dismiss the locationDisablePopup
            if (addressResult.userReceiveCode != 40 && addressResult.userReceiveCode != 50
                    && addressResult.userReceiveCode != 31) {            //40 stands the deliverFailType
                locationPopup.dismiss();
            }
        }
    }

    /**
     * A null list shows nothing. A null selection stands for the other-address entry and opens the
     * address chooser with request 1001; a real address is stored in CartManager and the shop
     * reloads with it. The dismiss event is tracked on every close, including after a selection.
     */
    private void showAddressPopup(List<TakeawayAddressModel> addressModels) {
        if (addressModels == null)
            return;

        Statistics.track("addresspopup", EventType.VIEW);

        final AddressDialog addressDialog = new AddressDialog(this);
        addressDialog.setAddresses(addressModels);
        addressDialog.setDialogTitle("请选择收货地址");
        addressDialog.setOnAddressSelectListener(new AddressDialog.OnAddressSelectListener() {
            @Override
            public void onAddressSelected(TakeawayAddressModel selectedAddress) {
                if (selectedAddress == null) {
                    startUrlForResult("xbl://chooseaddress?type=20", 1001);
                    Statistics.track("address_other", EventType.CLICK);
                } else {
                    CartManager.getInstance().setSelectedAddress(selectedAddress);
                    loadShopData(0, 0, CartManager.getInstance().getSelectedAddress());
                    Statistics.track("address_click", EventType.CLICK);
                }
                addressDialog.dismiss();
            }
        });
        addressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                Statistics.track("address_close", EventType.CLICK);
            }
        });
        addressDialog.show();
    }


    /**
     * A null status changes nothing. Status 10 restores the normal cart icon and redraws the cart
     * bar. Any other status shows the closed icon, with one text for 20 and another for the rest,
     * plus the status description. The raw code goes to both the adapter and CartManager.
     */
    private void updateShopStatus(ShopStatusVO shopStatus) {
        if (shopStatus != null) {
            if (shopStatus.shopStatusCode == 10) {            //normal status
                cartImg.setImageResource(R.mipmap.ic_cart);
                updateCartView();

            } else {
                cartImg.setImageResource(R.mipmap.ic_cart_close);
                if (shopStatus.shopStatusCode == 20) {
                    totalActualTv.setText("打烊啦");
                } else {
                    totalActualTv.setText("配送小哥累瘫了");
                }

                showViews(descTv);
                descTv.setText(shopStatus.shopStatusDesc);
                hideViews(totalOriginalTv, unitTv);

            }
            commodityAdapter.setSaleStatus(shopStatus.shopStatusCode);//change commodity sale status
            CartManager.getInstance().setShopStatus(shopStatus.shopStatusCode);
        }
    }

    /**
     * Factory for the data source, kept protected so it can be overridden.
     */
    protected TakeAwayDataSource createPresenter() {
        return new TakeAwayDataSource();
    }

    /**
     * Tracks the popup, reuses the single dialog with the new item, and sets its width only after
     * show. The width is the screen width minus 20dp on each side: on a 1080px screen at density 3
     * that is 1080 - 60 * 2 = 960px.
     */
    private void showSkuDialog(SpuVOModel spuModel) {

        Statistics.track("popup_select", EventType.VIEW);
        if (skuDialog == null) {
            skuDialog = new SkuDialog(this);
            skuDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            skuDialog.setOnConfirmListener(this);
        }

        skuDialog.spuModel = spuModel;
        skuDialog.show();
        Tuple<Integer, Integer> screenSize = DeviceUtils.getScreenSize(this);
        WindowManager.LayoutParams attributes = skuDialog.getWindow().getAttributes();
        attributes.width = screenSize.getFirst() - DimenUtils.dp2px(20f, this) * 2;
        skuDialog.getWindow().setAttributes(attributes);
    }

    @Override
    public void onSkuConfirm(SkuVOModel sku, int[] xy) {
        try {
            CartManager.getInstance().withAnimation(this, xy).addSku(sku.clone(), 1);
            Statistics.track("popup_confirm", EventType.CLICK);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.refresh_tv:
                showLoading();
                loadShopData(0, 0, CartManager.getInstance().getSelectedAddress());
                break;

            case R.id.cart_rl:
                Statistics.track("gotocart", EventType.CLICK);

                int shopStatus = 10;
                if (((TakeAwayDataSource) presenter).getCommodityModel() != null) {
                    shopStatus = ((TakeAwayDataSource) presenter).getCommodityModel().shopStatusVo.shopStatusCode;
                }

                Bundle bundle = new Bundle();
                bundle.putInt("status", shopStatus);
                startUrl("xbl://tacart", bundle);
                break;

            case R.id.self_commodity_menu:
                Statistics.track("selectaddress", EventType.CLICK);
                startUrlForResult("xbl://chooseaddress?type=20", 1001);
                break;
        }
    }

    /**
     * Caps the badge at 99+. An empty cart hides the price views and shows the minimum order price
     * with either the delivery fee or free delivery, where an empty fee or "0" counts as free. A
     * non-empty cart uses CartManager's margin price to decide the description line.
     */
    private void updateCartView() {
        int totalSize = CartManager.getInstance().getTotalCount();
        if (totalSize > 99) {
            totalCountTv.setText("99+");
        } else {
            totalCountTv.setText(totalSize + "");
        }

        descTv.setTextColor(getResources().getColor(R.color.back_text_color));


        String minimalGoodPriceValue = CartManager.getInstance().getMinimalGoodPrice();
        String minimalSendPriceValue = CartManager.getInstance().getDeliveryFee();


        if (CartManager.getInstance().getTotalCount() == 0) {
            hideViews(totalOriginalTv, unitTv, descTv, totalCountTv);
            StringBuffer buffer = new StringBuffer();
            buffer.append(minimalGoodPriceValue).append("元起送,");
            if (!TextUtils.isEmpty(minimalSendPriceValue) && !minimalSendPriceValue.equals("0")) {
                buffer.append(minimalSendPriceValue).append("配送费");
            } else {
                buffer.append("免配送费");
            }
            totalActualTv.setText(buffer);
        } else {
            // Runs the coupon function again with the data source's current coupon query whenever
            // the cart has items.
            if (couponRequest != null) {
                couponRequest.call(((TakeAwayDataSource) presenter).getCouponQuery());
            }
            showViews(totalCountTv, descTv);
            BigDecimal marginPrice = CartManager.getInstance().getMarginPrice();
            // A margin of zero or more means the minimum order is met. For example, a margin of
            // -5.50 gives the red text saying 5.50 is still missing; a met margin with fee 3 shows
            // the extra fee; a met margin with a free fee shows free delivery.
            boolean meetSendCondition = CartManager.getInstance().getMarginPrice().floatValue() >= 0;
            String advicePrice = "";
            if (!TextUtils.isEmpty(minimalSendPriceValue) && !minimalSendPriceValue.equals("0") || !meetSendCondition) {//need the send fee
                if (meetSendCondition) {
                    descTv.setText("另需配送费" + minimalSendPriceValue + "元");
                } else {
                    descTv.setTextColor(getResources().getColor(R.color.actual_price_text_color));
                    descTv.setText("还差" + marginPrice.abs() + "元起送");
                }
            } else {
                advicePrice = "免配送费";
                descTv.setText(advicePrice);
            }
        }
    }


    @Override
    public void refreshAfterSkuChange(SkuVOModel sku) {
        if (isResumed) {
            ((TakeAwayDataSource) presenter).syncCartCount();
            commodityAdapter.c();
            categoryAdapter.c();
            updateCartView();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;
        requestCoupons();

        if (CartManager.getInstance().getSourceType() == 10) {
            refreshAfterSkuChange(null);
        }

        //no address chosen yet, so locate first
        if (CartManager.getInstance().getSelectedAddress() == null) {
            boolean coarsePermission = PermissionHelper.with(this).hasPermission("android.permission.ACCESS_COARSE_LOCATION");
            boolean finePermission = PermissionHelper.with(this).hasPermission("android.permission.ACCESS_FINE_LOCATION");

            if (!coarsePermission && !finePermission) {
                requestLocationPermission();
            } else {
                JupiterLocation location = LocationClientProvider.get(this).getLastLocation();
                loadShopData(location.getLatitude(), location.getLongitude(), null);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (couponRequest != null) {
            couponRequest.destroy();
        }
        this.isResumed = false;
    }

    @Override
    protected void onDestroy() {
        CartManager.getInstance().removeListener(this);
        CartManager.getInstance().setCartView((View) null);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Statistics.track("shopousidelist_back", EventType.CLICK);

        CartManager.getInstance().clear(true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (this.permissionRequest != null) {
            this.permissionRequest.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK && data.getParcelableExtra("data") != null) {
            TakeawayAddressModel address = data.getParcelableExtra("data");
            CartManager.getInstance().setSelectedAddress(address);

            shopNameTv.setText(address.receiveAddress);
            loadShopData(0, 0, CartManager.getInstance().getSelectedAddress());

        }
    }
}

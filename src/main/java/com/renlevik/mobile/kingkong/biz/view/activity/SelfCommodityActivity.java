/*
 * Runs the self-pickup shopping page: a category list, a commodity list, a cart bar with totals,
 * and dialogs for item detail and option choice. On every resume it checks location permission,
 * then either opens the pickup-address picker (when no located shop and no chosen store exist) or
 * loads the shop list through the SelfPickupDataSource presenter. A successful list load runs the
 * store's discount script, then validates the cached cart, and only then updates shop status, the
 * title menu and the category scroll position. The activity listens to the StoreShopSource and
 * SelfTakeCart singletons from initPage until onDestroy: a store change reloads the list, and a
 * cart change re-sorts commodities and re-runs the coupon script. The cart, cached store and
 * selected category are saved in onPause.
 */
package com.renlevik.mobile.kingkong.biz.view.activity;

import android.Manifest;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.renlaria.jupiter.mapi.entity.ErrorMsg;
import com.renlaria.jupiter.statistics.ElementEventType;
import com.renlaria.jupiter.statistics.EventParams;
import com.renlaria.jupiter.statistics.GAHelper;
import com.renlaria.jupiter.toolbox.AppConfig2;
import com.renlaria.jupiter.toolbox.AppInfo;
import com.renlaria.jupiter.toolbox.DensityUtil;
import com.renlaria.jupiter.toolbox.ToastUtil;
import com.renlaria.jupiter.toolbox.b.JsCallback;
import com.renlaria.jupiter.toolbox.b.JsEngine;
import com.renlaria.jupiter.toolbox.callback.PermissionManager;
import com.renlaria.jupiter.toolbox.callback.VoidCallback;
import com.renlevik.mobile.kingkong.R;
import com.renlevik.mobile.kingkong.base.a.DataLoadAdapter;
import com.renlevik.mobile.kingkong.base.a.DataSource;
import com.renlevik.mobile.kingkong.base.JupiterBaseActivity;
import com.renlevik.mobile.kingkong.base.misc.baseadapter.MultiItemTypeAdapter;
import com.renlevik.mobile.kingkong.biz.businesslogic.cart.SelfTakeCart;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item.BaseItem;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item.FastFoodItem;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item.MultipleItem;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item.SelfSelectionItem;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item.SingleItem;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.itemdialoghelper.ItemDialogHelper;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.itemwrap.BaseItemWrap;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.itemwrap.ItemWrapHelper;
import com.renlevik.mobile.kingkong.biz.datasource.SelfPickupDataSource;
import com.renlevik.mobile.kingkong.biz.datasource.cart.listener.CartListener;
import com.renlevik.mobile.kingkong.biz.datasource.entity.dataloader.ListCategoryDataLoader;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.BizShopStatusVo;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.DetailInput;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.GaCommodityModel;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.ListCategoryVO;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.ListSkuForSelfByFirstNewResult;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.ShopDetailVO;
import com.renlevik.mobile.kingkong.biz.datasource.entity.presenter.H5CouponResultModel;
import com.renlevik.mobile.kingkong.biz.shop.LocationShopSource;
import com.renlevik.mobile.kingkong.biz.shop.ShopManager;
import com.renlevik.mobile.kingkong.biz.shop.StoreShopSource;
import com.renlevik.mobile.kingkong.biz.util.CartAnimHelper;
import com.renlevik.mobile.kingkong.biz.view.adapter.SelfCommodityAdapter;
import com.renlevik.mobile.kingkong.biz.view.adapter.SelfCommodityCategoryAdapter;
import com.renlevik.mobile.kingkong.biz.view.adapter.click.CommodityAdapterListener;
import com.renlevik.mobile.kingkong.biz.view.dialog.ErrorView;
import com.renlevik.mobile.kingkong.biz.view.dialog.MultipleSkuDialog;
import com.renlevik.mobile.kingkong.biz.view.dialog.PackageDialog2;
import com.renlevik.mobile.kingkong.biz.view.dialog.SkuDialog;
import com.renlevik.mobile.kingkong.biz.view.dialog.callback.DialogActionListener;
import com.renlevik.mobile.kingkong.biz.view.dialog.callback.DialogDismissListener;
import com.renlevik.mobile.kingkong.biz.view.dialog.dialogfragment.CommodityDetailDialogFragment;
import com.renlevik.mobile.kingkong.biz.view.dialog.dialogfragment.FastFoodDialogFragment;
import com.renlevik.mobile.kingkong.biz.view.dialog.dialogfragment.SelfPickUpAddressDialogFragment;
import com.renlevik.mobile.kingkong.biz.view.widget.CartView;

import java.util.ArrayList;
import java.util.List;

/**
 * Two onItemClick overloads exist: the one taking a ViewHolder handles category taps, and the one
 * taking a BaseItem receives commodity add and remove actions routed from onAddCommodity and
 * onRemoveCommodity.
 */
public class SelfCommodityActivity extends JupiterBaseActivity implements View.OnClickListener,MultiItemTypeAdapter.OnItemClickListener, StoreShopSource.StoreChangeListener,
        ItemDialogHelper.ShowCommodityDialogListener, CartListener, ListCategoryDataLoader.CategoryDataLoaderListener,SelfCommodityAdapter.CommodityActionListener,
		CommodityAdapterListener, DialogDismissListener,DialogActionListener {

	private TextView descTv;//价格区下面的说明
	private TextView totalActualTv;//实价总计
	private TextView totalOriginalTv;//原价总计
	private TextView unitTv;
	private CartView cartView;//购物车
	private TextView shopNameTv;//门店名称
	/**
	 * Overlay shown by updateShopName only when the store name is 9 or more characters long.
	 */
	private ImageView maskedImg;
	private TextView noticeTv;//公告
	private RelativeLayout noticeLayout;//公告区
	private TextView popupSelfTv;//位于标题栏下方的提示条

	private SelfCommodityCategoryAdapter categoryAdapter;

	private SelfCommodityAdapter commodityAdapter;

	/**
	 * The three dialog fields hold the last dialog of each kind, so a new one is created only when
	 * none is showing.
	 */
	private PackageDialog2 selfSelectionDialog;

	private SkuDialog multipleItemDialog;

	private PermissionManager.PermissionRequest permissionRequest;

	private View commodityMenuView;
	protected CommodityDetailDialogFragment commodityDetailDialog;//详情弹框
	protected FastFoodDialogFragment fastFoodDialog;//快餐弹框
	protected MultipleSkuDialog singleItemDialog;//单品 无多变体（规格）的弹框
	/**
	 * Set on each commodity onItemClick (null for removals), and used later by onAction as the
	 * start point of the fly-to-cart animation.
	 */
	protected View pendingItemView;//显示的商品
    /**
     * Null until a loaded result carries a discount script; replaced on each load by runDiscountJs
     * and released in onPause.
     */
    private JsEngine jsCalculator;//js 和 h5 交互

	private ErrorView categoryErrorView = null;
	protected RecyclerView categoryRecyclerView = null;
	protected RecyclerView commodityRecyclerView = null;

	/**
	 * Every presenter cast in this class assumes createDataSource returns a SelfPickupDataSource;
	 * an override must keep that type.
	 */
	@Override
	protected DataSource createPresenter() {
		return createDataSource();
	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_self_commodity;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_selfpickup_zoom;
	}

	@Override
	protected void initPage() {
		super.initPage();
		rootLayout.setBackgroundColor(Color.TRANSPARENT);
		descTv = (TextView) findViewById(R.id.desc_tv);
		totalActualTv = (TextView) findViewById(R.id.total_actual_tv);
		totalOriginalTv = (TextView) findViewById(R.id.total_original_tv);
		// The original total only appears when it differs from the actual total, so it is drawn
		// struck through.
		totalOriginalTv.setPaintFlags(totalOriginalTv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);//设置删除线
		unitTv = (TextView) findViewById(R.id.unit_tv);
		cartView = (CartView) findViewById(R.id.cart_view);
		shopNameTv = (TextView) findViewById(R.id.shop_name);
		findViewById(R.id.cart_rl).setOnClickListener(this);
		maskedImg = (ImageView) findViewById(R.id.masked_img);
		noticeLayout = (RelativeLayout) findViewById(R.id.notice_rl);
		noticeTv = (TextView) findViewById(R.id.notice_tv);
		popupSelfTv = (TextView) findViewById(R.id.text_popup_self);

		categoryErrorView = (ErrorView) findViewById(R.id.category_errorview);

		// Retry reloads only the currently selected category through its own loader.
		categoryErrorView.setOnRefreshClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				reloadCategories();
			}
		});

		// In jump-page mode loadShopCart opens the cart and finishes this activity instead of
		// showing the list, so the title bar is not needed.
		if (((SelfPickupDataSource) presenter).isJumpPageEnabled()) {
			getTitleBar().hide();
		} else {
			getTitleBar().show();
		}

		initRecyclerViews();
		// Both registrations are removed in onDestroy; until then store and cart changes call back
		// into onStoreChanged and onChanged.
		StoreShopSource.getInstance().addListener(this);
		SelfTakeCart.getInstance().addObserver(this);
	}

	//定位请求
	private void requestLocationPermissions() {
		// Collects only the location permissions not yet held; if both are held the array is empty
		// and nothing is requested. Both grant and denial continue to checkLocationAndLoad, so the
		// page still loads without location, and denial also logs "locationfail" and shows a
		// toast. The result reaches the callbacks through onRequestPermissionsResult, which
		// forwards to permissionRequest.
		List<String> permissions = new ArrayList<>();
		if (!PermissionManager.with(this).hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)) {
			permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
		}

		if (!PermissionManager.with(this).hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
			permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
		}

		String[] temp = new String[permissions.size()];
		if (temp.length == 0) return;

		String[] strings = permissions.toArray(temp);

		permissionRequest = PermissionManager.with(this)
				.permissions(strings)
				.onGranted(new VoidCallback() {
					@Override
					protected void call() {
						checkLocationAndLoad();
					}
				})
				.onDenied(new VoidCallback() {
					@Override
					protected void call() {
						GAHelper.trackEvent("locationfail", ElementEventType.VIEW);
						checkLocationAndLoad();
						ToastUtil.showLongNew("定位权限被拒绝，请前往设置开启定位权限.");
					}
				})
				.request(1000);
	}

	@Override
	public String getPageName() {
		return "shoppickup";
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		getTitleBar().getCenterContainer().removeAllViews();
		// The menu view is inflated into the emptied center container; tapping it starts the
		// pickup-address flow through refreshCartData.
		commodityMenuView = LayoutInflater.from(this).inflate(R.layout.view_self_commodity_menu, titleBar.getCenterContainer(), true).findViewById(R.id.self_commodity_menu);
		commodityMenuView.setOnClickListener(this);

		// Posted so the title bar has been measured first. The tip bar's top margin is the bar
		// height minus 10dp, so the tip overlaps the bar's bottom 10dp; for a bar measuring 150px
		// and 10dp equal to 30px, the margin is 120px.
		titleBar.post(new Runnable() {
			@Override
			public void run() {
				FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) popupSelfTv.getLayoutParams();
				layoutParams.setMargins(0, titleBar.getMeasuredHeight() - DensityUtil.dp2px(SelfCommodityActivity.this, 10.0F), 0, 0);
			}
		});

	}

	private void initRecyclerViews() {
		categoryRecyclerView = (RecyclerView) findViewById(R.id.category_rv);
		commodityRecyclerView = (RecyclerView) findViewById(R.id.commodity_rv);

		// Both adapters wrap the presenter's own lists, so presenter changes appear only after
		// notifyDataSetChanged.
		categoryAdapter = new SelfCommodityCategoryAdapter(this, R.layout.item_self_commodity_category, ((SelfPickupDataSource) presenter).categories);
		commodityAdapter = new SelfCommodityAdapter(this, R.layout.item_self_commodity, ((SelfPickupDataSource) presenter).commodityViewModels);
		commodityAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {//单商品点击
			@Override
			public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {

				// Without a chosen store, tapping a commodity opens the address picker instead of
				// the detail dialog.
				if (StoreShopSource.getInstance().isEmpty()) {
					refreshCartData();
					return;
				}

				if (position < 0 || position >= ((SelfPickupDataSource) presenter).getCurrentItems().size()) {
					return;
				}

				DetailInput detailInput = new DetailInput();
				detailInput.storeId = StoreShopSource.getInstance().getEffectiveStoreId();
				detailInput.biztype = "30";
				detailInput.item = ((SelfPickupDataSource) presenter).findItemAt(position);
				showDetailDialog(detailInput);
			}

			@Override
			public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
				return false;
			}
		});

		categoryRecyclerView.setLayoutManager(new LinearLayoutManager(this));
		categoryRecyclerView.setAdapter(categoryAdapter);

		commodityRecyclerView.setAdapter(commodityAdapter);
		commodityRecyclerView.setLayoutManager(new LinearLayoutManager(this));

		categoryAdapter.setOnItemClickListener(this);
		commodityAdapter.listener = this;

		//首次滑动后延时隐藏提示条
		commodityRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

				if (dy != 0) {
					commodityRecyclerView.postDelayed(new Runnable() {
						@Override
						public void run() {
							popupSelfTv.setVisibility(View.GONE);
						}
					}, 3000);

					commodityRecyclerView.removeOnScrollListener(this);
				}
			}
		});
	}

	//详情弹框
	private void showDetailDialog(DetailInput input) {
		// Opens a new detail dialog only when none is showing, so repeated taps do not stack
		// dialogs. The input is marked closed when the store is offline.
		if (commodityDetailDialog == null || commodityDetailDialog.getDialog() == null || !commodityDetailDialog.getDialog().isShowing()) {

			input.isSelfPickClosed = !StoreShopSource.getInstance().isOnline();

			commodityDetailDialog = new CommodityDetailDialogFragment(this, this, null, input);
			commodityDetailDialog.show(getSupportFragmentManager(), null);

			trackViewSkuInfo();
		}
	}

    //view_sku_info事件埋点
	private void trackViewSkuInfo() {
		// All parameters come from the presenter's state at the moment the detail dialog opens.
		GAHelper.trackEvent("view_sku_info", new EventParams()
				.put("event_id", "view_sku_info")
				.put("position", ((SelfPickupDataSource) presenter).itemCount)
				.put("title", ((SelfPickupDataSource) presenter).getCategoryName())
				.put("module", "categoryfloor")
				.put("merchId", ((SelfPickupDataSource) presenter).pageNumber)
				.put("spuid", ((SelfPickupDataSource) presenter).retryCount)
				.put("skuid", ((SelfPickupDataSource) presenter).totalCount)
		, ElementEventType.CLICK);
	}

    //调用js sale.getCoupons函数
	private void runDiscountJs() {
		// Needs a loaded result with a non-empty script. The engine is built with the script and
		// the entry name "sale.getCoupons"; its inputs are sent later by syncCouponCalc. Each
		// success result is parsed as H5CouponResultModel. Its discountPrice is stored on the cart
		// and the total is redrawn, and any errorMessage is logged together with the cart JSON
		// that was sent. Failures show a toast only in debuggable builds.
		if (((SelfPickupDataSource) presenter).selfPickResult != null && !TextUtils.isEmpty(((SelfPickupDataSource) presenter).selfPickResult.discountJs)) {
			jsCalculator = new JsEngine();
			jsCalculator.init(this, new JsCallback() {
				@Override
				public void onSuccess(String s) {
					H5CouponResultModel model = JSON.parseObject(s, H5CouponResultModel.class);
					//销售优惠
					SelfTakeCart.getInstance().discount = model.discountPrice;
					updateTotalPrice();

					if (!TextUtils.isEmpty(model.errorMessage)) {
						GAHelper.trackEvent("jsCaculatorError", new EventParams()
								.put("request", SelfTakeCart.getInstance().buildCouponJson())
								.put("errorMessage", model.errorMessage), ElementEventType.VIEW);
					}
				}

				@Override
				public void onFailure() {
					if (AppInfo.isDebuggable(AppConfig2.getAppContext())) {
						ToastUtil.showShortNew("h5 function time out");
					}
				}
			}, ((SelfPickupDataSource) presenter).selfPickResult.discountJs, "sale.getCoupons");
		}
	}

	//更新分类说明
	private void updateCategoryDesc() {
		// When no category is selected the notice area keeps its previous state.
		ListCategoryVO category = ((SelfPickupDataSource) presenter).getSelectedCategory();

		if (category != null) {
			String desc = category.categoryDesc;

			if (TextUtils.isEmpty(desc)) {
				hideViews(noticeLayout);
			} else {
				showViews(noticeLayout);
				noticeTv.setText(desc);
			}
		}
	}

	//更新合计
	private void updateTotalPrice() {
		// Three cases. With no online items a placeholder text is shown and the extra views are
		// hidden. When actual and original totals compare equal, only the original total is shown.
		// Otherwise the actual total is the main text and the original is shown struck through: an
		// actual of 18.5 and an original of 20 give "合计: 18.5元" above a struck "20".
		if (SelfTakeCart.getInstance().getOnlineCount() == 0) {
			totalActualTv.setText("您还没有选择商品");
			hideViews(totalOriginalTv, unitTv, descTv);
			return;
		}

		if (SelfTakeCart.getInstance().getActualTotalPrice().compareTo(SelfTakeCart.getInstance().getOriginalTotalPrice()) == 0) {
			//原价
			hideViews(totalOriginalTv, unitTv);
			totalActualTv.setText("合计: " + SelfTakeCart.getInstance().getOriginalTotalPrice() + "元");

		} else {
			//实价
			showViews(totalOriginalTv);
			totalActualTv.setText("合计: " + SelfTakeCart.getInstance().getActualTotalPrice() + "元");
			totalOriginalTv.setText(SelfTakeCart.getInstance().getOriginalTotalPrice() + "");
		}
	}

	private void updateShopName() {
		if (StoreShopSource.getInstance().shopDetail != null) {
			String name = StoreShopSource.getInstance().shopDetail.storeName;

			// An empty name leaves the previous text and mask state unchanged. An 8-character name
			// hides the mask, and a 9-character one shows it.
			if (!TextUtils.isEmpty(name)) {
				shopNameTv.setText(name + " 自提");

				if (name.length() >= 9) {
					showViews(maskedImg);
				} else {
					hideViews(maskedImg);
				}
			}
		}
	}

	private void loadShopData() {
		// The loading view shown here is hidden by loadShopCart on success, or by the failure
		// branch below.
		showLoadingView();

		DataLoadAdapter dataLoadAdapter = new DataLoadAdapter<ListSkuForSelfByFirstNewResult>() {
			@Override
			public void loadDataFinished(ListSkuForSelfByFirstNewResult data) {
				super.loadDataFinished(data);

				updateCategoryDesc();

				runDiscountJs();

				// Stores the loaded store id in app extras under "selftake_shopid" before the cart
				// is validated.
				AppConfig2.putExtra("selftake_shopid", String.valueOf(data.shopDetailVo.storeId));

				// Cart validation runs only after the discount engine exists, so its
				// syncCouponCalc call can reach the script.
				loadShopCart();
			}

			@Override
			public void loadDataFailed(ErrorMsg msg) {
				super.loadDataFailed(msg);

				// On failure both lists are redrawn so they match whatever the presenter now
				// holds, behind the error view.
				com.renlevik.mobile.kingkong.biz.util.ToastUtil.showToast(msg.content);
				updateDeliveryNotice();
				hideLoadingView();
				dismissDialogs();
				showErrorView(SelfCommodityActivity.this);
				categoryAdapter.notifyDataSetChanged();
				commodityAdapter.notifyDataSetChanged();
			}
		};

		((SelfPickupDataSource) presenter).loadSelfPickupList(dataLoadAdapter);
	}

	private void checkLocationAndLoad() {
		// With neither a located shop nor a chosen store there is nothing to load, so the user
		// must pick an address first. This runs on every resume, so returning to the page reloads
		// it.
		if (LocationShopSource.getInstance().isEmpty() && StoreShopSource.getInstance().isEmpty()) {
			refreshCartData();
			return;
		}

		loadShopData();
	}


	private void showPickUpAddressDialog() {
		SelfPickUpAddressDialogFragment dialogFragment = new SelfPickUpAddressDialogFragment();

		// Reloads on dismiss only while no store is set; a store change is handled by
		// onStoreChanged, which calls loadShopData itself.
		dialogFragment.destroyListener = new DialogDismissListener() {
			@Override
			public void onDismiss() {
				if (StoreShopSource.getInstance().isEmpty()) {
					loadShopData();
				}
			}
		};

		dialogFragment.showDialog(getSupportFragmentManager(), ((SelfPickupDataSource) presenter).shopDetails);
	}

	private void refreshCartData() {

		// Shared entry for the address picker, used whenever an action needs a store. It shows a
		// blocking dialog, loads the pickup addresses and opens the picker when the load returns
		// true. A failed load falls back to loading the shop list.
		showBananaDialog();

		((SelfPickupDataSource) presenter).loadPickupAddresses(new DataLoadAdapter<Boolean>() {
			@Override
			public void loadDataFinished(Boolean data) {

				if (data) {

					dismissDialogs();

					showPickUpAddressDialog();
				}
			}

			@Override
			public void loadDataFailed(ErrorMsg msg) {
				com.renlevik.mobile.kingkong.biz.util.ToastUtil.showToast(msg.content);
				loadShopData();
			}
		});
	}

	private void loadShopCart() {
		((SelfPickupDataSource) presenter).validateCache(new DataLoadAdapter<Boolean>() {
			@Override
			public void loadDataFinished(Boolean data) {

				if (data) {
					// Only when validation returns true and ShopManager reports a changed store is
					// the user told that the cart changed.
					if (ShopManager.getInstance().hasChanged(30, StoreShopSource.getInstance().shopDetail.storeId)) {
						com.renlevik.mobile.kingkong.biz.util.ToastUtil.showToast("已切换" + StoreShopSource.getInstance().shopDetail.storeName + "自提购物\n购物车内商品有变化, 清仓优惠不参与自提");
					}
				}

				// Steps after this run on every successful validation, whatever the boolean was.
				syncCouponCalc();
				hideEmptyView();

				// In jump-page mode the cart opens and this activity finishes right after
				// validation.
				if (((SelfPickupDataSource) presenter).isJumpPageEnabled()) {
					openCart();
					finish();
				} else {
					updateDeliveryNotice();
				}

				hideLoadingView();
				dismissDialogs();
				//门店状态
				updateShopStatus(((SelfPickupDataSource) presenter).selfPickResult.shopStatusVo);

				restoreScrollPosition();

				categoryAdapter.notifyDataSetChanged();
				commodityAdapter.notifyDataSetChanged();
			}

			@Override
			public void loadDataFailed(ErrorMsg msg) {
				super.loadDataFailed(msg);
				com.renlevik.mobile.kingkong.biz.util.ToastUtil.showToast(msg.content);
				updateDeliveryNotice();
				hideLoadingView();
				dismissDialogs();

				// A failed validation empties the whole cart before the error view is shown.
				SelfTakeCart.getInstance().clearAll();
				showErrorView(SelfCommodityActivity.this);
				categoryAdapter.notifyDataSetChanged();
				commodityAdapter.notifyDataSetChanged();
			}
		});
	}

    //购物车 同步优惠 js代码执行
	private void syncCouponCalc() {
		// Does nothing before the first script load or while the store is offline. The result
		// arrives asynchronously in runDiscountJs's onSuccess, which updates the discount and the
		// total.
		if (jsCalculator != null && StoreShopSource.getInstance().isOnline()) {
			jsCalculator.evaluate(SelfTakeCart.getInstance().buildCouponJson());
		}
	}

    //更新标题栏门店菜单
	public void updateDeliveryNotice() {

		// Without a store the menu is left as it is. A store with an empty name hides the menu,
		// and any other store shows it with the updated name.
		if (!StoreShopSource.getInstance().isEmpty()) {

			if (TextUtils.isEmpty(StoreShopSource.getInstance().shopDetail.storeName)) {
				commodityMenuView.setVisibility(View.GONE);
			} else {
				commodityMenuView.setVisibility(View.VISIBLE);
				updateShopName();
			}
		}
	}

	//门店状态判断 不同状态 购物车精心相应显示
	private void updateShopStatus(BizShopStatusVo shopStatusVo) {
		// A null status changes nothing. The empty view is hidden first, so one left by an earlier
		// code-30 status disappears. Code 10 refreshes the count only while the store is online
		// and hides the description. Any other code sets cart status 20, always refreshes the
		// count and shows shopStatusDesc. Codes 20 and 30 also set their own total text, and 30
		// also shows the empty view.
		if (shopStatusVo != null) {
			hideEmptyView();
			if (shopStatusVo.shopStatusCode == 10) {
				refreshCartIfNeeded();
				cartView.setStatus(10);
				hideViews(descTv);

			} else {

				if (shopStatusVo.shopStatusCode == 20) {
					totalActualTv.setText("自提服务结束啦");
				} else if (shopStatusVo.shopStatusCode == 30) {
					showEmptyViewWithButton("该门店暂未开放自提，尽请期待哟～", "", null);
					totalActualTv.setText("门店自提暂未开放");
				}

				refreshCartCount();
				cartView.setStatus(20);
				showViews(descTv);
				descTv.setText(shopStatusVo.shopStatusDesc);
				hideViews(totalOriginalTv, unitTv);
			}
		}
	}

	protected SelfPickupDataSource createDataSource() {
		return new SelfPickupDataSource();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			// Both the refresh text and the title menu lead to the pickup-address flow.
			case R.id.cart_rl:
				openCart();//打开购物车
				break;
			case R.id.refresh_tv:
				refreshCartData();
				break;
			case R.id.self_commodity_menu:
				refreshCartData();
				break;
		}
	}

	private void reloadCategories() {
		// Only the selected category with a loader is reloaded. The activity registers as the
		// loader's listener first, so status updates reach onCategoryStatusChange.
		for (ListCategoryVO listCategoryVO : ((SelfPickupDataSource) presenter).categories) {

			if (listCategoryVO.isSelected) {
				if (listCategoryVO.getLoader() != null) {
					listCategoryVO.getLoader().setLoaderListener(this);
					listCategoryVO.getLoader().loadData();
				}
			}
		}
	}

	//滚动定位
	private void restoreScrollPosition() {
		// An index of -1 means there is no remembered category. After selecting, reloading and
		// scrolling to it, selectedCategoryId is reset to -1, so each remembered selection is
		// restored only once.
		int index = ((SelfPickupDataSource) presenter).findSelectedCategoryIndex();
		if (index != -1) {
			((SelfPickupDataSource) presenter).selectCategory(((SelfPickupDataSource) presenter).selectedCategoryId);

			reloadCategories();

			categoryRecyclerView.scrollToPosition(index);
			((SelfPickupDataSource) presenter).selectedCategoryId = -1;
		}
	}

    //打开购物车
	protected void openCart() {
		// Without a store this starts the address flow; otherwise it logs two cart events and
		// opens the cart route through openUrl.
		if (StoreShopSource.getInstance().isEmpty()) {
			refreshCartData();
		} else {
			GAHelper.trackEvent("gotocart", ElementEventType.CLICK);

			//购物车埋点
			ShopDetailVO shopDetailVO = StoreShopSource.getInstance().shopDetail;
			GAHelper.trackEvent("go_to_shopping_cart", new EventParams()
					.put("event_id", "go_to_shopping_cart")
					.put("cart_name", "pickup_cart")
					.put("store_id", shopDetailVO.getShopId())
			, ElementEventType.CLICK);

			openUrl("xbl://stcart");
		}
	}

	private void refreshCartIfNeeded() {
		if (!StoreShopSource.getInstance().isEmpty() && StoreShopSource.getInstance().isOnline()) {

			refreshCartCount();
		}
	}

	//更新购物车
	private void refreshCartCount() {
		// Shows the cart's online count only.
		cartView.setCount(SelfTakeCart.getInstance().getOnlineCount());
	}

	@Override
	public void onChanged() {
		((SelfPickupDataSource) presenter).sortCommodities();
		commodityAdapter.notifyDataSetChanged();
		refreshCartIfNeeded();
		syncCouponCalc();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Either location permission is enough to load directly.
		if (PermissionManager.with(this).hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION) || PermissionManager.with(this).hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
			checkLocationAndLoad();
		} else {
			requestLocationPermissions();
		}

		SelfTakeCart.getInstance();
		updateShopName();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The engine is released here and rebuilt by runDiscountJs on the next successful load.
		if (jsCalculator != null) {
			jsCalculator.release();
		}

		if (!StoreShopSource.getInstance().isEmpty()) {
			// Remembers the current store for the ShopManager.hasChanged check in loadShopCart.
			ShopManager.getInstance().cachedStoreId = StoreShopSource.getInstance().getShop().getShopId();
			ShopManager.getInstance().cachedShopId = 30;
		}
		SelfTakeCart.getInstance().saveToCache();

		((SelfPickupDataSource) presenter).rememberSelectedCategory();
	}

	@Override
	protected void onStop() {
		super.onStop();
		hideLoadingView();
		updateDeliveryNotice();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 窗口销毁的时候移除回调
		SelfTakeCart.getInstance().removeObserver(this);
		StoreShopSource.getInstance().removeListener(this);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (permissionRequest != null) {
			// Forwarding lets the granted and denied callbacks set up in
			// requestLocationPermissions run.
			permissionRequest.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
		//自提商品分类埋点
		GAHelper.trackEvent("categorytab", ElementEventType.CLICK);

		if (position < 0 || position >= ((SelfPickupDataSource) presenter).categories.size()) {
			return;
		}
		ListCategoryVO vo = ((SelfPickupDataSource) presenter).categories.get(position);
		((SelfPickupDataSource) presenter).selectCategory(vo.categoryId);
		vo.getLoader().setLoaderListener(this);
		vo.getLoader().loadData();
	}

	@Override
	public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
		return false;
	}

	@Override
	public void onStoreChanged() {
		((SelfPickupDataSource) presenter).currentShop = StoreShopSource.getInstance().shopDetail;

		if(StoreShopSource.getInstance().shopDetail.isAShopWhichOrderedAround2000Only){
			popupSelfTv.setVisibility(View.VISIBLE);
		}else {
			popupSelfTv.setVisibility(View.GONE);
		}

		loadShopData();
		updateShopName();
	}

	@Override
	public void onCategoryStatusChange(ListCategoryDataLoader loader) {

		if (loader.getCategoryModel().isSelected) {
			switch (loader.getCurrentStatus()) {
				case 1:
					categoryErrorView.setVisibility(View.GONE);
					commodityRecyclerView.setVisibility(View.VISIBLE);

					((SelfPickupDataSource) presenter).fillLoadingPlaceholders();//加载时 加载的视图
					break;
				case 2:
					((SelfPickupDataSource) presenter).sortCommodities();
					((SelfPickupDataSource) presenter).refreshCoupons();
					categoryErrorView.setVisibility(View.GONE);
					commodityRecyclerView.setVisibility(View.VISIBLE);
					break;
				case 3:
					categoryErrorView.setVisibility(View.VISIBLE);
					commodityRecyclerView.setVisibility(View.GONE);
					break;
			}

			updateCategoryDesc();
			commodityAdapter.notifyDataSetChanged();
			commodityRecyclerView.smoothScrollToPosition(0);
			categoryAdapter.notifyDataSetChanged();
		}
	}

	private void showFlyAnimation(int count, View itemView) {
		// Every call in this class passes 0, so only the first branch runs here, and a null item
		// view, as in removals, skips the animation.
		if (count == 0) {
			if (itemView != null) {
				CartAnimHelper.flyToCartNewView(itemView, cartView, this);
			}
		} else {
			ImageView imageView = CartAnimHelper.createImageView(this, count);
			CartAnimHelper.flyToCart(itemView, cartView, this, imageView, true);
		}
	}

	@Override
	public void onItemClick(BaseItem item, int position, View view, GaCommodityModel gaCommodity) {
		((SelfPickupDataSource) presenter).gaCommodity = gaCommodity;
		pendingItemView = view;

		//单品 无多变体
		if (((SelfPickupDataSource) presenter).itemDialogHelper.doNotNeedOpenDialog(item)) {
			showFlyAnimation(0, view);
			GAHelper.trackEvent("list_minus",
					new EventParams().put("merchId", item.merchId),
							ElementEventType.CLICK);

			SelfTakeCart.getInstance().changeItemCount(ItemWrapHelper.wrapItem(item), position, null);
		} else {
			((SelfPickupDataSource) presenter).itemDialogHelper.openDialog(item, this);
		}
		trackAddToCart();
	}

	private void trackAddToCart() {
		// An empty elementId is replaced with "list_plus" and written back to the shared
		// gaCommodity. A non-zero skuId is logged as skuid, otherwise spuid is logged. The
		// elementId becomes the event name.
		EventParams eventParams = new EventParams();

		if (TextUtils.isEmpty(((SelfPickupDataSource) presenter).gaCommodity.elementId)) {
			((SelfPickupDataSource) presenter).gaCommodity.elementId = "list_plus";
		}

		if(((SelfPickupDataSource) presenter).gaCommodity.skuId != 0){
			eventParams.put("skuid", ((SelfPickupDataSource) presenter).gaCommodity.skuId);
		} else {
			eventParams.put("spuid", ((SelfPickupDataSource) presenter).gaCommodity.spuId);
		}

		if(((SelfPickupDataSource) presenter).getSelectedCategory()!=null){
			eventParams.put("title", ((SelfPickupDataSource) presenter).getSelectedCategory().categoryName);
		}

		eventParams.put("merchId", ((SelfPickupDataSource) presenter).gaCommodity.merchId)
				.put("position", ((SelfPickupDataSource) presenter).gaCommodity.position)
				.put("event_id", ((SelfPickupDataSource) presenter).gaCommodity.eventId)
				.put("page_source", "shopinsidelist")
				.put("module", "categoryfloor");

		GAHelper.trackEvent(((SelfPickupDataSource) presenter).gaCommodity.elementId, eventParams, ElementEventType.CLICK);
	}

	@Override
	public void onDismiss() {//自提详情弹框
		// Called through DialogDismissListener to close the detail dialog fragment.
		if (commodityDetailDialog != null) {
			commodityDetailDialog.dismiss();
		}
	}

	@Override
	public void onAddCommodity(BaseItem baseItem, int position, View itemView, GaCommodityModel gaCommodity) {//加入购物车
		// Without a store the address flow opens instead of changing the cart.
		if (StoreShopSource.getInstance().isEmpty()) {
			refreshCartData();
		} else {
			onItemClick(baseItem, 1, itemView, gaCommodity);
		}
	}

	@Override
	public void onRemoveCommodity(BaseItem baseItem, int position, View itemView, GaCommodityModel gaCommodity) {//减少购物车
		if (StoreShopSource.getInstance().isEmpty()) {
			refreshCartData();
		} else {
			onItemClick(baseItem, -1, null, gaCommodity);
		}
	}

	@Override
	public void showSingleDialog(SingleItem singleItem) {//单品 无多变体
		// Like the other dialog methods, this creates a fresh dialog only when the previous one of
		// its kind is not showing.
		if(singleItemDialog == null || !singleItemDialog.isShowing()) {
			singleItemDialog = new MultipleSkuDialog(this, singleItem, this, this);
			singleItemDialog.show();
		}
	}

	@Override
	public void showMultipleDialog(MultipleItem multipleItem) {
		GAHelper.trackEvent("popup_select",ElementEventType.VIEW);
		if(multipleItemDialog == null || !multipleItemDialog.isShowing()) {
			multipleItemDialog = new SkuDialog(this, multipleItem, this, this);
			multipleItemDialog.show();
		}
	}

	@Override
	public void showSelfSelectionDialog(SelfSelectionItem selfSelectionItem) {
		if(selfSelectionDialog == null || !selfSelectionDialog.isShowing()){

			// The presenter builds the package dialog's data from the selection item.
			selfSelectionDialog = new PackageDialog2(this, ((SelfPickupDataSource) presenter).buildPackageDialog(selfSelectionItem), this, this);
			selfSelectionDialog.show();
		}
	}

	@Override
	public void showFastFoodDialog(FastFoodItem fastFoodItem) {
		//自提快餐详情弹出框
		if(fastFoodDialog == null||fastFoodDialog.getDialog()==null ||!fastFoodDialog.getDialog().isShowing()){
			fastFoodDialog = new FastFoodDialogFragment(this, this,fastFoodItem);
			fastFoodDialog.show(getSupportFragmentManager(), null);
		}
	}


	@Override
	public void onAction(BaseItemWrap baseItemWrap) {//商品详情到购物车
			// Adds one unit, then animates the last item view passed to onItemClick.
			SelfTakeCart.getInstance().changeItemCount(baseItemWrap, 1, null);
			// The animation starts from pendingItemView, which is null after a removal, and then
			// no animation runs.
			showFlyAnimation(0, pendingItemView);

		((SelfPickupDataSource) presenter).gaCommodity.eventId = "add_to_shopping_cart";

		trackAddToCart();
	}
}

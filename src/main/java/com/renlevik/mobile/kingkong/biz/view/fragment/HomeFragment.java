/*
 * Home tab screen that stacks content blocks and moves the nav bar between the menu block and a
 * pinned container as the page scrolls. It reloads home data and the takeaway-package popup on
 * resume, on tab show, on refresh and on shop change. It routes cart clicks and store-choice
 * actions to pages by shop priority and sourceType. Commodity clicks either add straight to the
 * cart or open a SKU or package dialog that reports back through onAction. State shared across
 * callbacks (gaCommodity, selectedIndex, initialized) lives on the presenter, cast to
 * HomePageDataSource. onCreateView must run super, then initBlocks, then initScrollView.
 */
package com.renlevik.mobile.kingkong.biz.view.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.renlaria.jupiter.mapi.entity.ErrorMsg;
import com.renlaria.jupiter.mapi.entity.JupiterResponse;
import com.renlaria.jupiter.statistics.ElementEventType;
import com.renlaria.jupiter.statistics.EventParams;
import com.renlaria.jupiter.statistics.GAHelper;
import com.renlaria.jupiter.toolbox.DensityUtil;
import com.renlaria.jupiter.toolbox.DeviceUtil;
import com.renlaria.jupiter.toolbox.Pair;
import com.renlaria.jupiter.toolbox.callback.PermissionManager;
import com.renlaria.jupiter.toolbox.callback.VoidCallback;
import com.renlevik.mobile.kingkong.R;
import com.renlevik.mobile.kingkong.base.block.JupiterBlockFragment;
import com.renlevik.mobile.kingkong.base.a.DataLoadAdapter;
import com.renlevik.mobile.kingkong.base.a.DataSource;
import com.renlevik.mobile.kingkong.base.service.WifiService;
import com.renlevik.mobile.kingkong.base.tab.TabVisibilityListener;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item.BaseItem;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item.FastFoodItem;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item.MultipleItem;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item.SelfSelectionItem;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item.SingleItem;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.itemdialoghelper.ItemDialogHelper;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.itemwrap.BaseItemWrap;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.itemwrap.ItemWrapHelper;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.itemwrap.MultipleItemWrap;
import com.renlevik.mobile.kingkong.biz.datasource.HomePageDataSource;
import com.renlevik.mobile.kingkong.biz.datasource.TakeawayPackageSource;
import com.renlevik.mobile.kingkong.biz.datasource.cart.CartManager;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.DetailInput;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.GaCommodityModel;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.HomePageDataModel;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.ShopDetailVO;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.ShopInfoModel;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.TakeawayPackageModel;
import com.renlevik.mobile.kingkong.biz.shop.DefaultShopSource;
import com.renlevik.mobile.kingkong.biz.shop.LocationShopSource;
import com.renlevik.mobile.kingkong.biz.shop.ShopIdentifiable;
import com.renlevik.mobile.kingkong.biz.shop.ShopManager;
import com.renlevik.mobile.kingkong.biz.util.CartAnimHelper;
import com.renlevik.mobile.kingkong.biz.util.ToastUtil;
import com.renlevik.mobile.kingkong.biz.view.activity.MainActivity;
import com.renlevik.mobile.kingkong.biz.view.adapter.click.CommodityAdapterListener;
import com.renlevik.mobile.kingkong.biz.view.block.BannerBlock;
import com.renlevik.mobile.kingkong.biz.view.block.CouponItemBlock;
import com.renlevik.mobile.kingkong.biz.view.block.HeadLineBlock;
import com.renlevik.mobile.kingkong.biz.view.block.HomeEndBlock;
import com.renlevik.mobile.kingkong.biz.view.block.HomeMenuBlock;
import com.renlevik.mobile.kingkong.biz.view.block.NewArrivedBlock;
import com.renlevik.mobile.kingkong.biz.view.block.OperateArticleBlock;
import com.renlevik.mobile.kingkong.biz.view.block.RecommendBlock;
import com.renlevik.mobile.kingkong.biz.view.block.SelfShoppingCodeBlock;
import com.renlevik.mobile.kingkong.biz.view.block.TakeMealOrderBlock;
import com.renlevik.mobile.kingkong.biz.view.block.VerifyBlock;
import com.renlevik.mobile.kingkong.biz.view.block.richbuttonblock.RichButtonBlock;
import com.renlevik.mobile.kingkong.biz.view.dialog.LocationChoiceDialog;
import com.renlevik.mobile.kingkong.biz.view.dialog.MultipleSkuDialog;
import com.renlevik.mobile.kingkong.biz.view.dialog.PackageDialog;
import com.renlevik.mobile.kingkong.biz.view.dialog.PackageDialog2;
import com.renlevik.mobile.kingkong.biz.view.dialog.SkuDialog;
import com.renlevik.mobile.kingkong.biz.view.dialog.callback.DialogActionListener;
import com.renlevik.mobile.kingkong.biz.view.dialog.callback.DialogDismissListener;
import com.renlevik.mobile.kingkong.biz.view.dialog.dialogfragment.CommodityDetailDialogFragment;
import com.renlevik.mobile.kingkong.biz.view.widget.GaHomeFragmentScrollView;
import com.renlevik.mobile.kingkong.biz.view.widget.HomeNavBar;

import java.util.Map;

/**
 * The fragment is its own listener for tab visibility, shop changes, commodity clicks, dialog
 * dismissal and actions, and the location dialog, so these callbacks all share the fields below.
 */
public class HomeFragment extends JupiterBlockFragment implements View.OnClickListener, TabVisibilityListener, LocationShopSource.ShopChangeListener, CommodityAdapterListener,
    DialogDismissListener, ItemDialogHelper.ShowCommodityDialogListener, DialogActionListener, LocationChoiceDialog.LocationActionListener {

  /**
   * Each scroll change of this view feeds updateNavBar with the current scrollY.
   */
  public GaHomeFragmentScrollView scrollView;

  /**
   * Both heights are in pixels and set in onCreateView. statusBarHeight is the largest extra
   * offset updateNavBar gives the nav bar.
   */
  public int statusBarHeight = 0;
  public int toolbarHeight = 0;

  /**
   * Kept so showStoreDialog can skip creating a second dialog while one is still showing.
   */
  protected LocationChoiceDialog storeDialog = null;

  protected Dialog dialog = null;

  protected PackageDialog takeawayDialog = null;

  protected HomeMenuBlock menuBlock;

  // entry that opened the store choice dialog
  protected int sourceType = -1;
  /**
   * Compared with sourceType in the location dialog callbacks to pick the target page. onCartClick
   * sets sourceType to typePickup.
   */
  protected int typeDelivery = 1;
  protected int typePickup = 2;

  /**
   * True between onResume and onPause. It gates showStoreDialog and the reload in onShopChanged.
   */
  protected boolean visible = false;
  protected RelativeLayout scrollViewParent;
  protected FrameLayout homeNavContainer;
  /**
   * Recomputed on every layout of the scroll view as the menu block's bottom edge minus the
   * current nav bar height.
   */
  protected int menuBottomOffset;
  protected PermissionManager.PermissionRequest permissionRequest;
  protected CommodityDetailDialogFragment commodityDetailDialog;
  /**
   * The view clicked in onItemClick is kept so onAction, called later from a dialog, can start the
   * fly-to-cart animation from it.
   */
  protected View cartAnimView;


  /**
   * Each dialog field is reused by its show method so the same dialog type is never stacked twice.
   */
  protected SkuDialog multipleSelectDialog;

  protected MultipleSkuDialog singleSelectDialog;

  protected PackageDialog2 selfSelectionDialog;

  /**
   * Starts at 54dp in initBlocks. On KitKat and above updateNavBar then keeps it equal to the
   * pinned container's height.
   */
  protected int navBarHeight;

  /**
   * Hook for the presenter's concrete type. Every cast of presenter to HomePageDataSource in this
   * class relies on the returned type.
   */
  protected HomePageDataSource createHomePageDataSource() {
    return new HomePageDataSource();
  }

  @Override
  protected DataSource createPresenter() {
    return createHomePageDataSource();
  }

  @Override
  protected int getLayoutRes() {
    return R.layout.fragment_home;
  }

  @Override
  protected void registerBlocks(Map blocks) {
    super.registerBlocks(blocks);
    // findBlock in initBlocks looks up the "01_menu", "06_people_commend" and
    // "07_operate_commend" keys, so renaming them breaks those casts. The two RecommendBlock
    // entries differ only in the block type set later.
    blocks.put("01_menu", HomeMenuBlock.class);
    blocks.put("02_takeMealOrder", TakeMealOrderBlock.class);
    blocks.put("05_menu", CouponItemBlock.class);
    blocks.put("03_stshopping", SelfShoppingCodeBlock.class);
    blocks.put("04_verify", VerifyBlock.class);
    blocks.put("06_people_commend", RecommendBlock.class);
    blocks.put("07_operate_commend", RecommendBlock.class);
    blocks.put("08_banner", BannerBlock.class);
    blocks.put("09_headline", HeadLineBlock.class);
    blocks.put("10_richButton", RichButtonBlock.class);
    blocks.put("11_newarrivedandspecialdiscount", NewArrivedBlock.class);
    blocks.put("12_operate_article", OperateArticleBlock.class);
    blocks.put("13_end", HomeEndBlock.class);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Reads the platform's status bar dimension. getIdentifier returns 0 when the resource is
    // missing, and the code then falls back to 20dp.
    int statusBarHeightSource = getResources().getIdentifier("status_bar_height", "dimen", "android");
    if (statusBarHeightSource > 0) statusBarHeight = getResources().getDimensionPixelSize(statusBarHeightSource);
    else statusBarHeight = DensityUtil.dip2px(getContext(), 20f);
    toolbarHeight = DensityUtil.dip2px(getContext(), 54f);
    // super.onCreateView builds rootView and the blocks. initBlocks needs both, and must run
    // before initScrollView, whose layout listener reads menuBlock.
    View view = super.onCreateView(inflater, container, savedInstanceState);
    initBlocks();
    initScrollView();
    // Runs on every view creation. The result comes back through onRequestPermissionsResult, which
    // hands it to permissionRequest.
    requestLocationPermission();

    // The loading view stays until loadHomeData's adapter hides it on success or failure.
    showLoading2();
    return view;
  }

  private void initBlocks() {
    navBarHeight = DensityUtil.dip2px(getContext(), 54f);

    ((RecommendBlock) findBlock("06_people_commend")).setBlockType(2);

    RecommendBlock recommendBlock = (RecommendBlock) findBlock("07_operate_commend");
    menuBlock = (HomeMenuBlock) findBlock("01_menu");
    recommendBlock.setBlockType(1);

    // Makes onShopChanged fire on location shop changes. onDestroy removes the listener again.
    LocationShopSource.getInstance().addListener(this);
    homeNavContainer = (FrameLayout) rootView.findViewById(R.id.container_bar_homenav);

    // A new banner height moves the threshold used in updateNavBar, so the page scrolls back to
    // the top and the nav bar is reset as if unscrolled.
    menuBlock.setBannerHeightListener(new HomeMenuBlock.BannerHeightListener() {
      @Override
      public void onHeightChanged() {
        scrollView.smoothScrollToSlow(0, 0);
        updateNavBar(0);
      }
    });
  }

  private void initScrollView() {
    scrollViewParent = (RelativeLayout) rootView.findViewById(R.id.scroll_view_parent);

    scrollView = (GaHomeFragmentScrollView) rootView.findViewById(R.id.scrollView);
    scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
      @Override
      public void onScrollChanged() {
        int scrollY = scrollView.getScrollY();
        updateNavBar(scrollY);
      }
    });

    scrollView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
      @Override
      public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Runs after each layout, so the offset follows both menu size changes and the nav bar
        // height updated during scrolling.
        menuBottomOffset = menuBlock.getView().getBottom() - getNavBarHeight();
      }
    });
  }

  private void updateNavBar(int originalScrollY) {
    int scrollY = originalScrollY;

    // At or past the banner height the nav bar is taken out of the menu block and pinned in
    // homeNavContainer. Only a non-null bar is added. Below the threshold the container is emptied
    // and the bar goes back into the menu block.
    if (scrollY >= menuBlock.getBannerHeight()) {
      HomeNavBar navBar = menuBlock.removeNavBar();
      if (navBar != null)
        homeNavContainer.addView(navBar);
    } else {
      homeNavContainer.removeAllViews();
      menuBlock.attachNavBar();
    }

    // Below KitKat the offset and container height are left alone, so navBarHeight keeps the 54dp
    // set in initBlocks.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      int totalScrollY = menuBlock.getBannerHeight();
      // Clamps scrollY so the offset stops growing once the banner has scrolled out of view.
      if (scrollY > totalScrollY) scrollY = totalScrollY;

      // Scales the offset linearly with scroll progress. For example, with banner 600px, status
      // bar 72px and scrollY 300, the offset is 300/600*72 = 36; from 600 on it stays at 72. With
      // a banner height of 0, scrollY clamps to 0, and 0/0f is NaN, which casts to 0.
      int navOffset = (int) (scrollY * 1.0F / totalScrollY * statusBarHeight);
      menuBlock.setNavBarTopOffset(navOffset);

      // The container height and navBarHeight are both set to offset plus toolbar, for example 36
      // + toolbarHeight.
      int realNavHeight = navOffset + toolbarHeight;
      ViewGroup.LayoutParams lp = homeNavContainer.getLayoutParams();
      lp.height = realNavHeight;
      navBarHeight = realNavHeight;
    }
  }

  /**
   * Called from onResume, onShow, onShopChanged and the refresh button. Each call starts a new
   * load through the presenter.
   */
  public void loadHomeData() {
    DataLoadAdapter loadAdapter = new DataLoadAdapter() {
      @Override
      public void loadDataFinished(Object dataModel) {
        onDataLoaded((HomePageDataModel) dataModel);
      }

      public void onDataLoaded(final HomePageDataModel dataModel) {
        // On success, the blocks are notified, the container margins cleared and the shop title
        // refreshed, and only then are the error and loading views hidden.
        notifyBlocks(1000);
        resetContainerMargin();
        updateShopTitle();
        hideErrorView();
        hideLoading2();
        // The presenter's initialized flag is cleared after the first successful load.
        if (((HomePageDataSource) presenter).initialized) {
          ((HomePageDataSource) presenter).initialized = false;
        }

      }


      @Override
      public void loadDataFailed(ErrorMsg errMsg) {
        // On failure the error text is shown as a toast and the error view replaces the loading
        // view. This fragment is passed as its listener, and onClick handles its refresh button.
        ToastUtil.showToast(errMsg.content);
        hideLoading2();
        showErrorView(HomeFragment.this);
      }
    };
    ((HomePageDataSource) presenter).loadHomePageData(loadAdapter);
  }


  public int getNavBarHeight() {
    return navBarHeight;
  }

  public void resetContainerMargin() {//重置间隙为0
    // Sets all four margins of the block container to zero and applies them with setLayoutParams.
    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) blockContainer.getLayoutParams();
    lp.setMargins(0, 0, 0, 0);
    blockContainer.setLayoutParams(lp);
  }


  @Override
  public void onResume() {
    super.onResume();
    visible = true;
    // Cart refresh, Wi-Fi shop lookup, home data and takeaway popup all restart each time the
    // fragment resumes.
    CartManager.getInstance().refreshIfExpired();
    WifiService.getInstance().loadShopInfoThroughWifi();
    loadHomeData();
    loadTakeawayPackage();
    updateCartTotal();
    CartManager.getInstance().refreshObservers();
  }


  private void updateCartTotal() {
    // A selectedIndex of -1 marks it as not yet seeded, and it is then filled with the combined
    // online and offline cart counts. onPause stores the same sum.
    if (((HomePageDataSource) presenter).selectedIndex == -1) {//初始化
      ((HomePageDataSource) presenter).selectedIndex = CartManager.getInstance().getOnlineCount() + CartManager.getInstance().getOfflineCount();
    }

    int total = CartManager.getInstance().getOnlineCount() + CartManager.getInstance().getOfflineCount();
    if (total > ((HomePageDataSource) presenter).selectedIndex) {
    }
  }

  private void updateShopTitle() {//设置标题
    // Reads the title from the active shop by priority: 30 uses ShopDetailVO.storeName, 20 uses
    // ShopInfoModel.shopname, 40 uses storeName only when it is non-empty, and any other priority
    // uses the fixed welcome text. The casts require the active shop's class to match its
    // priority, or they throw ClassCastException.
    ShopIdentifiable shop = ShopManager.getInstance().getActiveShop();
    if (ShopManager.getInstance().getPriority() == 30) {
      this.setTitle(((ShopDetailVO) shop).storeName);
    } else if (ShopManager.getInstance().getPriority() == 20) {
      this.setTitle(((ShopInfoModel) shop).shopname);
    } else if (ShopManager.getInstance().getPriority() == 40) {
      ShopDetailVO deliveryShop = ((ShopDetailVO) shop);
      if (!TextUtils.isEmpty(deliveryShop.storeName)) {
        this.setTitle(deliveryShop.storeName);
      }
    } else {
      this.setTitle("欢迎光临示例商店");
    }
  }

  private void setTitle(String title) {
    this.menuBlock.setShopName(title);
  }

  @Override
  public void onPause() {
    super.onPause();
    visible = false;
    // The cart is cached and its count stored before leaving, so the next updateCartTotal compares
    // against this count.
    CartManager.getInstance().saveToCache();
    ((HomePageDataSource) presenter).selectedIndex = CartManager.getInstance().getOnlineCount() + CartManager.getInstance().getOfflineCount();
  }


  private void requestLocationPermission() {
    // Requests coarse and fine location together. A denial is tracked as an event and explained in
    // a long toast; request code 1000 ties the result back to permissionRequest.
    String[] permissions = new String[]{
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION};
    permissionRequest=PermissionManager.with(this)
        .permissions(permissions)
        .onDenied(new VoidCallback() {
          @Override
          protected void call() {
            GAHelper.trackEvent("locationfail", ElementEventType.VIEW);
            com.renlaria.jupiter.toolbox.ToastUtil.showLongNew("定位权限被拒绝，请前往设置开启定位权限.");
          }
        }).request(1000);
  }

  /**
   * A startLocation of 0 flies animView itself, and only when it is non-null. Any other value
   * builds an ImageView from startLocation and flies that. Nothing happens if the activity is gone
   * or its cartText is null.
   */
  private void showCartAnimation(int startLocation, View animView) {
    MainActivity mainActivity = (MainActivity) getActivity();
    if (mainActivity != null && mainActivity.cartText != null) {
      if (startLocation == 0) {
        if (null != animView) {
          CartAnimHelper.flyToCartNewView(animView, mainActivity.cartText, mainActivity);
        }
      } else {
        ImageView imageView = CartAnimHelper.createImageView(mainActivity, startLocation);
        CartAnimHelper.flyToCart(animView, mainActivity.cartText, mainActivity, imageView, true);
      }
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    if (permissionRequest != null) {
      permissionRequest.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }

	@Override
	public void onShow() {
		loadHomeData();
		menuBlock.resetBanner();
	}

	@Override
	public void onHide() {
		menuBlock.pauseVideo();
		HeadLineBlock.cancelRotation();
	}


  public void loadTakeawayPackage() {
    // A new TakeawayPackageSource is created for each load, and the popup appears only when
    // popupCode is 10. Other codes and failures show nothing.
    new TakeawayPackageSource().loadTakeawayPackage(new DataLoadAdapter() {
      @Override
      public void loadDataFinished(Object data) {
        onDataLoaded((JupiterResponse) data);
      }

      public void onDataLoaded(final JupiterResponse<TakeawayPackageModel> responseData) {

        super.loadDataFinished(responseData);
        TakeawayPackageModel takeawayPackageModel = responseData.getData();
        if (takeawayPackageModel.popupCode == 10) {

          showTakeawayPackage(takeawayPackageModel);
        }

      }

      @Override
      public void loadDataFailed(ErrorMsg errMsg) {
        super.loadDataFailed(errMsg);
      }
    });

  }

  protected void showTakeawayPackage(final TakeawayPackageModel takeawayPackage) {
    Activity activity = getActivity();
    // Skipped when the fragment is detached or the activity is finishing, since the dialog needs a
    // live activity.
    if (activity != null && !activity.isFinishing()) {
      takeawayDialog = new PackageDialog(activity);
      takeawayDialog.getButtonView().setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // operateType 10 shows a tip and 20 opens the URL; the dialog is dismissed whatever the
          // type.
          if (takeawayPackage.operateTicketVo.operateType == 10) {
            ToastUtil.showToast(takeawayPackage.operateTicketVo.operateTip);
          } else if (takeawayPackage.operateTicketVo.operateType == 20) {
            openPage(takeawayPackage.operateTicketVo.operateUrl);
          } else if (takeawayPackage.operateTicketVo.operateType == 0) {

          }
          takeawayDialog.dismiss();
        }
      });
      // The dialog is shown only inside the image callback, so if the image never loads, the popup
      // never appears.
      Glide.with(getActivity()).load(takeawayPackage.ticketPicUrl).asBitmap().into(new SimpleTarget<Bitmap>
          () {
        @Override
        public void onResourceReady(final Bitmap resource, GlideAnimation<? super Bitmap> transition) {
          Pair<Integer, Integer> pair = DeviceUtil.getScreenSize(getContext());
          RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) takeawayDialog.getPackageImage().getLayoutParams();
          // Sizes are scaled from a 750-wide design to the screen width. On a 1080px screen, a
          // 750px-high image becomes 1080px high, the button 1080*88/750 = 126 by 1080*360/750 =
          // 518, its bottom margin 72, and the close image's top margin 86, integer division
          // dropping fractions.
          lp.height = pair.getFirst() * resource.getHeight() / 750;
          lp.width = pair.getFirst();
          takeawayDialog.getPackageImage().setLayoutParams(lp);

          RelativeLayout.LayoutParams lps = (RelativeLayout.LayoutParams) takeawayDialog.getButtonView().getLayoutParams();
          lps.height = pair.getFirst() * 88 / 750;
          lps.width = pair.getFirst() * 360 / 750;
          lps.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.image_get_package);
          lps.setMargins(0, 0, 0, pair.getFirst() * 50 / 750);
          takeawayDialog.getButtonView().setLayoutParams(lps);

          RelativeLayout.LayoutParams lpc = (RelativeLayout.LayoutParams) takeawayDialog.getCloseImage().getLayoutParams();
          lpc.addRule(RelativeLayout.BELOW, R.id.image_get_package);
          lpc.setMargins(0, pair.getFirst() * 60 / 750, 0, 0);
          takeawayDialog.getCloseImage().setLayoutParams(lpc);
          takeawayDialog.getPackageImage().setImageBitmap(resource);
          takeawayDialog.show();
        }
      });
    }
  }



  /**
   * An empty cart only shows a toast. With no active shop, shop info loads and the store dialog
   * opens, with sourceType set to pickup. Otherwise priority 20 opens in-store online shopping, 30
   * opens stshopping with type 1, 40 opens the presenter's secondary URL, and any other priority
   * does nothing.
   */
  public void onCartClick() {
    sourceType = typePickup;
    if (!CartManager.getInstance().isEmpty()) {
      if (ShopManager.getInstance().isEmpty()) {
        loadShopInfo();
      } else {
        if (ShopManager.getInstance().getPriority() == 20) {
          int target_storeid = ShopManager.getInstance().getActiveShopId();
          GAHelper.trackEvent("go_to_shopping_cart", new EventParams().put("event_id", "go_to_shopping_cart")
              .put("cart_name", "shop_inside_cart").put("store_id", target_storeid), ElementEventType.CLICK);
          GAHelper.trackEvent("go_to_shopping_bar", new EventParams().put("event_source", "shopping_cart")
              .put("event_id", "go_to_shopping_bar").put("shop_inside_list_type", "store_inside_page"), ElementEventType.CLICK);
          openPage("xbl://onlineshopping?type=2");
        } else if (ShopManager.getInstance().getPriority() == 30) {
          int target_storeid = ShopManager.getInstance().getActiveShopId();
          GAHelper.trackEvent("go_to_shopping_cart", new EventParams().put("event_id", "go_to_shopping_cart")
              .put("cart_name", "pickup_cart").put("store_id", target_storeid), ElementEventType.CLICK);
          GAHelper.trackEvent("go_to_shopping_bar", new EventParams().put("event_source", "shopping_cart")
              .put("event_id", "go_to_shopping_bar").put("shop_inside_list_type", "pickup_page"), ElementEventType.CLICK);
          Bundle bundle = new Bundle();
          bundle.putInt("type", 1);
          openUrl("xbl://stshopping", bundle);
        } else if (ShopManager.getInstance().getPriority() == 40) {
          openPage(((HomePageDataSource) presenter).getSecondaryComment());
        }
      }
    } else {
      ToastUtil.showToast("您还没有添加商品，请添加");
    }
  }


  /**
   * A failed load still opens the store dialog, passing null shop info.
   */
  private void loadShopInfo() {
    showLoading();
    ((HomePageDataSource) presenter).loadShopInfo(new DataLoadAdapter() {
      @Override
      public void loadDataFinished(Object data) {
        onDataLoaded((ShopInfoModel) data);
      }

      public void onDataLoaded(ShopInfoModel shopInfo) {
        hideLoading();
        showStoreDialog(shopInfo);
      }

      @Override
      public void loadDataFailed(ErrorMsg errMsg) {
        hideLoading();
        showStoreDialog((ShopInfoModel) null);
      }
    });
  }

  private void showStoreDialog(ShopInfoModel shopInfoModel) {
    // Opens only when an activity is attached, the fragment is visible and no store dialog is
    // already showing.
    if (getActivity() != null && visible && (storeDialog == null || !storeDialog.isShowing())) {
      storeDialog = new LocationChoiceDialog(getActivity(), shopInfoModel);
      storeDialog.setActionListener(this);
      storeDialog.show();
    }
  }


  @Override
  public void onItemClick(BaseItem item, int position, View animView, GaCommodityModel gaCommodity) {

    ((HomePageDataSource) presenter).gaCommodity = gaCommodity;
    this.cartAnimView = animView;
    ((HomePageDataSource) presenter).attachCoupon(item);

    if (((HomePageDataSource) presenter).itemDialogHelper.doNotNeedOpenDialog(item)) {
      showCartAnimation(0, animView);
      CartManager.getInstance().changeItemCount(ItemWrapHelper.wrapItem(item), position, null);
      ((HomePageDataSource) presenter).gaCommodity.skuId = item.id;
      ((HomePageDataSource) presenter).gaCommodity.eventId = "add_to_shopping_cart";
      onDismiss();
    } else {
      ((HomePageDataSource) presenter).itemDialogHelper.openDialog(item, this);
    }
    ((HomePageDataSource) presenter).reportClick();

  }

  @Override
  public void onDismiss() {
    // Closes the commodity detail dialog if one was created; also called after a direct add in
    // onItemClick.
    if (commodityDetailDialog != null) {
      commodityDetailDialog.dismiss();
    }
  }

  public void showCommodityDetail(DetailInput detailInput) {
    // A new detail dialog is made only when none exists or its dialog is not showing.
    // getActivity() must be non-null here.
    if (commodityDetailDialog == null || commodityDetailDialog.getDialog() == null || !commodityDetailDialog.getDialog().isShowing()) {
      commodityDetailDialog = new CommodityDetailDialogFragment(this, this, this, null);
      commodityDetailDialog.showDialog(getActivity().getSupportFragmentManager(), detailInput);
    }
  }

  @Override
  public void onClick(View view) {
    // Only the error view's refresh button is handled: it shows loading again and reloads.
    switch (view.getId()) {
      case R.id.refresh_tv:
        showLoading2();
        loadHomeData();
        break;
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    LocationShopSource.getInstance().removeListener(this);
  }


  @Override
  public void onShopSelected() {
    // When refreshAndCheckEmpty returns true, the store-scan page opens with source type 4 for
    // delivery or 5 for pickup, or nothing if sourceType is neither. Otherwise online shopping
    // opens. The slide-in transition is applied in every case.
    if (LocationShopSource.getInstance().refreshAndCheckEmpty()) {
      if (sourceType == typeDelivery) {
        openPage("xbl://scanstore?ijupiterdatasource_key_sourcetype=4");
      } else if (sourceType == typePickup) {
        openPage("xbl://scanstore?ijupiterdatasource_key_sourcetype=5");
      }
    } else {
      openPage("xbl://onlineshopping?type=2");
    }
    getActivity().overridePendingTransition(R.anim.activity_down_in, R.anim.activity_out_still);
  }

  @Override
  public void onSelfPickupSelected() {
    // Delivery maps to pick type 40 and pickup to 30; any other sourceType opens nothing but still
    // gets the transition.
    if (sourceType == typeDelivery) {
      openPage("xbl://stshoppick?type=40");
    } else if (sourceType == typePickup) {
      openPage("xbl://stshoppick?type=30");
    }
    getActivity().overridePendingTransition(R.anim.activity_down_in, R.anim.activity_out_still);
  }

  @Override
  public void onTakeoutSelected() {

    // Delivery always uses the primary URL. Pickup uses the primary URL only when no default shop
    // exists, and the secondary one otherwise.
    if (sourceType == typeDelivery) {
      openPage(((HomePageDataSource) presenter).getPrimaryComment());
    } else if (sourceType == typePickup) {
      if (DefaultShopSource.getInstance().getShop() == null) {
        openPage(((HomePageDataSource) presenter).getPrimaryComment());
      } else {
        openPage(((HomePageDataSource) presenter).getSecondaryComment());
      }
    }
  }


  @Override
  public void onShopChanged() {
    // A hidden fragment ignores the change here and picks it up through loadHomeData on its next
    // onResume.
    if (visible) {
      loadHomeData();
      updateShopTitle();
    }
  }


  @Override
  public void showSingleDialog(SingleItem singleItem) {
    // A click while this dialog is showing is ignored, so the dialog never stacks.
    if (singleSelectDialog == null || !singleSelectDialog.isShowing()) {

      singleSelectDialog = new MultipleSkuDialog(getActivity(), singleItem, this, this);
      singleSelectDialog.show();
    }
  }

  @Override
  public void showMultipleDialog(MultipleItem multipleItem) {
    // The popup view is tracked before the guard, so it is counted even when the dialog is already
    // open.
    GAHelper.trackEvent("popup_select", ElementEventType.VIEW);

    if (multipleSelectDialog == null || !multipleSelectDialog.isShowing()) {
      multipleSelectDialog = new SkuDialog(getActivity(), multipleItem, this, this);
      multipleSelectDialog.show();
    }
  }

  @Override
  public void showSelfSelectionDialog(SelfSelectionItem selfSelectionItem) {
    if (selfSelectionDialog == null || !selfSelectionDialog.isShowing()) {
      // The presenter turns the item into the package dialog's model before the dialog is built.
      selfSelectionDialog = new PackageDialog2(getActivity(), ((HomePageDataSource) presenter).buildPackageDialog(selfSelectionItem), this, this);
      selfSelectionDialog.show();
    }

  }

  @Override
  public void showFastFoodDialog(FastFoodItem fastFoodItem) {

  }

  @Override
  public void onAction(BaseItemWrap itemWrap) {
    showCartAnimation(0, cartAnimView);
    CartManager.getInstance().changeItemCount(itemWrap, 1, null);
    ((HomePageDataSource) presenter).gaCommodity.eventId = "add_to_shopping_cart";
    if (itemWrap.item.getItemType() == BaseItem.ITEMTYPE.MULTIPLE_TYPE) {
      MultipleItemWrap dialog = (MultipleItemWrap) itemWrap;
      ((HomePageDataSource) presenter).gaCommodity.skuId = dialog.selectedSku.skuModel.skuId;
    } else if (itemWrap.item.getItemType() == BaseItem.ITEMTYPE.SINGLEITEM_TYPE) {
      ((HomePageDataSource) presenter).gaCommodity.skuId = itemWrap.item.id;
    }
    ((HomePageDataSource) presenter).reportClick();
  }


}

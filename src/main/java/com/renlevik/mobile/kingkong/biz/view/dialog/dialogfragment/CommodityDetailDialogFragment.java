/*
 * Shows a commodity's details as a dialog fragment. initViews binds the views and the DetailInput
 * that was passed in, and bindItemInfo fills the title, price and buttons straight away. onResume
 * then calls loadData, whose result rebinds those and lets bindData fill the images, video, spec
 * rows, tags and button states. A scroll listener compares on-screen positions to swap the
 * in-content title and close button for a sticky label bar, and to slide a bottom price bar in or
 * out. Add-to-cart either hands the item to the CommodityAdapterListener or, for multi-spec items,
 * animates the header image into the sku selector, whose submit goes to the DialogActionListener.
 */
package com.renlevik.mobile.kingkong.biz.view.dialog.dialogfragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.Glide;
import com.renlaria.jupiter.mapi.entity.ErrorMsg;
import com.renlaria.jupiter.statistics.ElementEventType;
import com.renlaria.jupiter.statistics.EventParams;
import com.renlaria.jupiter.statistics.GAHelper;
import com.renlaria.jupiter.toolbox.DensityUtil;
import com.renlaria.jupiter.toolbox.DeviceUtil;
import com.renlaria.jupiter.toolbox.Pair;
import com.renlaria.jupiter.toolbox.c.Logger;
import com.renlaria.jupiter.widget.FlowLayout;
import com.renlevik.mobile.kingkong.R;
import com.renlevik.mobile.kingkong.base.JupiterBaseActivity;
import com.renlevik.mobile.kingkong.base.a.DataLoadAdapter;
import com.renlevik.mobile.kingkong.biz.KingKongWebActivity;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item.BaseItem;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item.FastFoodItem;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item.MultipleItem;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item.SingleItem;
import com.renlevik.mobile.kingkong.biz.datasource.CommodityDetailDataSource;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.BaseCommodityMarkVO;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.DetailInput;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.GaCommodityModel;
import com.renlevik.mobile.kingkong.biz.util.ResourceUtil;
import com.renlevik.mobile.kingkong.biz.util.ToastUtil;
import com.renlevik.mobile.kingkong.biz.view.adapter.click.CommodityAdapterListener;
import com.renlevik.mobile.kingkong.biz.view.dialog.callback.DialogActionListener;
import com.renlevik.mobile.kingkong.biz.view.dialog.callback.DialogDismissListener;
import com.renlevik.mobile.kingkong.biz.view.widget.CommodityDetailLinearLayout;
import com.renlevik.mobile.kingkong.biz.view.widget.KScrollView;
import com.renlevik.mobile.kingkong.biz.view.widget.LoadingButton;
import com.renlevik.mobile.kingkong.biz.view.widget.MutipleSkuView;
import com.renlevik.mobile.kingkong.biz.view.widget.VideoController;

import java.util.List;

/**
 * 描述：商品详情dialogFragment
 */
@SuppressLint("ValidFragment")
public class CommodityDetailDialogFragment extends BaseDialogFragment
        implements View.OnClickListener, CommodityDetailLinearLayout.ExitListener, CommodityDetailLinearLayout.MoveDownListener, VideoController.FullScreenListener {

    /**
     * Header image. It is hidden in favour of videoController when the item has a videoId, and it
     * is the view that runCollapseAnimation moves and scales onto the sku selector's image.
     */
    public ImageView commodityImage;

    /**
     * Long detail image whose height bindData sets from the loaded bitmap's aspect ratio.
     */
    public ImageView detailImage;

    public View descLayout;

    public TextView descriptionText;

    /**
     * The weight, shelf-date and spuUnit label/text pairs are shown or hidden together in
     * bindData, each pair only when its value is non-empty.
     */
    public TextView weightLabel;

    public TextView weightText;

    public TextView shelfDateText;

    public TextView shelfDateLabel;

    public TextView spuUnitLabel;

    public TextView spuUnitText;

    /**
     * Title copy inside the sticky label bar. The scroll listener shows it and hides titleText
     * once the in-content title rises to within 10dp below it.
     */
    public TextView labelTitleText;

    public TextView titleText;

    public TextView spuDescText;

    /**
     * topPriceText and bottomPriceText always receive the same styled string, from either
     * bindPrice or bindFastFoodPrice.
     */
    public TextView topPriceText;

    public TextView bottomPriceText;

    public LinearLayout commodityDetailLayout;

    public ImageView sloganImage;

    /**
     * Both add-to-cart buttons share one click path, but handleAddToCart checks only the top
     * button's loading status before acting.
     */
    public LoadingButton topAddToCartButton;

    public LoadingButton bottomAddToCartButton;

    /**
     * Sticky bar over the top of the scroll area. When the dialog is not full screen it starts
     * invisible, and scrolling reveals it once the content close button reaches the bar's close
     * button.
     */
    public View topLabelLayout;

    /**
     * closeImage scrolls with the content and labelCloseImage sits in the sticky bar. The scroll
     * listener makes one of them visible and the other invisible.
     */
    public View closeImage;

    public View labelCloseImage;

    public View specLayout;

    public View topPriceLayout;

    /**
     * Returned by getTagName as the fragment's tag.
     */
    private String pageName = "commodity_detail";

    public View offlineHintView;

    public FlowLayout topTagLayout;

    public FlowLayout bottomTagLayout;

    //上面滚动的父容器
    private KScrollView scrollView;

    //详情根容器
    private CommodityDetailLinearLayout detailRootLayout;

    //底部固定的价格
    private View bottomPriceLayout;

    //弹窗距离屏幕顶部的距离
    private int topMargin = 0;

    //底部价格栏是否已显示
    protected boolean bottomLayoutShown = false;

    /**
     * Receives the sku selector's submit data. It is called from onClick for btn_submit and is
     * also handed to skuView as its submit callback.
     */
    public DialogActionListener dialogActionListener;

    //数据请求
    private CommodityDetailDataSource dataSource;

    /**
     * Supplies the item and display options. It is set by the constructor or replaced in
     * showDialog, and stays null when the framework creates the fragment through the empty
     * constructor, in which case initViews binds nothing.
     */
    public DetailInput detailInput;

    /**
     * Receives add-to-cart requests from handleAddToCart, each with quantity 1, the top button and
     * the analytics model.
     */
    public CommodityAdapterListener adapterListener;

    //sku规格选择器
    private MutipleSkuView skuView;

    //视频控制
    public VideoController videoController;

    //视频播放的容器
    public FrameLayout videoParentLayout;


    /**
     * Empty constructor for framework re-creation; it leaves detailInput and every listener null.
     */
    public CommodityDetailDialogFragment() {

    }

    /**
     * Constructor used to show the dialog. The dismiss listener is stored in destroyListener,
     * which is inherited from BaseDialogFragment.
     */
    public CommodityDetailDialogFragment(DialogActionListener dialogActionListener, CommodityAdapterListener commodityAdapterListener, DialogDismissListener dialogDismissListener, DetailInput detailInput) {
        this.dialogActionListener = dialogActionListener;
        this.adapterListener = commodityAdapterListener;
        this.destroyListener = dialogDismissListener;
        this.detailInput = detailInput;
    }

    @Override
    @SuppressLint("ResourceType")
    protected void initViews(View view) {
        // Everything below needs detailInput, so a fragment without it shows an unbound layout.
        if (detailInput != null) {
            // Must run first, because bindScrollView reads topMargin to set the scroll view's top
            // margin.
            computeTopMargin();
            detailRootLayout = (CommodityDetailLinearLayout) view.findViewById(R.id.layout_detailroot);
            // Lets the root layout report downward moves to onMoveDown.
            detailRootLayout.moveDownListener = this;
            skuView = (MutipleSkuView) view.findViewById(R.id.mutipleskuview);
            bindScrollView(view);
            commodityImage = (ImageView) view.findViewById(R.id.image_commodity_high);
            detailImage = (ImageView) view.findViewById(R.id.image_detail);
            descLayout = view.findViewById(R.id.layout_desc);
            weightLabel = (TextView) view.findViewById(R.id.text_weight);
            weightText = (TextView) view.findViewById(R.id.text_weight_specific);
            shelfDateLabel = (TextView) view.findViewById(R.id.text_shelfdate);
            shelfDateText = (TextView) view.findViewById(R.id.text_shelfdate_specific);
            spuUnitLabel = (TextView) view.findViewById(R.id.text_spuunit);
            labelTitleText = (TextView) view.findViewById(R.id.text_label_title);
            titleText = (TextView) view.findViewById(R.id.text_title);
            descriptionText = (TextView) view.findViewById(R.id.textview_description);
            spuDescText = (TextView) view.findViewById(R.id.text_spudesc);
            spuUnitText = (TextView) view.findViewById(R.id.text_spuunit_specific);
            topPriceText = (TextView) view.findViewById(R.id.text_top_price);
            bottomPriceText = (TextView) view.findViewById(R.id.text_bottom_price);
            commodityDetailLayout = (LinearLayout) view.findViewById(R.id.layout_commodity_detail);
            topLabelLayout = view.findViewById(R.id.layout_top_label);
            topPriceLayout = view.findViewById(R.id.layout_top_price);
            offlineHintView = view.findViewById(R.id.text_offlinehint);
            // Shares the top price bar with the root layout, as bindBottomPrice does for the
            // bottom bar.
            detailRootLayout.topPriceLayout = topPriceLayout;
            closeImage = view.findViewById(R.id.image_close);
            labelCloseImage = view.findViewById(R.id.image_label_close);
            topTagLayout = (FlowLayout) view.findViewById(R.id.tag_top_layout);
            bottomTagLayout = (FlowLayout) view.findViewById(R.id.tag_bottom_layout);
            sloganImage = (ImageView) view.findViewById(R.id.image_slogan);
            topAddToCartButton = (LoadingButton) view.findViewById(R.id.text_top_addtocart);
            bottomAddToCartButton = (LoadingButton) view.findViewById(R.id.text_bottom_addtocart);
            specLayout = view.findViewById(R.id.layout_commodity_spec);
            skuView = (MutipleSkuView) view.findViewById(R.id.mutipleskuview);
            videoController = (VideoController) view.findViewById(R.id.video_controller);
            // Full-screen changes from the video player come back through switchScreenOrientation.
            videoController.setFullScreenListener(this);
            videoParentLayout = (FrameLayout) view.findViewById(R.id.video_parent_fl);
            closeImage.setOnClickListener(this);
            labelCloseImage.setOnClickListener(this);
            // The sku selector's submit and close buttons are routed to onClick along with the two
            // close images.
            skuView.submitBtn.setOnClickListener(this);
            skuView.closeImage.setOnClickListener(this);
            bindBottomPrice(view);

            // In the non-full-screen layout the sticky bar starts hidden, and the scroll listener
            // reveals it later.
            if (!detailInput.needFullSreen()) {
                topLabelLayout.setVisibility(View.INVISIBLE);
            }
            // Runs on every scroll and makes three decisions from the current on-screen Y
            // positions, so it works at any scroll offset without tracking scroll deltas.
            scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    // Example: if labelTitleText is at y=100 and 10dp is 30px, the threshold is
                    // 130. A titleText at y=125 therefore switches the bar to the label title on a
                    // white background.
                    if (getTitleScreenY() <= getTitleTopThreshold()) {
                        labelTitleText.setVisibility(View.VISIBLE);
                        topLabelLayout.setBackgroundColor(ResourceUtil.getColor(R.color.white));
                        titleText.setVisibility(View.INVISIBLE);
                    } else {
                        labelTitleText.setVisibility(View.INVISIBLE);
                        topLabelLayout.setBackgroundColor(Color.TRANSPARENT);
                        titleText.setVisibility(View.VISIBLE);
                    }

                    // When the scrolling close button reaches the height of the sticky one, the
                    // whole sticky bar appears together with its close button.
                    if (getCloseImageScreenY() <= getCloseLabelScreenY()) {
                        topLabelLayout.setVisibility(View.VISIBLE);
                        labelCloseImage.setVisibility(View.VISIBLE);
                        closeImage.setVisibility(View.INVISIBLE);
                    } else {
                        topLabelLayout.setVisibility(View.INVISIBLE);
                        labelCloseImage.setVisibility(View.INVISIBLE);
                        closeImage.setVisibility(View.VISIBLE);
                    }

                    // Once the top price bar's bottom edge passes above the sticky bar's bottom
                    // edge, the bottom price bar slides in; scrolling back slides it out.
                    if (getTopPriceBottomY() <= getTopLabelBottomY()) {
                        showBottomLayout();
                    } else {
                        hideBottomLayout();
                    }
                }
            });

            // Binds what detailInput already holds, so the title, price and buttons show before
            // loadData returns.
            bindItemInfo();
        }
    }

    /**
     * Makes the bar visible and slides it up from its own height to 0 over 100ms.
     * bottomLayoutShown becomes true only when the animation ends.
     */
    protected void showBottomLayout() {
        if (!bottomLayoutShown) {
            bottomPriceLayout.setVisibility(View.VISIBLE);
            final ObjectAnimator showAnimator = ObjectAnimator.ofFloat(bottomPriceLayout, "translationY", bottomPriceLayout.getHeight(), 0).setDuration(100);
            showAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    bottomLayoutShown = true;
                }
            });
            showAnimator.start();
        }
    }

    /**
     * Mirror of showBottomLayout. It slides the bar from 0 down by its own height, leaving it
     * VISIBLE but moved off its place, and clears the flag when the animation ends.
     */
    protected void hideBottomLayout() {
        if (bottomLayoutShown) {
            final ObjectAnimator hideAnimator = ObjectAnimator.ofFloat(bottomPriceLayout, "translationY", 0, bottomPriceLayout.getHeight()).setDuration(100);
            hideAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    bottomLayoutShown = false;
                }
            });
            hideAnimator.start();
        }
    }

    /**
     * Called from initViews and again after loadData succeeds; it does nothing when the input
     * holds no item.
     */
    private void bindItemInfo() {
        if (detailInput.item != null) {
            bindButtons();
            setupSkuView();
            bindPrice();
            titleText.setText(detailInput.item.title);
            labelTitleText.setText(detailInput.item.title);
            spuDescText.setText(detailInput.item.subTitle);
            // Status 10 hides the offline hint and shows the image fully opaque. Any other status
            // shows the hint and dims the image to half alpha.
            if (detailInput.item.status == 10) {
                offlineHintView.setVisibility(View.GONE);
                commodityImage.setAlpha(1f);
            } else {
                offlineHintView.setVisibility(View.VISIBLE);
                commodityImage.setAlpha(0.5f);
            }
        }
    }


    private void bindButtons() {
        // Only this status-10 branch registers the fragment as the buttons' click listener. For
        // other statuses the buttons get no listener here, a grey background and the
        // buy-through-a-clerk text.
        if (detailInput.item.status == 10) {
            // Fast-food items relabel both buttons; other types keep the button's own completion
            // text.
            if (detailInput.item.getItemType() == BaseItem.ITEMTYPE.FASTFOOD_TYPE) {
                topAddToCartButton.setCompleteText("去定制");
                bottomAddToCartButton.setCompleteText("去定制");
            }
            topAddToCartButton.root.setBackground(ResourceUtil.getDrawable(R.drawable.bg_btn_h88_y_status));
            topAddToCartButton.addTv.setTextColor(ResourceUtil.getColor(R.color.black_text_color));
            bottomAddToCartButton.root.setBackground(ResourceUtil.getDrawable(R.drawable.bg_btn_h88_y));
            bottomAddToCartButton.addTv.setTextColor(ResourceUtil.getColor(R.color.black_text_color));
            topAddToCartButton.setOnClickListener(this);
            bottomAddToCartButton.setOnClickListener(this);
        } else {
            topAddToCartButton.setCompleteText("购买请找店员");
            topAddToCartButton.root.setBackground(ResourceUtil.getDrawable(R.drawable.bg_btn_h88_y_grey));
            topAddToCartButton.addTv.setTextColor(ResourceUtil.getColor(R.color.mall_discount));
            bottomAddToCartButton.setCompleteText("购买请找店员");
            bottomAddToCartButton.root.setBackground(ResourceUtil.getDrawable(R.drawable.bg_btn_h88_y_grey));
            bottomAddToCartButton.addTv.setTextColor(ResourceUtil.getColor(R.color.mall_discount));
        }
    }

    /**
     * Reloads on every resume, so returning to the dialog refreshes the item.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadData();
    }

    @Override
    public void onStop() {
        // Stops the video before the fragment itself stops.
        if (videoController != null) {
            videoController.onStop();
        }
        super.onStop();
    }

    /**
     * Links the scroll view to the root layout as its child and sets this fragment as the root
     * layout's exit listener. It then pushes the scroll view down by topMargin, which is 0 in full
     * screen.
     */
    private void bindScrollView(View view) {
        scrollView = (KScrollView) view.findViewById(R.id.scrollview_root);
        detailRootLayout.child = scrollView;
        detailRootLayout.listener = this;
        FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) scrollView.getLayoutParams();
        param.setMargins(0, topMargin, 0, 0);
    }

    /**
     * 绑定价格块
     */
    private void bindPrice() {
        // Fast-food items show a discount description instead of an original price.
        if (detailInput.item.getItemType() == BaseItem.ITEMTYPE.FASTFOOD_TYPE) {
            bindFastFoodPrice();
        } else {
            // Builds actualPrice + unit suffix (+ originalPrice + 元) and styles the ranges by
            // their lengths. The span offsets below rely on the string being assembled in exactly
            // this order.
            StringBuffer price = new StringBuffer(detailInput.item.actualPrice);
            String yuanUnit;
            // The suffix is 3 characters when priceInequality is set and 2 otherwise; the span
            // offsets read that length from yuanUnit.
            if (detailInput.item.priceInequality) {
                yuanUnit = "元起 ";
                price.append(yuanUnit);
            } else {
                yuanUnit = "元 ";
                price.append(yuanUnit);
            }
            SpannableString s;
            // The struck-through original price appears only when it is non-empty and differs from
            // the actual price.
            if (!TextUtils.isEmpty(detailInput.item.originalPrice)
                    && !detailInput.item.originalPrice.equals(detailInput.item.actualPrice)) {
                price.append(detailInput.item.originalPrice).append("元");
                s = new SpannableString(price.toString());
                // Example: actualPrice "12.5", suffix "元 " and originalPrice "15" give "12.5元
                // 15元", which is 9 chars. That yields 24sp over 0–4 and 12sp over 4–6 and 6–9. The
                // price color covers 0–6, the discount color 6–9, and the strikethrough 6–8.
                s.setSpan(new AbsoluteSizeSpan(24, true), 0, detailInput.item.actualPrice.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                s.setSpan(new AbsoluteSizeSpan(12, true), detailInput.item.actualPrice.length(),
                        detailInput.item.actualPrice.length() + yuanUnit.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                s.setSpan(new AbsoluteSizeSpan(12, true), detailInput.item.actualPrice.length() + yuanUnit.length(),
                        price.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

                s.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(R.color.actual_price_text_color)), 0,
                        detailInput.item.actualPrice.length() + yuanUnit.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                s.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(R.color.mall_discount)), detailInput.item.actualPrice.length() + yuanUnit.length(),
                        price.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                StrikethroughSpan span = new StrikethroughSpan();
                s.setSpan(span, detailInput.item.actualPrice.length() + yuanUnit.length(),
                        detailInput.item.actualPrice.length() + yuanUnit.length() + detailInput.item.originalPrice.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            } else {
                // Without an original price, the number is 24sp, the suffix is 12sp, and the whole
                // string uses the normal text color.
                s = new SpannableString(price.toString());
                s.setSpan(new AbsoluteSizeSpan(24, true), 0, detailInput.item.actualPrice.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                s.setSpan(new AbsoluteSizeSpan(12, true), detailInput.item.actualPrice.length(),
                        price.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                s.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(R.color.black_text_color)), 0,
                        price.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
            topPriceText.setText(s);
            bottomPriceText.setText(s);
        }
    }

    private void bindFastFoodPrice() {
        // The cast holds because bindPrice calls this only for FASTFOOD_TYPE.
        FastFoodItem item = (FastFoodItem) detailInput.item;
        StringBuffer price = new StringBuffer(detailInput.item.actualPrice);
        price.append("元 ");
        price.append(item.discountDesc);
        SpannableString s;
        s = new SpannableString(price.toString());
        // The +2 offsets cover the fixed "元 " suffix. Example: actualPrice "20" and discountDesc
        // "ABC" give "20元 ABC", which is 7 chars. That yields 24sp over 0–2 and 12sp over 2–4 and
        // 4–7, with the price color over 0–4 and the discount color over 4–7.
        s.setSpan(new AbsoluteSizeSpan(24, true), 0, detailInput.item.actualPrice.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        s.setSpan(new AbsoluteSizeSpan(12, true), detailInput.item.actualPrice.length(),
                detailInput.item.actualPrice.length() + 2, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        s.setSpan(new AbsoluteSizeSpan(12, true), detailInput.item.actualPrice.length() + 2,
                price.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        s.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(R.color.actual_price_text_color)), 0,
                detailInput.item.actualPrice.length() + 2, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        s.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(R.color.mall_discount)), detailInput.item.actualPrice.length() + 2,
                price.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        topPriceText.setText(s);
        bottomPriceText.setText(s);
    }

    //多规格
    private void setupSkuView() {
        // Only multi-spec items get the selector. It starts INVISIBLE so it still takes part in
        // layout and can be measured; handleAddToCart reveals it later.
        if (detailInput != null && detailInput.item.getItemType() == BaseItem.ITEMTYPE.MULTIPLE_TYPE) {
            skuView.initView((MultipleItem) detailInput.item);
            skuView.multipleItemDialogSubmitCallBack = dialogActionListener;
            skuView.setVisibility(View.INVISIBLE);
            // Posted so skuView has been laid out and getHeight returns its real height. Example:
            // screen height 2000 and selector height 600 give a top margin of 2000 − 74 − 600 =
            // 1326.
            skuView.post(new Runnable() {
                @Override
                public void run() {
                    Pair<Integer, Integer> pair = DeviceUtil.getScreenSize(getContext());
                    FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) skuView.getLayoutParams();
                    param.setMargins(0, (pair.getSecond() - 74 - skuView.getHeight()), 0, 0);
                }
            });
        } else {
            skuView.setVisibility(View.GONE);
        }
    }

    /**
     * 非全屏布局顶部留白部分
     */
    private void computeTopMargin() {
        // Example: a screen height of 2000 gives topMargin 320, which is 16%. In full screen
        // topMargin stays 0.
        if (!detailInput.needFullSreen()) {
            topMargin = (int) (DeviceUtil.getScreenSize(getContext()).getSecond() * 0.16);
        }
    }

    /**
     * 绑定下半部分价格
     *
     * @param view
     */
    private void bindBottomPrice(View view) {
        // Shares the bar with the root layout. Its visibility and translation are driven by
        // showBottomLayout, hideBottomLayout, switchScreenOrientation and the exit animations.
        bottomPriceLayout = view.findViewById(R.id.layout_bottom_price);
        FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) bottomPriceLayout.getLayoutParams();
        detailRootLayout.bottomPriceLayout = bottomPriceLayout;
        bottomPriceLayout.post(new Runnable() {
            @Override
            public void run() {
            }
        });
    }


    @Override
    public int getLayoutId() {
        return R.layout.dialog_commodity_detail;
    }


    @Override
    public String getTagName() {
        return pageName;
    }

    @Override
    public float getDimAmount() {
        // The background dim is 0.7 on API 26 and newer, and none on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return 0.7F;
        }
        return 0.F;
    }

    @Override
    public int getDialogHeight() {
        Pair<Integer, Integer> pair = DeviceUtil.getScreenSize(getContext());
        // topMargin 0 (full screen) gives MATCH_PARENT. Otherwise the height is screen height plus
        // topMargin, for example 2000 + 320 = 2320.
        return topMargin == 0 ? FrameLayout.LayoutParams.MATCH_PARENT : pair.getSecond() + topMargin;
    }

    @Override
    public void onExit() {
        // Called by the root layout through ExitListener.
        dismiss();
    }

    public void loadData() {
        // Creates a fresh data source on each call; onDestroy detaches only the one held last.
        dataSource = new CommodityDetailDataSource();
        dataSource.loadCommodityDetail(detailInput, new DataLoadAdapter() {

            @Override
            public void loadDataFinished(Object result) {
                // detach does not cancel the request, so a result arriving after the dialog is gone
                // is dropped.
                if (!isAdded()) {
                    return;
                }
                // Rebinds the basics first, then the images, spec rows, tags, video and button
                // states from the loaded item.
                bindItemInfo();
                bindData();
            }

            @Override
            public void loadDataFailed(ErrorMsg errorMsg) {
                // Any load failure shows the server message and closes the dialog.
                ToastUtil.showToast(errorMsg.content);
                dismiss();
            }
        });
    }

    private void bindData() {
        if (detailInput == null || detailInput.item == null) {
            return;
        }
        // Without an HD thumbnail the image gets a tab_bg colored block. Otherwise Glide loads the
        // thumbnail with a placeholder and the background is cleared.
        if (TextUtils.isEmpty(detailInput.item.spuHDThumb)) {
            commodityImage.setBackgroundColor(ResourceUtil.getColor(R.color.tab_bg));
        } else {
            // Exceptions thrown while starting the load are logged, so the rest of the binding
            // still runs.
            try {
                Glide.with(getActivity())
                        .load(detailInput.item.spuHDThumb)
                        .placeholder(R.mipmap.ic_def_commdity_bg)
                        .into(commodityImage);
            } catch (Exception e) {
                Logger.error("glide", e);
            }
            commodityImage.setBackgroundColor(Color.TRANSPARENT);
        }
        if (TextUtils.isEmpty(detailInput.item.detailImageUrl)) {
            detailImage.setBackgroundColor(ResourceUtil.getColor(R.color.tab_bg));
        } else {
            // Loaded as a bitmap so its pixel size is known before display.
            Glide.with(getActivity())
                    .load(detailInput.item.detailImageUrl)
                    .asBitmap()
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap bitmap, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> animation) {
                            // The width is the screen width minus 20dp on each side, and the
                            // height keeps the bitmap's ratio. Example: a 1080px screen at 3x
                            // density gives 1080 − 120 = 960, and a 750×1500 bitmap then gets
                            // height 960 × 1500 / 750 = 1920.
                            int screenW = DeviceUtil.getScreenSize(getContext()).getFirst() - DensityUtil.dp2px(getActivity(), 20) * 2;
                            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) detailImage.getLayoutParams();
                            layoutParams.width = screenW;
                            layoutParams.height = screenW * bitmap.getHeight() / bitmap.getWidth();
                            detailImage.setImageBitmap(bitmap);
                        }
                    });
            detailImage.setBackgroundColor(ResourceUtil.getColor(R.color.white));
        }
        // Each optional row below is hidden when its value is empty, and filled and shown
        // otherwise.
        if (TextUtils.isEmpty(detailInput.item.detailDesc)) {
            descLayout.setVisibility(View.GONE);
        } else {
            descLayout.setVisibility(View.VISIBLE);
            descriptionText.setText(detailInput.item.detailDesc);
        }
        if (TextUtils.isEmpty(detailInput.item.netContent)) {
            weightLabel.setVisibility(View.GONE);
            weightText.setVisibility(View.GONE);
        } else {
            weightLabel.setVisibility(View.VISIBLE);
            weightText.setVisibility(View.VISIBLE);
            weightLabel.setText("重      量: ");
            weightLabel.setBackgroundColor(ResourceUtil.getColor(R.color.white));
            weightText.setBackgroundColor(ResourceUtil.getColor(R.color.white));
            weightText.setText(detailInput.item.netContent);
        }
        if (TextUtils.isEmpty(detailInput.item.shelfLifeDays)) {
            shelfDateText.setVisibility(View.GONE);
            shelfDateLabel.setVisibility(View.GONE);
        } else {
            shelfDateText.setVisibility(View.VISIBLE);
            shelfDateLabel.setVisibility(View.VISIBLE);
            shelfDateLabel.setText("保 质 期: ");
            shelfDateText.setBackgroundColor(ResourceUtil.getColor(R.color.white));
            shelfDateLabel.setBackgroundColor(ResourceUtil.getColor(R.color.white));
            shelfDateText.setText(detailInput.item.shelfLifeDays);
        }
        // Only single-spec items update the unit row; for other types these views keep their
        // current visibility.
        if (detailInput.item.getItemType() == BaseItem.ITEMTYPE.SINGLEITEM_TYPE) {//单规格
            SingleItem itemC = (SingleItem) detailInput.item;
            if (TextUtils.isEmpty(itemC.unitName)) {
                spuUnitText.setVisibility(View.GONE);
                spuUnitLabel.setVisibility(View.GONE);
            } else {
                spuUnitText.setVisibility(View.VISIBLE);
                spuUnitLabel.setVisibility(View.VISIBLE);
                spuUnitLabel.setText("规      格: ");
                spuUnitLabel.setBackgroundColor(ResourceUtil.getColor(R.color.white));
                spuUnitText.setBackgroundColor(ResourceUtil.getColor(R.color.white));
                spuUnitText.setText(itemC.unitName);
            }
        }
        // The spec block is hidden and the empty-state slogan used only when unit, shelf life and
        // net content are all empty. Single-spec items check unitName; other types check unit.
        if (TextUtils.isEmpty(detailInput.item.getItemType() == BaseItem.ITEMTYPE.SINGLEITEM_TYPE ? ((SingleItem) detailInput.item).unitName : detailInput.item.unit) && TextUtils.isEmpty(detailInput.item.shelfLifeDays)
                && TextUtils.isEmpty(detailInput.item.netContent)) {
            specLayout.setVisibility(View.GONE);
            sloganImage.setBackgroundResource(R.mipmap.commodity_detail_empty);
        } else {
            sloganImage.setBackgroundResource(R.mipmap.bg_free_allround);
        }
        // A null or empty tag list hides both tag rows.
        bindMarkTags(detailInput.item.tag());
        //视频相关
        if (TextUtils.isEmpty(detailInput.item.videoId)) {
            // Without a videoId the still image shows. With one, the video player replaces it.
            videoController.setVisibility(View.GONE);
            commodityImage.setVisibility(View.VISIBLE);
        } else {
            videoController.setVisibility(View.VISIBLE);
            videoController.setCoverAndVideoId(detailInput.item.videoImg, detailInput.item.videoId);
            commodityImage.setVisibility(View.GONE);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) videoController.getLayoutParams();
            // The player's height follows a 16:9 ratio of the screen width, for example 1080 × 9 /
            // 16 = 607 in integer math.
            params.height = DeviceUtil.getScreenSize(getContext()).getFirst() * 9 / 16;
            videoController.setLayoutParams(params);
        }
        // isSelfPickClosed disables both buttons. handleAddToCart also checks this flag and then
        // only shows a toast.
        if (detailInput.isSelfPickClosed) {
            topAddToCartButton.setStatus(LoadingButton.STATUS_DISABLED);
            bottomAddToCartButton.setStatus(LoadingButton.STATUS_DISABLED);
        } else {
            topAddToCartButton.setStatus(LoadingButton.STATUS_COMPLETE);
            bottomAddToCartButton.setStatus(LoadingButton.STATUS_COMPLETE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // For non-full-screen dialogs, an app activity shrinks its content and a web activity
        // re-reads its title style. onDestroy undoes each with the matching call.
        if (detailInput != null && !detailInput.needFullSreen()) {
            if (getActivity() instanceof JupiterBaseActivity) {
                ((JupiterBaseActivity) getActivity()).scaleDownContent();
            } else if (getActivity() instanceof KingKongWebActivity) {
                ((KingKongWebActivity) getActivity()).readTitleStyle();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the latest data source, restores the host activity's look for non-full-screen
        // dialogs, and releases the video player.
        if (dataSource != null) {
            dataSource.detach();
        }
        if (detailInput != null && !detailInput.needFullSreen()) {
            if (getActivity() instanceof JupiterBaseActivity) {
                ((JupiterBaseActivity) getActivity()).scaleUpContent();
            } else if (getActivity() instanceof KingKongWebActivity) {
                ((KingKongWebActivity) getActivity()).applyStatusBarColor();
            }
        }
        if (videoController != null) {
            videoController.onDestroy();
        }
    }

    @Override
    public void showDialog(FragmentManager fragmentManager, Object data) {
        // Null data shows nothing and tracks no event. Otherwise the view event is tracked and
        // detailInput is replaced with the data before the base class shows the dialog.
        if (data != null) {
            GAHelper.trackEvent("show_sku_info", ElementEventType.VIEW);
            detailInput = (DetailInput) data;
            super.showDialog(fragmentManager, data);
        }
    }

    /**
     * Moves and scales the header image onto skuView.image over 300ms. It then fades the detail
     * root out over 200ms and lets the selector animate its title and attributes. Each scale ratio
     * divides the smaller size by the larger, so it is at most 1.
     */
    private void runCollapseAnimation() {
        float rateX;
        if (commodityImage.getWidth() > skuView.image.getWidth()) {
            rateX = (float) skuView.image.getWidth() / commodityImage.getWidth();
        } else {
            rateX = (float) commodityImage.getWidth() / skuView.image.getWidth();
        }
        float rateY;
        if (commodityImage.getHeight() > skuView.image.getHeight()) {
            rateY = (float) skuView.image.getHeight() / commodityImage.getHeight();
        } else {
            rateY = (float) commodityImage.getHeight() / skuView.image.getHeight();
        }
        // Scaling happens about the view centre, so shrinking to rateX moves the left edge inward
        // by width × (1 − rateX) / 2, which is subtracted to align the edges. Example: width 1000
        // and rateX 0.2 give 400. X uses parent-relative getLeft values; Y uses on-screen
        // positions.
        int targetX = (int) (-commodityImage.getLeft() + skuView.image.getLeft() - commodityImage.getWidth() * Math.abs((rateX - 1)) / 2);
        int targetY = (int) (-getHeaderImageScreenY() + getSkuImageScreenY() - commodityImage.getHeight() * Math.abs((rateY - 1)) / 2);
        ObjectAnimator translateYAnimator = ObjectAnimator.ofFloat(commodityImage, "translationY", 0, targetY).setDuration(300);
        ObjectAnimator translateXAnimator = ObjectAnimator.ofFloat(commodityImage, "translationX", 0, targetX).setDuration(300);
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(commodityImage, "scaleX", 1, rateX).setDuration(300);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(commodityImage, "scaleY", 1, rateY).setDuration(300);
        final ObjectAnimator fadeHeader = ObjectAnimator.ofFloat(detailRootLayout, "alpha", 1, 0).setDuration(200);
        ObjectAnimator.ofFloat(detailRootLayout, "translationY", 0, getSkuImageScreenY() - getRootScreenY() - topMargin).setDuration(300);
        // All four animators last 300ms, so the end of scaleY marks the end of the move. That end
        // starts the fade and the selector's own animation.
        scaleYAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                fadeHeader.start();
                skuView.animationTitleAndAttr();
            }
        });

        // When the fade ends, the price bar, sticky bar and detail root are removed from view,
        // leaving only the selector.
        fadeHeader.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                bottomPriceLayout.setVisibility(View.GONE);
                topLabelLayout.setVisibility(View.GONE);
                detailRootLayout.setVisibility(View.GONE);

            }
        });
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(translateYAnimator).with(translateXAnimator).with(scaleXAnimator).with(scaleYAnimator);
        animatorSet.start();
    }


    /**
     * The get*ScreenY helpers read on-screen Y through getLocationOnScreen, so values from views
     * in different parents can be compared.
     */
    public int getRootScreenY() {
        int[] location = new int[2];
        detailRootLayout.getLocationOnScreen(location);
        return location[1];
    }

    public int getSkuImageScreenY() {
        int[] location = new int[2];
        skuView.image.getLocationOnScreen(location);
        return location[1];
    }

    public int getHeaderImageScreenY() {
        int[] location = new int[2];
        commodityImage.getLocationOnScreen(location);
        return location[1];
    }

    public int getCloseLabelScreenY() {
        int[] location = new int[2];
        labelCloseImage.getLocationOnScreen(location);
        return location[1];
    }

    public int getCloseImageScreenY() {
        int[] location = new int[2];
        closeImage.getLocationOnScreen(location);
        return location[1];
    }

    /**
     * True when the root layout's scroll offset equals the scroll view's top. handleAddToCart uses
     * it to choose between the collapse animation and sliding the detail away.
     */
    public boolean isScrolledToTop() {
        return scrollView.getTop() - detailRootLayout.getScrollY() == 0;
    }

    /**
     * The threshold is the label title's on-screen Y plus 10dp.
     */
    public int getTitleTopThreshold() {
        int[] location = new int[2];
        labelTitleText.getLocationOnScreen(location);
        return location[1] + DensityUtil.dp2px(getActivity(), 10);
    }

    public int getTitleScreenY() {
        int[] location = new int[2];
        titleText.getLocationOnScreen(location);
        return location[1];
    }

    /**
     * Bottom edges are the on-screen Y plus the view's height.
     */
    public int getTopPriceBottomY() {
        int[] location = new int[2];
        topPriceLayout.getLocationOnScreen(location);
        return location[1] + topPriceLayout.getHeight();
    }

    public int getTopLabelBottomY() {
        int[] location = new int[2];
        topLabelLayout.getLocationOnScreen(location);
        return location[1] + topLabelLayout.getHeight();
    }

    /**
     * Slides the whole detail root down by its own height over 700ms. Afterwards it hides the
     * detail content, the bottom price bar and the label title.
     */
    public void hideDetailWithAnimation() {
        final ObjectAnimator yAnima = ObjectAnimator.ofFloat(detailRootLayout, "translationY", 0, detailRootLayout.getHeight()).setDuration(700);
        AnimatorSet ani = new AnimatorSet();
        ani.play(yAnima);
        ani.start();
        ani.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                commodityDetailLayout.setVisibility(View.GONE);
                bottomPriceLayout.setVisibility(View.GONE);
                labelTitleText.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Shows at most two tags with non-empty text, in list order. Each tag is built twice because a
     * view can have only one parent. Example: the texts [A, "", B, C] show A and B in both rows.
     */
    private void bindMarkTags(List<BaseCommodityMarkVO> tags) {
        if (tags != null && !tags.isEmpty()) {
            final int paddingH = DensityUtil.dp2px(getActivity(), 5);
            final int paddingV = DensityUtil.dp2px(getActivity(), 1);
            topTagLayout.removeAllViews();
            topTagLayout.setVisibility(View.VISIBLE);
            bottomTagLayout.removeAllViews();
            bottomTagLayout.setVisibility(View.VISIBLE);
            int maxTagCount = 2;
            for (BaseCommodityMarkVO tagVO : tags) {
                if (!(maxTagCount > 0)) {
                    break;
                }
                if (!TextUtils.isEmpty(tagVO.getTagText())) {
                    TextView tagItemTv = new TextView(getActivity());
                    TextView tagItemTv2 = new TextView(getActivity());
                    // Score or coupon tags get white text on the activity background; the others
                    // use the price color on the description background.
                    if (tagVO.isScoreOrCouponTag()) {
                        tagItemTv.setTextColor(Color.WHITE);
                        tagItemTv.setBackgroundResource(R.drawable.tag_activity_bg);
                        tagItemTv2.setTextColor(Color.WHITE);
                        tagItemTv2.setBackgroundResource(R.drawable.tag_activity_bg);
                    } else {
                        tagItemTv.setTextColor(ResourceUtil.getColor(R.color.actual_price_text_color));
                        tagItemTv.setBackgroundResource(R.drawable.tag_description_bg);
                        tagItemTv2.setTextColor(ResourceUtil.getColor(R.color.actual_price_text_color));
                        tagItemTv2.setBackgroundResource(R.drawable.tag_description_bg);
                    }
                    tagItemTv.setText(tagVO.getTagText());
                    // Text is 9sp with 5dp horizontal and 1dp vertical padding, and each tag gets
                    // a 4.5dp right margin.
                    tagItemTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
                    tagItemTv.setPadding(paddingH, paddingV, paddingH, paddingV);
                    tagItemTv2.setText(tagVO.getTagText());
                    tagItemTv2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
                    tagItemTv2.setPadding(paddingH, paddingV, paddingH, paddingV);
                    ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.WRAP_CONTENT,
                            ViewGroup.MarginLayoutParams.WRAP_CONTENT);
                    lp.setMargins(0, 0, DensityUtil.dp2px(getActivity(), 4.5F), 0);
                    topTagLayout.addView(tagItemTv, lp);
                    bottomTagLayout.addView(tagItemTv2, lp);
                    // The counter drops only for tags actually added, so empty-text tags do not
                    // use up a slot.
                    maxTagCount -- ;
                }
            }
            topTagLayout.relayoutToAlign();
            bottomTagLayout.relayoutToAlign();
        } else {
            // INVISIBLE rather than GONE keeps the rows' space in the layout.
            topTagLayout.setVisibility(View.INVISIBLE);
            bottomTagLayout.setVisibility(View.INVISIBLE);
        }
    }

    @SuppressLint("ResourceType")
    @Override
    public void onClick(View v) {
        // Analytics ids are filled only when an item exists; the source and element id are set per
        // button below.
        GaCommodityModel gaCommodity = new GaCommodityModel();
        if (detailInput.item != null) {
            gaCommodity.spuId = detailInput.item.id + "";
            gaCommodity.merchId = detailInput.item.merchId + "";
            gaCommodity.eventSource = "skuinfo_plus";
        }
        switch (v.getId()) {
            case R.id.text_bottom_addtocart:
            case R.id.text_top_addtocart:
                // Both add-to-cart buttons report source 2 and the same element id, and the banner
                // flag is copied from detailInput.
                gaCommodity.source = 2;
                gaCommodity.elementId = "skuinfo_down_plus";
                gaCommodity.fromHomeMenuTopBannerCommodityDetail = detailInput.fromHomeMenuTopBannerCommodityDetail;
                handleAddToCart(gaCommodity);
                break;
            case R.id.btn_submit: //sku确定按钮
                // Sends skuView.getSubmitData() to the action listener when one is set, then
                // always dismisses.
                GAHelper.trackEvent("popup_confirm", new EventParams().put("merchId", detailInput.item.merchId), ElementEventType.CLICK);
                if (dialogActionListener != null) {
                    dialogActionListener.onAction(skuView.getSubmitData());
                }
                dismiss();
                break;
            case R.id.image_close:
                dismiss();
                break;
            case R.id.image_label_close:
                dismiss();
                break;
            case R.id.closeImage:
                dismiss();
                break;
        }
    }

    /**
     * 加购
     *
     * @param gac
     */
    private void handleAddToCart(GaCommodityModel gac) {
        // Ignores taps while the top button is loading.
        if (topAddToCartButton.getStatus() != LoadingButton.STATUS_LOADING) {
            if (detailInput.isSelfPickClosed) {
                ToastUtil.showToast("自提服务结束啦");
            } else {
                // Package and single-spec items go straight to the listener, and the dialog
                // closes.
                if (isDirectAddable()) {
                    adapterListener.onItemClick(detailInput.item, 1, topAddToCartButton, gac);
                    dismiss();
                } else {
                    //type is multi
                    if (detailInput.item.getItemType() == BaseItem.ITEMTYPE.MULTIPLE_TYPE) {
                        // For multi-spec items away from the top, the selector is revealed and the
                        // header image animates into it. At the top, the detail slides away, the
                        // selector is removed and the listener handles the item.
                        if (!isScrolledToTop()) {
                            //尚未滚动到顶部
                            skuView.setVisibility(View.VISIBLE);
                            runCollapseAnimation();
                        } else {
                            hideDetailWithAnimation();
                            skuView.setVisibility(View.GONE);
                            adapterListener.onItemClick(detailInput.item, 1, topAddToCartButton, gac);
                        }
                    } else if (detailInput.item.getItemType() == BaseItem.ITEMTYPE.SELFSELECTION_TYPE) {
                        // Self-selection and fast-food items slide the detail away and hand the
                        // item to the listener, without dismissing the dialog.
                        hideDetailWithAnimation();
                        adapterListener.onItemClick(detailInput.item, 1, topAddToCartButton, gac);
                    } else if (detailInput.item.getItemType() == BaseItem.ITEMTYPE.FASTFOOD_TYPE) {
                        //type is fastfood
                        hideDetailWithAnimation();
                        adapterListener.onItemClick(detailInput.item, 1, topAddToCartButton, gac);
                    }
                }
            }
        }
    }

    @Override
    public void onMoveDown() {
        // On a downward move, swaps back to the content close button if the sticky one sits above
        // it; the sticky bar itself is left as it is.
        if (getCloseLabelScreenY() < getCloseImageScreenY()) {
            labelCloseImage.setVisibility(View.INVISIBLE);
            closeImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 是否可直接加购
     */
    private boolean isDirectAddable() {
        // Only PACKAGE_TYPE and SINGLEITEM_TYPE count as directly addable.
        return detailInput.item.getItemType() == BaseItem.ITEMTYPE.PACKAGE_TYPE || detailInput.item.getItemType() == BaseItem.ITEMTYPE.SINGLEITEM_TYPE;
    }

    @Override
    public void switchScreenOrientation(boolean flag) {
        // true returns the video box to screen width with wrapped height and shows the bottom
        // price bar. false stretches it to the full screen size, hides the bar and scrolls back to
        // the top.
        if (flag) {
            FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) videoParentLayout.getLayoutParams();
            param.width = DeviceUtil.getScreenSize(getContext()).getFirst();
            param.height = FrameLayout.LayoutParams.WRAP_CONTENT;
            videoParentLayout.setLayoutParams(param);
            bottomPriceLayout.setVisibility(View.VISIBLE);
        } else {
            FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) videoParentLayout.getLayoutParams();
            param.width = DeviceUtil.getScreenSize(getContext()).getFirst();
            param.height = DeviceUtil.getScreenSize(getContext()).getSecond();
            videoParentLayout.setLayoutParams(param);
            bottomPriceLayout.setVisibility(View.GONE);
            // Uses the scroll view's slow scroll when the root layout has a scroll offset, and the
            // root layout's own smooth scroll otherwise.
            if (detailRootLayout.getScrollY() > 0) {
                scrollView.smoothScrollToSlow(0, 0);
            } else {
                detailRootLayout.smoothScrollTop();
            }
        }
    }
}

/*
 * Shows a selection panel for a commodity that has several SKUs. initView binds a MultipleItem and
 * builds up to two tag labels, the thumbnail, the name and one button per SKU, then preselects the
 * first SKU whose status is 10. Selecting a SKU, by click or by that preselect, replaces the
 * feature rows shown through FeatureAdapter, refreshes the subtotal, discount and top price texts,
 * and records skuSelected. The highlighted button is kept as the tag of skuFlowLayout so the next
 * selection can restore its look. getSubmitData packages the bound item, the adapter's chosen
 * feature values and skuSelected, so initView must have run with a non-null item first.
 */
package com.renlevik.mobile.kingkong.biz.view.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renlaria.jupiter.toolbox.CollectionUtil;
import com.renlaria.jupiter.toolbox.DensityUtil;
import com.renlaria.jupiter.widget.FlowLayout;
import com.renlevik.mobile.kingkong.R;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item.MultipleItem;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.itemwrap.ItemWrapHelper;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.itemwrap.MultipleItemWrap;
import com.renlevik.mobile.kingkong.biz.util.ResourceUtil;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.BaseCommodityMarkVO;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.BaseFeaturesVO;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.SkuModel;
import com.renlevik.mobile.kingkong.biz.view.adapter.FeatureAdapter;
import com.renlevik.mobile.kingkong.biz.view.dialog.callback.DialogActionListener;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class MutipleSkuView extends FrameLayout {

    public ImageView image;

    public TextView commodityNameTv;
    public TextView originalPriceTv;
    public TextView couponPriceBottomTv;
    public TextView totalTv;
    public TextView unitOriginalPriceTopTv;
    public TextView unitActualPriceTopTv;
    public TextView actualPriceTop;
    public TextView originalPriceTopTv;
    public TextView unitYuanTv;
    /**
     * Built over the features field; updateFeature changes that same list in place and then
     * notifies, so the field's list object must stay the one passed here.
     */
    public FeatureAdapter featureAdapter;

    public DialogActionListener multipleItemDialogSubmitCallBack;

    public View priceOnTopLayout;

    public FlowLayout skuFlowLayout;

    public FlowLayout tagFlowLayout;

    public View titleLl;
    public View commodityRl;

    public View submitBtn;

    public View closeImage;

    /**
     * Null until a status-10 SKU is preselected or clicked; initView resets it on each bind, and
     * getSubmitData passes it to ItemWrapHelper.wrapSku as it is.
     */
    public SkuModel skuSelected;

    /**
     * Backing list shared with featureAdapter; it is only cleared and refilled, never reassigned.
     */
    private ArrayList<BaseFeaturesVO> features = new ArrayList<>();

    private MultipleItem mutilpleItem;

    public MutipleSkuView(Context context) {
        super(context);
        init();
    }

    public MutipleSkuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MutipleSkuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Inflated with attachToRoot false and then added explicitly, so the layout becomes the
        // single child of this FrameLayout and every later lookup searches that subtree.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_mutiplesku, this, false);
        addView(view);

        image = (ImageView) findViewById(R.id.image);

        tagFlowLayout = (FlowLayout) findViewById(R.id.mutipleskuview_tag_flow_layout);

        priceOnTopLayout = findViewById(R.id.layout_price_ontop);

        commodityRl = findViewById(R.id.commodity_rl);
        titleLl = findViewById(R.id.title_ll);
        totalTv = (TextView) view.findViewById(R.id.total_tv);
        unitOriginalPriceTopTv = (TextView) view.findViewById(R.id.text_original_price_unit_top);
        unitActualPriceTopTv = (TextView) view.findViewById(R.id.text_actual_price_unit_top);
        actualPriceTop = (TextView) view.findViewById(R.id.text_actual_price_top);
        originalPriceTopTv = (TextView) view.findViewById(R.id.text_original_price_top);
        commodityNameTv = (TextView) view.findViewById(R.id.name_tv);
        originalPriceTv = (TextView) view.findViewById(R.id.original_price_tv);
        couponPriceBottomTv = (TextView) view.findViewById(R.id.text_couponprice_bottom);
        unitYuanTv = (TextView) view.findViewById(R.id.text_unit_yuan);
        // The bottom original price is always drawn struck through; the flag is set once here
        // rather than on each price update.
        originalPriceTv.setPaintFlags(originalPriceTv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        // get sku flow layout
        skuFlowLayout = (FlowLayout) view.findViewById(R.id.sku_flow_layout);

        // get feature
        RecyclerView featureRv = (RecyclerView) view.findViewById(R.id.feature_rv);
        featureRv.setLayoutManager(new LinearLayoutManager(getContext()));
        featureAdapter = new FeatureAdapter(getContext(), R.layout.item_sku, features);
        featureRv.setAdapter(featureAdapter);

        submitBtn = findViewById(R.id.btn_submit);

        closeImage = findViewById(R.id.closeImage);
    }

    /**
     * A null listener is ignored and any listeners already on the buttons stay; a non-null one
     * receives clicks from both submit and close and must tell them apart by view.
     */
    public void setWidgetsClickListener(OnClickListener onClickListener) {
        if (onClickListener != null) {
            this.submitBtn.setOnClickListener(onClickListener);
            this.closeImage.setOnClickListener(onClickListener);
        }
    }

    /**
     * Adds at most two tag labels, and an entry with empty text neither shows nor uses up the
     * budget in number. Example: tags [empty, A, B, C] add A and B, then stop. If every tag text
     * is empty the layout is left visible with no children.
     */
    private void createTagsView() {
        List<BaseCommodityMarkVO> tags = mutilpleItem.tag();
        if (tags == null || tags.isEmpty()) {
            tagFlowLayout.setVisibility(GONE);
        } else {
            int horizontal = DensityUtil.dip2px(getContext(), 5);
            int vertical = DensityUtil.dip2px(getContext(), 1);
            tagFlowLayout.removeAllViews();
            tagFlowLayout.setVisibility(VISIBLE);
            int number = 2;
            for (BaseCommodityMarkVO tag : tags) {
                if (number == 0) {
                    break;
                }
                if (TextUtils.isEmpty(tag.getTagText())) {
                    continue;
                }
                TextView textView = new TextView(getContext());

                // Score or coupon tags get white text on the activity background; every other tag
                // uses the actual-price color on the description background.
                boolean isScoreOrCouponTag = tag.isScoreOrCouponTag();
                if (isScoreOrCouponTag) {
                    textView.setTextColor(Color.WHITE);
                    textView.setBackgroundResource(R.drawable.tag_activity_bg);

                } else {
                    textView.setTextColor(ResourceUtil.getColor(R.color.actual_price_text_color));
                    textView.setBackgroundResource(R.drawable.tag_description_bg);
                }

                textView.setText(tag.getTagText());
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
                textView.setPadding(horizontal, vertical, horizontal, vertical);
                ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.setMargins(0, 0, DensityUtil.dip2px(getContext(), 4.5f), 0);
                tagFlowLayout.addView(textView, lp);
                number--;
            }

            tagFlowLayout.relayoutToAlign();
        }
    }


    /**
     * The title and the commodity block each fade in from alpha 0 while moving up 5dp over 700 ms;
     * the four animators are started one after another rather than through an AnimatorSet.
     */
    public void animationTitleAndAttr() {
        int distance = DensityUtil.dip2px(getContext(), 5);
        ObjectAnimator titleAnimatorY = ObjectAnimator.ofFloat(titleLl, "translationY", 0.0f, -distance).setDuration(700);
        ObjectAnimator titleAnimatorAlpha = ObjectAnimator.ofFloat(titleLl, "alpha", 0.0f, 1.0f).setDuration(700);
        ObjectAnimator animator = ObjectAnimator.ofFloat(commodityRl, "translationY", 0.0f, -distance).setDuration(700);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(commodityRl, "alpha", 0.0f, 1.0f).setDuration(700);

        animator.start();
        animator2.start();
        titleAnimatorY.start();
        titleAnimatorAlpha.start();
    }


    /**
     * A null item is ignored and the previous binding stays on screen. Order matters: default
     * features come from the first SKU before the buttons are built, and the preselect inside the
     * loop then overrides them with the chosen SKU's features and prices.
     */
    public void initView(MultipleItem mutilpleItem) {
        if (mutilpleItem == null) {
            return;
        }

        this.mutilpleItem = mutilpleItem;

        //tag
        createTagsView();

        Glide.with(getContext()).load(this.mutilpleItem.thumb).placeholder(R.mipmap.ic_def_commdity_bg).into(image);

        setDefaultFeature();

        commodityNameTv.setText(this.mutilpleItem.title);


        skuFlowLayout.removeAllViews();
        // Clearing the tag and skuSelected drops the previous binding's selection; the preselect
        // check below treats a null tag as nothing selected yet, and setSkuTextViewStatus would
        // otherwise restyle a button that is no longer in the layout.
        skuFlowLayout.setTag(null);
        skuSelected = null;
        int horizontal = DensityUtil.dip2px(getContext(), 10);
        int vertical = DensityUtil.dip2px(getContext(), 6);

        if (!CollectionUtil.isEmpty(this.mutilpleItem.skuViews)) {
            for (final SkuModel sku : this.mutilpleItem.skuViews) {
                TextView textView = new TextView(getContext());
                textView.setText(sku.skuShortName);

                textView.setMinWidth(DensityUtil.dip2px(getContext(), 50));
                textView.setGravity(Gravity.CENTER);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                textView.setPadding(horizontal, vertical, horizontal, vertical);

                // Only status 10 makes a SKU selectable: it gets the normal style and a click
                // listener. Any other status is drawn grey with no listener, so it can never
                // become skuSelected.
                if (sku.skuStatus == 10) {
                    textView.setTextColor(getContext().getResources().getColor(R.color.sku_title_text_color));
                    textView.setBackgroundResource(R.drawable.bg_btn_h50_w);
                    textView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Same steps as the preselect below: highlight, swap features, refresh
                            // both price areas, then record the SKU.
                            setSkuTextViewStatus((TextView) v);
                            updateFeature(sku.featuresVOs);
                            showPrice(sku.skuOriginalPrice, sku.skuActualPrice);
                            setTopPrice(sku.skuOriginalPrice, sku.skuActualPrice);
                            skuSelected = sku;
                        }


                    });
                } else {
                    textView.setTextColor(getContext().getResources().getColor(R.color.mall_discount));
                    textView.setBackgroundResource(R.drawable.bg_btn_h50_w_grey);
                }
                ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // The right margin reuses the 6dp vertical padding value as the gap between SKU
                // buttons.
                lp.setMargins(0, 0, vertical, 0);
                skuFlowLayout.addView(textView, lp);

                // Only the first SKU with status 10 is preselected. skuSelected is cleared
                // before the loop, so it stays null when no SKU qualifies.
                if (skuFlowLayout.getTag() == null && sku.skuStatus == 10) {
                    skuFlowLayout.setTag(textView);
                    setSkuTextViewStatus(textView);
                    //默认设置了可用的sku;
                    skuSelected = sku;
                    updateFeature(skuSelected.featuresVOs);
                    showPrice(skuSelected.skuOriginalPrice, skuSelected.skuActualPrice);
                    setTopPrice(skuSelected.skuOriginalPrice, skuSelected.skuActualPrice);
                }
            }
            skuFlowLayout.relayoutToAlign();
        }
    }

    /**
     * Uses the first SKU's features whatever its status, so something is listed even when no SKU
     * is selectable.
     */
    private void setDefaultFeature() {
        if (!CollectionUtil.isEmpty(mutilpleItem.skuViews)) {
            updateFeature(mutilpleItem.skuViews.get(0).featuresVOs);
        }
    }

    /**
     * 设置头部的价格
     */
    private void setTopPrice(String originalPrice, String actualPrice) {
        // String comparison decides the layout. An empty original price or one equal to the actual
        // price shows only the actual price in black. Otherwise both show, the actual price in the
        // price color and the original struck through, so "10" against "10.00" counts as
        // different.
        actualPriceTop.setText(actualPrice);

        if (TextUtils.isEmpty(originalPrice) || originalPrice.equals(actualPrice)) {
            actualPriceTop.setTextColor(ResourceUtil.getColor(R.color.black_text_color));
            unitActualPriceTopTv.setTextColor(ResourceUtil.getColor(R.color.black_text_color));
            actualPriceTop.setVisibility(VISIBLE);
            unitActualPriceTopTv.setVisibility(VISIBLE);
            originalPriceTopTv.setVisibility(GONE);
            unitOriginalPriceTopTv.setVisibility(GONE);
        } else {
            actualPriceTop.setVisibility(VISIBLE);
            originalPriceTopTv.setVisibility(VISIBLE);
            unitOriginalPriceTopTv.setVisibility(VISIBLE);
            unitActualPriceTopTv.setVisibility(VISIBLE);

            actualPriceTop.setTextColor(ResourceUtil.getColor(R.color.actual_price_text_color));
            unitActualPriceTopTv.setTextColor(ResourceUtil.getColor(R.color.actual_price_text_color));
            originalPriceTopTv.setText(originalPrice);
            originalPriceTopTv.setPaintFlags(originalPriceTv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }
    }


    /**
     * 显示sku的原价、优惠价和小计
     *
     * @param originalPrice 原价
     * @param actualPrice   优惠价
     */
    private void showPrice(String originalPrice, String actualPrice) {
        // Also writes actualPriceTop, as setTopPrice does; both are called together on every
        // selection. Example: original "12.5" and actual "10" show the subtotal for 10 and a
        // discount line built from "2.50".
        totalTv.setText("小计： " + actualPrice + "元");
        actualPriceTop.setText(actualPrice);

        // When original is empty or equals actual, the original price and the whole discount line
        // are hidden and only the subtotal remains.
        if (TextUtils.isEmpty(originalPrice) || actualPrice.equals(originalPrice)) {
            //已优惠
            couponPriceBottomTv.setVisibility(GONE);
            unitYuanTv.setVisibility(GONE);
            //原价
            originalPriceTv.setVisibility(GONE);

        } else {
            originalPriceTv.setVisibility(VISIBLE);
            unitYuanTv.setVisibility(VISIBLE);
            couponPriceBottomTv.setVisibility(VISIBLE);

            //原价
            originalPriceTv.setText(originalPrice);

            //设置要高亮显示的
            couponPriceBottomTv.setText(getSpannableString(getPriceDifference(originalPrice, actualPrice)));
        }
    }

    /**
     * Exact decimal subtraction rounded half-up to two places: "12.5" minus "10" gives "2.50". A
     * non-numeric string makes the BigDecimal constructor throw NumberFormatException, and an
     * actual price above the original gives a negative result.
     */
    private String getPriceDifference(String p1, String p2) {
        return new BigDecimal(p1).subtract(new BigDecimal(p2)).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
    }

    /**
     * 设置优惠金额要变色加粗
     */
    private CharSequence getSpannableString(String price) {
        // The span starts after the three-character prefix and covers exactly the amount. For
        // "2.50" it spans indexes 3 to 7, so the trailing unit character keeps the default style.
        String txt = String.format("已优惠%s元", price);
        int length = price.length();
        SpannableString spannableString = new SpannableString(txt);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(ResourceUtil.getColor(R.color.actual_price_text_color));
        spannableString.setSpan(foregroundColorSpan, "已优惠".length(), "已优惠".length() + length, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        StyleSpan span = new StyleSpan(Typeface.BOLD);
        spannableString.setSpan(span, "已优惠".length(), "已优惠".length() + length, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return spannableString;
    }


    /**
     * Restores the previously highlighted button, if any, to the unselected style, highlights the
     * new one and stores it as the tag. Clicking the already selected button restores it and then
     * highlights it again, so it stays selected.
     */
    private void setSkuTextViewStatus(TextView textView) {
        if (skuFlowLayout.getTag() != null) {
            TextView preTextView = (TextView) skuFlowLayout.getTag();
            preTextView.setTextColor(getContext().getResources().getColor(R.color.sku_title_text_color));
            preTextView.setBackgroundResource(R.drawable.bg_btn_h50_w);
        }
        textView.setTextColor(getContext().getResources().getColor(R.color.black));
        textView.setBackgroundResource(R.drawable.bg_btn_h50_y);
        skuFlowLayout.setTag(textView);
    }

    //feature是sku下的，sku改变的时候更新feature
    private void updateFeature(ArrayList<BaseFeaturesVO> features) {
        if (!CollectionUtil.isEmpty(features)) {
            this.features.clear();
            this.features.addAll(features);
            featureAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The cast relies on ItemWrapHelper.wrapItem returning a MultipleItemWrap for a MultipleItem.
     * featureSelected takes the adapter's selectedValues reference, and selectedSku wraps
     * skuSelected even when it is null.
     */
    public MultipleItemWrap getSubmitData() {
        MultipleItemWrap multipleItemWrap = (MultipleItemWrap) ItemWrapHelper.wrapItem(mutilpleItem);
        multipleItemWrap.featureSelected = featureAdapter.selectedValues;
        multipleItemWrap.selectedSku = ItemWrapHelper.wrapSku(skuSelected);
        return multipleItemWrap;
    }

}

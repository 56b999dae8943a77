/*
 * Shows a bottom-anchored dialog for one item: its picture, title, up to two marketing tags,
 * prices with any saving, feature choices in a list and one preselected SKU chip. The constructor
 * stores the item and listeners and builds and binds every view at once, so refreshView can run
 * before the dialog is shown. onCreate later only sizes the window. Submit logs an event, wraps
 * the item with the feature values chosen in FeatureAdapter, passes it to the action listener and
 * dismisses; the close icon only dismisses.
 */
package com.renlevik.mobile.kingkong.biz.view.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renlaria.jupiter.statistics.ElementEventType;
import com.renlaria.jupiter.statistics.EventParams;
import com.renlaria.jupiter.statistics.GAHelper;
import com.renlaria.jupiter.toolbox.CollectionUtil;
import com.renlaria.jupiter.toolbox.DensityUtil;
import com.renlaria.jupiter.widget.FlowLayout;
import com.renlevik.mobile.kingkong.R;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item.SingleItem;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.itemwrap.ItemWrapHelper;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.itemwrap.SingleItemWrap;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.BaseCommodityMarkVO;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.BaseFeaturesVO;
import com.renlevik.mobile.kingkong.biz.util.ResourceUtil;
import com.renlevik.mobile.kingkong.biz.view.adapter.FeatureAdapter;
import com.renlevik.mobile.kingkong.biz.view.dialog.callback.DialogActionListener;
import com.renlevik.mobile.kingkong.biz.view.dialog.callback.DialogDismissListener;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class MultipleSkuDialog extends CallbackDialog implements View.OnClickListener {
    protected ImageView imageView;
    protected TextView originalPriceTopTv, originalUnitTopTv, actualUnitTopTv;
    protected TextView nameTv, couponPriceTv, originalPriceTv, yuanUnitTv;
    protected TextView totalTv;
    protected FlowLayout skuFlowLayout;
    protected FlowLayout tagFlowLayout;
    protected View commodityLayout, priceTopLayout, titleLayout, submitButton, closeView;
    /**
     * Backing list owned by featureAdapter; setFeatures refills this same instance, so the adapter
     * keeps seeing it.
     */
    protected ArrayList<BaseFeaturesVO> features = new ArrayList<BaseFeaturesVO>();
    protected FeatureAdapter featureAdapter;
    protected TextView actualPriceTv;
    protected DialogActionListener listener;
    /**
     * Source of every value shown; refreshView reads it again each time it runs.
     */
    protected SingleItem item;

    public MultipleSkuDialog(Context context,
                             SingleItem item,
                             DialogActionListener listener,
                             DialogDismissListener dismissListener) {
        super(context, R.style.skuDialog);
        this.item = item;
        this.closeListener = dismissListener;
        this.listener = listener;
        // Views are built here rather than in onCreate, so findViewById works straight after
        // construction and a caller may call refreshView before show.
        initViews();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full width, wrap-content height, pinned to the bottom, with a transparent window
        // background so the layout's own shape shows through.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    private void initViews() {
        setContentView(R.layout.layout_mutiplesku);
        imageView = (ImageView) findViewById(R.id.image);
        tagFlowLayout = (FlowLayout) findViewById(R.id.mutipleskuview_tag_flow_layout);
        priceTopLayout = findViewById(R.id.layout_price_ontop);
        commodityLayout = findViewById(R.id.commodity_rl);
        titleLayout = findViewById(R.id.title_ll);
        totalTv = (TextView) findViewById(R.id.total_tv);
        originalUnitTopTv = (TextView) findViewById(R.id.text_original_price_unit_top);
        actualUnitTopTv = (TextView) findViewById(R.id.text_actual_price_unit_top);
        actualPriceTv = (TextView) findViewById(R.id.text_actual_price_top);
        originalPriceTopTv = (TextView) findViewById(R.id.text_original_price_top);
        nameTv = (TextView) findViewById(R.id.name_tv);
        originalPriceTv = (TextView) findViewById(R.id.original_price_tv);
        couponPriceTv = (TextView) findViewById(R.id.text_couponprice_bottom);
        yuanUnitTv = (TextView) findViewById(R.id.text_unit_yuan);
        // The bottom original price is always drawn struck through; the flag is ORed in so the
        // paint's existing flags are kept.
        originalPriceTv.setPaintFlags(originalPriceTv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        skuFlowLayout = (FlowLayout) findViewById(R.id.sku_flow_layout);
        RecyclerView featureRecyclerView = (RecyclerView) findViewById(R.id.feature_rv);
        featureRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter gets the shared features list, which stays empty until setFeatures fills it.
        featureAdapter = new FeatureAdapter(getContext(), R.layout.item_sku, features);
        featureRecyclerView.setAdapter(featureAdapter);
        submitButton = findViewById(R.id.btn_submit);
        closeView = findViewById(R.id.closeImage);
        submitButton.setOnClickListener(this);
        closeView.setOnClickListener(this);

        // Populates every view from item right away, so the constructor leaves a fully bound
        // dialog.
        refreshView();
    }

    private void bindTags() {
        // A null or empty tag list hides the tag row and returns before removeAllViews, so any
        // earlier chips stay in place but are hidden.
        List<BaseCommodityMarkVO> markList = item.tag();
        if (markList == null||markList.isEmpty()) {
            tagFlowLayout.setVisibility(View.GONE);
            return;
        }
        int paddingLR = DensityUtil.dpToPx(getContext(), 5.0f);
        int paddingTB = DensityUtil.dpToPx(getContext(), 1.0f);
        // Old chips are cleared so that repeated refreshView calls don't stack tags.
        tagFlowLayout.removeAllViews();
        tagFlowLayout.setVisibility(View.VISIBLE);

        // At most two tags are shown. Entries with empty text are skipped without using up a slot,
        // so for tags [empty, A, B, C] the chips are A and B.
        int maxTagCount = 2;
        for (BaseCommodityMarkVO markVO : markList) {
            if (maxTagCount == 0) {
                break;
            }
            if (!TextUtils.isEmpty(markVO.getTagText())) {
                TextView textView = new TextView(getContext());
                // Score or coupon tags get white text on the activity background; all other tags
                // use the actual-price colour on the description background.
                if (markVO.isScoreOrCouponTag()) {
                    textView.setTextColor(Color.WHITE);
                    textView.setBackgroundResource(R.drawable.tag_activity_bg);
                } else {
                    textView.setTextColor(ResourceUtil.getColor(R.color.actual_price_text_color));
                    textView.setBackgroundResource(R.drawable.tag_description_bg);
                }
                textView.setText(markVO.getTagText());
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
                textView.setPadding(paddingLR, paddingTB, paddingLR, paddingTB);
                FlowLayout.MarginLayoutParams params = new FlowLayout.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 0, DensityUtil.dpToPx(getContext(), 4.5f), 0);
                tagFlowLayout.addView(textView, params);
                maxTagCount--;
            }
        }
        tagFlowLayout.relayoutToAlign();
    }

    public void refreshView() {
        bindTags();
        // Glide shows the default commodity image while the thumbnail loads.
        Glide.with(getContext()).load(item.thumb).placeholder(R.mipmap.ic_def_commdity_bg).into(imageView);
        setFeatures(item.featuresVOs);
        // setOriginalPrice runs before setActualPrice. Both write the coupon price into
        // actualPriceTv, and setActualPrice then decides the visibility and colours of the top
        // price row.
        setOriginalPrice(item.originalPrice, item.actualPrice);
        setActualPrice(item.originalPrice, item.actualPrice);
        nameTv.setText(item.title);

        // The flow layout's tag holds the currently selected chip. It is reset to null before the
        // single chip for item.skuShortName is added.
        skuFlowLayout.removeAllViews();
        skuFlowLayout.setTag(null);
        TextView temp;
        int hPadding = DensityUtil.dpToPx(getContext(), 10.0f);
        int vPadding = DensityUtil.dpToPx(getContext(), 6.0f);
        temp = new TextView(getContext());
        temp.setText(item.skuShortName);
        temp.setMinWidth(DensityUtil.dpToPx(getContext(), 50.0f));
        temp.setGravity(Gravity.CENTER);
        temp.setTextColor(getContext().getResources().getColor(R.color.sku_title_text_color));
        temp.setBackgroundResource(R.drawable.bg_btn_h50_w);

        temp.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        temp.setPadding(hPadding, vPadding, hPadding, vPadding);
        FlowLayout.MarginLayoutParams params = new FlowLayout.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, vPadding, 0);
        skuFlowLayout.addView(temp, params);
        // Always true after the reset above, so the only chip becomes selected. Because the tag is
        // set first, selectSkuTag briefly restores the unselected style on this same chip and then
        // applies the selected one, ending with black text on the selected background.
        if (skuFlowLayout.getTag() == null) {
            skuFlowLayout.setTag(temp);
            selectSkuTag(temp);
        }
        skuFlowLayout.relayoutToAlign();
    }

    /**
     * When a non-empty original price differs from the coupon price, both the struck-through
     * original and the actual price show in the highlight colour; otherwise only the actual price
     * shows, in black. For "25.9" and "19.9" the first branch runs.
     */
    private void setActualPrice(String originalPrice, String couponPrice) {
        actualPriceTv.setText(couponPrice);
        if (!TextUtils.isEmpty(originalPrice) && !originalPrice.equals(couponPrice)) {
            actualPriceTv.setVisibility(View.VISIBLE);
            originalPriceTopTv.setVisibility(View.VISIBLE);
            originalUnitTopTv.setVisibility(View.VISIBLE);
            actualUnitTopTv.setVisibility(View.VISIBLE);
            actualPriceTv.setTextColor(ResourceUtil.getColor(R.color.actual_price_text_color));
            actualUnitTopTv.setTextColor(ResourceUtil.getColor(R.color.actual_price_text_color));
            originalPriceTopTv.setText(originalPrice);
            // The flags come from originalPriceTv, which already carries STRIKE_THRU_TEXT_FLAG
            // from initViews, and are applied to the top original price.
            originalPriceTopTv.setPaintFlags(originalPriceTv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            actualPriceTv.setTextColor(ResourceUtil.getColor(R.color.black_text_color));
            actualUnitTopTv.setTextColor(ResourceUtil.getColor(R.color.black_text_color));
            actualPriceTv.setVisibility(View.VISIBLE);
            actualUnitTopTv.setVisibility(View.VISIBLE);
            originalPriceTopTv.setVisibility(View.GONE);
            originalUnitTopTv.setVisibility(View.GONE);
        }
    }

    /**
     * couponPrice must be non-null because equals is called on it. Equal strings or an empty
     * originalPrice hide the saving row; otherwise the row shows the original price and the saving.
     */
    private void setOriginalPrice(String originalPrice, String couponPrice) {
        // The subtotal line always shows the coupon price, whether or not a saving row follows.
        totalTv.setText("小计： " + couponPrice + "元");
        actualPriceTv.setText(couponPrice);
        if (TextUtils.isEmpty(originalPrice) || couponPrice.equals(originalPrice)) {
            couponPriceTv.setVisibility(View.GONE);
            yuanUnitTv.setVisibility(View.GONE);
            originalPriceTv.setVisibility(View.GONE);
        } else {
            originalPriceTv.setVisibility(View.VISIBLE);
            yuanUnitTv.setVisibility(View.VISIBLE);
            couponPriceTv.setVisibility(View.VISIBLE);
            originalPriceTv.setText(originalPrice);
            // The saving is originalPrice minus couponPrice, shown with only the number
            // highlighted.
            couponPriceTv.setText(buildCouponText(computeDiscount(originalPrice, couponPrice)));
        }
    }

    /**
     * Both strings are parsed by BigDecimal, so non-numeric input throws NumberFormatException.
     * The difference is rounded half-up to two places, e.g. "25.9" minus "19.9" gives "6.00".
     */
    private String computeDiscount(String originalPrice, String couponPrice) {
        return new BigDecimal(originalPrice).subtract(new BigDecimal(couponPrice)).
                setScale(2, BigDecimal.ROUND_HALF_UP).toString();
    }


    /**
     * Builds the saving label from its three-character prefix, the amount and the unit. The spans
     * cover just the amount, so for "6.00" characters 3 to 7 get the price colour and bold.
     */
    private CharSequence buildCouponText(String text) {
        final String textFormat = "已优惠%s元";

        String value = String.format(textFormat, text);
        int priceIndex = text.length();
        SpannableString spannableText = new SpannableString(value);
        spannableText.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(R.color.actual_price_text_color)),
                "已优惠".length(), "已优惠".length() + priceIndex,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spannableText.setSpan(new StyleSpan(Typeface.BOLD), "已优惠".length(), priceIndex + "已优惠".length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return spannableText;
    }

    /**
     * The chip stored in the flow layout's tag, if any, goes back to the grey unselected style.
     * Then the given chip gets black text on the selected background and becomes the stored tag.
     */
    private void selectSkuTag(TextView tag) {
        if (skuFlowLayout.getTag() != null) {
            TextView selectedtag = (TextView) skuFlowLayout.getTag();
            selectedtag.setTextColor(getContext().getResources().getColor(R.color.sku_title_text_color));
            selectedtag.setBackgroundResource(R.drawable.bg_btn_h50_w);
        }
        tag.setTextColor(getContext().getResources().getColor(R.color.black));
        tag.setBackgroundResource(R.drawable.bg_btn_h50_y);
        skuFlowLayout.setTag(tag);
    }

    private void setFeatures(ArrayList<BaseFeaturesVO> features) {
        // Null or empty input is ignored, so the features already shown stay. Otherwise the shared
        // list is replaced in place and the adapter is notified.
        if (!CollectionUtil.isEmpty(features)) {
            this.features.clear();
            this.features.addAll(features);
            featureAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.closeImage:
                dismiss();
                break;
            case R.id.btn_submit:
                // The event is logged on every submit, even when no listener is set.
                GAHelper.trackEvent("popup_confirm", new EventParams().put("merchId", item.merchId), ElementEventType.CLICK);
                if (listener != null) {
                    // The cast requires ItemWrapHelper to return a SingleItemWrap for this item.
                    SingleItemWrap itemWrap = (SingleItemWrap) ItemWrapHelper.wrapItem(item);
                    // featureAdapter.selectedValues carries the user's feature choices into the
                    // wrapped item.
                    itemWrap.featureSelected = featureAdapter.selectedValues;
                    listener.onAction(itemWrap);
                }
                // Dismisses after the callback whether or not a listener was present.
                dismiss();
                break;
        }
    }
}

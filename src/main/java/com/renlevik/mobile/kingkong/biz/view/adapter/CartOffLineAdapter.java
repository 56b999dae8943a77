/*
 * Binds read-only offline cart rows: the image is dimmed to 0.65 alpha, every text is coloured
 * mall_discount and the quantity button is hidden. Prices are the wrap's totals, not divided by
 * count. The actual price shows alone when it equals the original, otherwise the original follows,
 * struck through. setTagLayout then moves the price row depending on whether a score tag exists
 * and, if so, shows it as one chip in the flow layout.
 */
package com.renlevik.mobile.kingkong.biz.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlaria.jupiter.toolbox.DensityUtil;
import com.renlaria.jupiter.widget.FlowLayout;
import com.renlevik.mobile.kingkong.R;
import com.renlevik.mobile.kingkong.base.misc.baseadapter.CommonAdapter;
import com.renlevik.mobile.kingkong.base.misc.baseadapter.ViewHolder;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.itemwrap.BaseItemWrap;
import com.renlevik.mobile.kingkong.biz.util.ResourceUtil;

import java.util.List;

/**
 * 购物车线下商品adapter
 *
 */
public class CartOffLineAdapter extends CommonAdapter<BaseItemWrap> {

    public CartOffLineAdapter(Context context, int layoutId, List<BaseItemWrap> datas) {
        super(context, layoutId, datas);
    }

    @Override
    protected void convert(final ViewHolder holder, final BaseItemWrap wrap, final int position) {

        // The default commodity image is passed both as the placeholder and as the image for a
        // failed load.
        holder.setImageUrl(R.id.img, wrap.item.thumb,
                R.mipmap.ic_def_commdity_bg,R.mipmap.ic_def_commdity_bg);
        ((ImageView) holder.getView(R.id.img)).setAlpha(0.65f);
        TextView actualTv = (TextView) holder.getView(R.id.actual_tv);
        TextView actualUnitTv = (TextView) holder.getView(R.id.actual_unit_tv);
        TextView originalTv = (TextView) holder.getView(R.id.original_tv);
        TextView originalUnitTv = (TextView) holder.getView(R.id.original_unit_tv);
        TextView nameTv = (TextView) holder.getView(R.id.name_tv);
        TextView descTv = (TextView) holder.getView(R.id.desc_tv);
        descTv.setText(wrap.getSubTitle());
        nameTv.setText(wrap.item.title);

        //初始字体颜色
        applyDiscountColor(actualTv);
        applyDiscountColor(actualUnitTv);
        applyDiscountColor(originalTv);
        applyDiscountColor(originalUnitTv);
        applyDiscountColor(nameTv);
        applyDiscountColor(descTv);


        //线下商品无加减按钮
        holder.getView(R.id.amount_btn).setVisibility(View.GONE);
        // compareTo ignores scale, so 5.0 and 5.00 count as equal and only the actual text shows.
        if (wrap.getActualPrice().compareTo(wrap.getOriginalPrice()) == 0) {
            originalTv.setVisibility(View.GONE);
            originalUnitTv.setVisibility(View.GONE);
            actualTv.setText("" + wrap.getOriginalPrice());
            actualTv.setTextColor(context.getResources().getColor(R.color.mall_discount));
            actualUnitTv.setTextColor(context.getResources().getColor(R.color.mall_discount));
        } else {
            actualTv.setText("" + wrap.getActualPrice());
            originalTv.setText("" + wrap.getOriginalPrice());
            originalTv.setVisibility(View.VISIBLE);
            // Adds strike-through to the existing paint flags instead of replacing them.
            originalTv.setPaintFlags(originalTv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            originalUnitTv.setVisibility(View.VISIBLE);
            actualTv.setTextColor(context.getResources().getColor(R.color.mall_discount));
            actualUnitTv.setTextColor(context.getResources().getColor(R.color.mall_discount));

        }
        //填充tag
        setTagLayout(descTv, (FlowLayout) holder.getView(R.id.tag_flow_layout), wrap.getScoreTag(), (LinearLayout) holder.getView(R.id.price_ll));

    }

    /**
     * Reads the colour through ResourceUtil; the price branches set the same colour again through
     * context resources.
     */
    private void applyDiscountColor(TextView view) {
        view.setTextColor(ResourceUtil.getColor(R.color.mall_discount));
    }

    /**
     * Without a tag, the flow layout is hidden, the price row lines up with the bottom of the
     * image and the description gets 3 dp top padding. With a tag, the price row sits below
     * layout_name instead and the padding is removed.
     */
    private void setTagLayout(TextView descTv, FlowLayout flowLayout, String scoreTag, LinearLayout priceLl) {
        RelativeLayout.LayoutParams loplp = (RelativeLayout.LayoutParams) priceLl.getLayoutParams();
        if (TextUtils.isEmpty(scoreTag)) {
            flowLayout.setVisibility(View.GONE);
            loplp.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.img);
            // An anchor of 0 clears the opposite rule, so a recycled row keeps only one way of
            // placing the price row.
            loplp.addRule(RelativeLayout.BELOW, 0);
            priceLl.setLayoutParams(loplp);
            descTv.setPadding(0, DensityUtil.dp2px(context, 3), 0, 0);
        } else {
            descTv.setPadding(0, 0, 0, 0);
            loplp.addRule(RelativeLayout.ALIGN_BOTTOM, 0);
            loplp.addRule(RelativeLayout.BELOW, R.id.layout_name);
            priceLl.setLayoutParams(loplp);

            // Clearing first keeps exactly one chip per bind, even when the view is reused.
            flowLayout.removeAllViews();
            flowLayout.setVisibility(View.VISIBLE);
            // The chip gets 5 dp horizontal and 1 dp vertical padding, plus a 4.5 dp right margin
            // set below.
            int paddingH = DensityUtil.dp2px(context, 5.0f);
            int paddingV = DensityUtil.dp2px(context, 1.0f);
            TextView tvTag = new TextView(context);
            tvTag.setText(scoreTag);
            tvTag.setTextColor(Color.WHITE);
            tvTag.setBackgroundResource(R.drawable.tag_offline_bg);
            tvTag.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
            tvTag.setPadding(paddingH, paddingV, paddingH, paddingV);
            FlowLayout.MarginLayoutParams lp = new FlowLayout.MarginLayoutParams(FlowLayout.MarginLayoutParams.WRAP_CONTENT,
                    FlowLayout.MarginLayoutParams.WRAP_CONTENT);
            lp.setMargins(0, 0, DensityUtil.dp2px(context, 4.5f), 0);
            flowLayout.addView(tvTag, lp);
            flowLayout.relayoutToAlign();
        }
    }

}

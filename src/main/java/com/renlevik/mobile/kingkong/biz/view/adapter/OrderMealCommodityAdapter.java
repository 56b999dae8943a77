/*
 * Binds each CommodityListViewModel row of an order-meal commodity list. A loading row shows only
 * a placeholder image. A loaded row fills in the name, subtitle, prices and image, switches the
 * offline look, wires the AmountButton and lays out up to two tags. Add and remove taps build a
 * GaCommodityModel from the row's item, pass it to the CommodityAdapterListener given through
 * setListener, and record a tracking event. Without a listener, taps do nothing here.
 */
package com.renlevik.mobile.kingkong.biz.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlaria.jupiter.statistics.ElementEventType;
import com.renlaria.jupiter.statistics.EventParams;
import com.renlaria.jupiter.statistics.GAHelper;
import com.renlaria.jupiter.toolbox.DensityUtil;
import com.renlaria.jupiter.widget.FlowLayout;
import com.renlevik.mobile.kingkong.R;
import com.renlevik.mobile.kingkong.base.misc.baseadapter.CommonAdapter;
import com.renlevik.mobile.kingkong.base.misc.baseadapter.ViewHolder;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.commodityviewmodel.CommodityListViewModel;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.BaseCommodityMarkVO;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.GaCommodityModel;
import com.renlevik.mobile.kingkong.biz.util.ResourceUtil;
import com.renlevik.mobile.kingkong.biz.util.ToastUtil;
import com.renlevik.mobile.kingkong.biz.view.adapter.click.CommodityAdapterListener;
import com.renlevik.mobile.kingkong.biz.view.widget.AmountButton;
import com.renlevik.mobile.kingkong.biz.view.widget.listener.IOnAddDelListener;

import java.util.List;

public class OrderMealCommodityAdapter extends CommonAdapter<CommodityListViewModel> {

    /**
     * Receives add and remove actions from the amount buttons. It stays null until setListener is
     * called, and both handlers check it before doing anything.
     */
    private CommodityAdapterListener listener;

    public OrderMealCommodityAdapter(Context context, int layoutId, List<CommodityListViewModel> datas) {
        super(context, layoutId, datas);
    }


    @Override
    public void convert(ViewHolder holder, final CommodityListViewModel viewModel, final int position) {
        // Loading rows keep image_empty visible and hide layout_main, so none of the content views
        // below are touched for them.
        if (viewModel.isLoading) {
            holder.getView(R.id.image_empty).setVisibility(View.VISIBLE);
            holder.getView(R.id.layout_main).setVisibility(View.GONE);
        } else {
            holder.getView(R.id.image_empty).setVisibility(View.GONE);
            holder.getView(R.id.layout_main).setVisibility(View.VISIBLE);
            // Status 20 shows the two offline text views, hides the amount button and dims the
            // image to half opacity. Any other status restores all four, which matters because
            // holders are reused across rows.
            if (viewModel.item.status == 20) {
                holder.getView(R.id.text_offlinehint).setVisibility(View.VISIBLE);
                holder.getView(R.id.text_offline_item).setVisibility(View.VISIBLE);
                holder.getView(R.id.amount_btn).setVisibility(View.GONE);
                holder.getView(R.id.img).setAlpha(.5f);
            } else {
                holder.getView(R.id.text_offlinehint).setVisibility(View.GONE);
                holder.getView(R.id.text_offline_item).setVisibility(View.GONE);
                holder.getView(R.id.amount_btn).setVisibility(View.VISIBLE);
                holder.getView(R.id.img).setAlpha(1f);
            }
            holder.setText(R.id.name_tv, viewModel.title);
            holder.setText(R.id.desc_tv, viewModel.subTitle);
            holder.setText(R.id.text_front_price, viewModel.priceInFront);
            holder.setText(R.id.text_back_price, viewModel.priceAtBack);
            holder.setImageUrl(R.id.img, viewModel.imageUrl, R.mipmap.ic_def_commdity_bg, R.mipmap.ic_def_commdity_bg);
            //hold数量
            final AmountButton amountButton = (AmountButton) holder.getView(R.id.amount_btn);
            // The count is read from the view model at bind time, so the button shows whatever
            // that model held when the row was last bound.
            amountButton.setSpuTypeAndCount(viewModel.type, viewModel.count);
            // A new listener replaces the one from the row this holder showed before. Its handlers
            // use the position and viewModel captured in this bind.
            amountButton.setOnAddDelListener(new IOnAddDelListener() {
                @Override
                public void onAddSuccess() {
                    if (listener != null) {
                        GaCommodityModel gaCommodityModel = new GaCommodityModel();
                        gaCommodityModel.position = position;
                        gaCommodityModel.merchId = viewModel.item.merchId + "";
                        gaCommodityModel.spuId = viewModel.item.id + "";
                        // The second argument is the change in quantity: +1 here with the button
                        // as the anchor view, and -1 in onDelSuccess with a null anchor.
                        listener.onItemClick(viewModel.item, 1, amountButton, gaCommodityModel);
                        GAHelper.trackEvent("list_plus", new EventParams().put("merchId", viewModel.merchId), ElementEventType.CLICK);
                    }
                }

                @Override
                public void onDelSuccess() {
                    if (listener != null) {
                        GaCommodityModel gaCommodityModel = new GaCommodityModel();
                        gaCommodityModel.position = position;
                        gaCommodityModel.merchId = viewModel.item.merchId + "";
                        gaCommodityModel.spuId = viewModel.item.id + "";
                        // The minus event is tracked before the canDeleteInList check, so it is
                        // recorded even when only the toast is shown.
                        GAHelper.trackEvent("list_minus", new EventParams().put("merchId", viewModel.merchId), ElementEventType.CLICK);
                        if (viewModel.canDeleteInList) {
                            listener.onItemClick(viewModel.item, -1, null, gaCommodityModel);
                        } else {
                            ToastUtil.showToast("这个商品只能去购物车删除哦");
                        }
                    }
                }
            });
            TextView tv_empty = (TextView) holder.getView(R.id.empty_tv);
            // The empty_tv footer appears only under the last row, measured against the size of
            // the adapter's data list.
            if (position == data.size() - 1) {
                tv_empty.setVisibility(View.VISIBLE);
            } else {
                tv_empty.setVisibility(View.GONE);
            }
            FlowLayout flowLayout = (FlowLayout) holder.getView(R.id.tag_flow_layout);
            updateMarks(holder.getView(R.id.desc_tv), flowLayout, viewModel.marks, (LinearLayout) holder.getView(R.id.layout_price));
        }
    }

    /**
     * Lays out the tag row. With no marks, the flow layout is hidden, the price block aligns to
     * the image bottom and the subtitle gets 3dp top padding. Otherwise the price block sits below
     * layout_name and at most two tags are added. Example: a score-or-coupon mark followed by a
     * plain mark with marks ["a","b"] yields one white activity tag and a tag "a"; "b" is dropped
     * because displayCount has reached 0.
     */
    private void updateMarks(View subTitleTv, FlowLayout flowLayout, List<BaseCommodityMarkVO> marks, LinearLayout layoutPrice) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layoutPrice.getLayoutParams();
        if (marks == null || marks.isEmpty()) {
            flowLayout.setVisibility(View.GONE);
            layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.img);
            // An anchor of 0 clears the rule, so a BELOW rule set for a tagged row does not carry
            // over when this holder shows an untagged row.
            layoutParams.addRule(RelativeLayout.BELOW, 0);
            layoutPrice.setLayoutParams(layoutParams);
            subTitleTv.setPadding(0, DensityUtil.dp2px(context, 3), 0, 0);
        } else {
            subTitleTv.setPadding(0, 0, 0, 0);
            layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, 0);
            layoutParams.addRule(RelativeLayout.BELOW, R.id.layout_name);
            layoutPrice.setLayoutParams(layoutParams);
            // Views from the previous binding are removed first; otherwise recycled holders would
            // keep adding tags.
            flowLayout.removeAllViews();
            flowLayout.setVisibility(View.VISIBLE);
            int tagHorizontalPadding = DensityUtil.dp2px(context, 5);
            int tagVerticalPadding = DensityUtil.dp2px(context, 1);
            int displayCount = 2;
            for (BaseCommodityMarkVO markVO : marks) {
                if (displayCount == 0) break;
                // A mark with empty tag text is skipped entirely, including its marks list, and
                // uses none of the two-tag budget.
                if (TextUtils.isEmpty(markVO.getTagText())) {
                    continue;
                }
                // Score or coupon marks show their tag text as a single white tag and ignore their
                // marks list.
                if (markVO.isScoreOrCouponTag()) {
                    TextView activityTagTv = new TextView(context);
                    activityTagTv.setTextColor(Color.WHITE);
                    activityTagTv.setBackgroundResource(R.drawable.tag_activity_bg);
                    activityTagTv.setText(markVO.getTagText());
                    activityTagTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
                    activityTagTv.setPadding(tagHorizontalPadding, tagVerticalPadding, tagHorizontalPadding, tagVerticalPadding);
                    ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.setMargins(0, 0, DensityUtil.dp2px(context, 4.5f), 0);
                    flowLayout.addView(activityTagTv, params);
                    --displayCount;
                    continue;
                }
                // Other marks add one tag per string in their marks list rather than their tag
                // text, stopping as soon as the budget reaches 0.
                for (String markText : markVO.marks) {
                    if (displayCount == 0) break;
                    TextView tagTv = new TextView(context);
                    tagTv.setTextColor(ResourceUtil.getColor(R.color.actual_price_text_color));
                    tagTv.setBackgroundResource(R.drawable.tag_description_bg);
                    tagTv.setText(markText);
                    tagTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
                    tagTv.setPadding(tagHorizontalPadding, tagVerticalPadding, tagHorizontalPadding, tagVerticalPadding);
                    ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.setMargins(0, 0, DensityUtil.dp2px(context, 4.5f), 0);
                    flowLayout.addView(tagTv, params);
                    --displayCount;
                }
            }
            flowLayout.relayoutToAlign();
        }
    }

    /**
     * Handlers read the field at tap time, so setting it later also affects rows that are already
     * bound.
     */
    public void setListener(CommodityAdapterListener listener) {
        this.listener = listener;
    }
}

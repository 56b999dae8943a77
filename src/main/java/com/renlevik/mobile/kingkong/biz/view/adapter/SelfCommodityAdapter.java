/*
 * Binds CommodityListViewModel rows with a placeholder while loading, and otherwise with the name,
 * subtitle, prices, image, offline look, amount button and up to two tags. Add and remove taps
 * pass the row item and a GaCommodityModel whose source is 3 to the public
 * CommodityActionListener, and record a tracking event. Whether the amount button is usable
 * depends on the shared StoreShopSource singleton at bind time. updateMarks moves the price block
 * under the name when tags exist, and removes the previous tag views first.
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
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item.BaseItem;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.BaseCommodityMarkVO;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.GaCommodityModel;
import com.renlevik.mobile.kingkong.biz.shop.StoreShopSource;
import com.renlevik.mobile.kingkong.biz.util.ResourceUtil;
import com.renlevik.mobile.kingkong.biz.util.ToastUtil;
import com.renlevik.mobile.kingkong.biz.view.widget.AmountButton;
import com.renlevik.mobile.kingkong.biz.view.widget.listener.IOnAddDelListener;

import java.util.List;

public class SelfCommodityAdapter extends CommonAdapter<CommodityListViewModel> {

    /**
     * Receives amount-button actions. Each call gets the row's item, an int argument, the amount
     * button as anchor view and the tracking model for that tap.
     */
    public interface CommodityActionListener {
        void onAddCommodity(BaseItem commodity, int position, View cartAnchor,GaCommodityModel gaCommodityModel );
        void onRemoveCommodity(BaseItem pickUpCommodity, int position, View cartAnchor  ,GaCommodityModel gaCommodityModel);
    }

    /**
     * Public and assigned directly by callers. While it is null, taps trigger neither callbacks
     * nor tracking events.
     */
    public SelfCommodityAdapter.CommodityActionListener listener;

    public SelfCommodityAdapter(Context context, int layoutId, List<CommodityListViewModel> datas) {
        super(context, layoutId, datas);
    }


    @Override
    public void convert(ViewHolder holder, final CommodityListViewModel viewModel, final int position) {
        // Loading rows show only image_empty and skip every content view below.
        if (viewModel.isLoading) {
            holder.getView(R.id.image_empty).setVisibility(View.VISIBLE);
            holder.getView(R.id.layout_main).setVisibility(View.GONE);
        } else {
            // Status 20 shows the offline texts, hides the amount button and halves the image
            // opacity. Any other status restores them, so a recycled holder does not keep another
            // row's offline look.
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
            holder.getView(R.id.image_empty).setVisibility(View.GONE);
            holder.getView(R.id.layout_main).setVisibility(View.VISIBLE);
            holder.setText(R.id.name_tv, viewModel.title);
            holder.setText(R.id.desc_tv, viewModel.subTitle);
            holder.setText(R.id.text_front_price, viewModel.priceInFront);
            holder.setText(R.id.text_back_price, viewModel.priceAtBack);
            holder.setImageUrl(R.id.img, viewModel.imageUrl, R.mipmap.ic_def_commdity_bg, R.mipmap.ic_def_commdity_bg);
            final AmountButton amountButton = (AmountButton) holder.getView(R.id.amount_btn);
            // Count and type come from the view model when bound, so the button reflects the model
            // as of the last bind.
            amountButton.setSpuTypeAndCount(viewModel.type, viewModel.count);
            // Replaces the previous row's listener; the handlers capture this bind's position and
            // viewModel.
            amountButton.setOnAddDelListener(new IOnAddDelListener() {
                @Override
                public void onAddSuccess() {
                    if (listener != null) {
                        GaCommodityModel gaCommodityModel = new GaCommodityModel();
                        gaCommodityModel.position = position;
                        // Both the add and the remove models carry source 3 along with position,
                        // merchant id and spu id.
                        gaCommodityModel.source = 3;
                        gaCommodityModel.position = position;
                        gaCommodityModel.merchId = viewModel.item.merchId + "";
                        gaCommodityModel.spuId = viewModel.item.id + "";
                        listener.onAddCommodity(viewModel.item, 1, amountButton, gaCommodityModel);
                        GAHelper.trackEvent("list_plus", new EventParams().put("merchId", viewModel.merchId), ElementEventType.CLICK);
                    }
                }

                @Override
                public void onDelSuccess() {
                    if (listener != null) {
                        // The minus event is tracked before the canDeleteInList check, so it is
                        // logged even when removal is refused and only the toast appears.
                        GAHelper.trackEvent("list_minus", new EventParams().put("merchId", viewModel.merchId), ElementEventType.CLICK);
                        if (viewModel.canDeleteInList) {
                            GaCommodityModel gaCommodityModel = new GaCommodityModel();
                            gaCommodityModel.position = position;
                            gaCommodityModel.source = 3;
                            gaCommodityModel.position = position;
                            gaCommodityModel.merchId = viewModel.item.merchId + "";
                            gaCommodityModel.spuId = viewModel.item.id + "";
                            listener.onRemoveCommodity(viewModel.item, 1, amountButton,gaCommodityModel);
                        } else {
                            ToastUtil.showToast("这个商品只能去购物车删除哦");
                        }
                    }
                }
            });

            // Read on every bind, so a change in the store's state only shows on the buttons once
            // rows are rebound.
            StoreShopSource storeShopSource = StoreShopSource.getInstance();
            // An empty source or an online store enables the button; any other state disables it.
            if (storeShopSource.isEmpty() || storeShopSource.isOnline()) {
                amountButton.setAvailable(true);
            } else {
                amountButton.setAvailable(false);
            }
            TextView tvEmpty = (TextView) holder.getView(R.id.empty_tv);
            // Only the last row, measured against the adapter's data list size, shows the empty_tv
            // footer.
            if (position == data.size() - 1) {
                tvEmpty.setVisibility(View.VISIBLE);
            } else {
                tvEmpty.setVisibility(View.GONE);
            }
            FlowLayout flowLayout = (FlowLayout) holder.getView(R.id.tag_flow_layout);
            updateMarks(holder.getView(R.id.desc_tv), flowLayout, viewModel.marks, (LinearLayout) holder.getView(R.id.layout_price));
        }
    }

    /**
     * Places the price block and the tag row. With no marks, the tags are hidden, the price block
     * aligns to the image bottom and the subtitle gets 3dp top padding. Otherwise at most two tags
     * are shown. Example: marks [plain with marks ["a","b","c"]] give tags "a" and "b"; "c" is cut
     * because displayCount has reached 0.
     */
    private void updateMarks(View subTitleTv, FlowLayout flowLayout, List<BaseCommodityMarkVO> marks, LinearLayout layoutPrice) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layoutPrice.getLayoutParams();
        if (marks == null || marks.size() == 0) { // no mark
            flowLayout.setVisibility(View.GONE);
            layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.img);
            // Anchor 0 clears the BELOW rule left by a previously tagged row in this holder.
            layoutParams.addRule(RelativeLayout.BELOW, 0);
            layoutPrice.setLayoutParams(layoutParams);
            subTitleTv.setPadding(0, DensityUtil.dp2px(context, 3), 0, 0);
        } else { // has mark
            subTitleTv.setPadding(0, 0, 0, 0);
            layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, 0);
            layoutParams.addRule(RelativeLayout.BELOW, R.id.layout_name);
            layoutPrice.setLayoutParams(layoutParams);
            // Clears tags from the previous binding so recycled holders do not pile them up.
            flowLayout.removeAllViews();
            flowLayout.setVisibility(View.VISIBLE);
            int tagHorizontalPadding = DensityUtil.dp2px(context, 5);
            int tagVerticalPadding = DensityUtil.dp2px(context, 1);
            int displayCount = 2;
            for (BaseCommodityMarkVO markVO : marks) {
                if (displayCount == 0) break;
                // Marks with empty tag text are skipped, including their marks strings, and
                // consume no budget.
                if (TextUtils.isEmpty(markVO.getTagText())) {
                    continue;
                }
                // Score or coupon marks become one white tag showing their tag text, using one
                // slot of the budget.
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

                // Other marks show each string of their marks list as a separate tag until the
                // budget runs out, not their tag text.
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

}

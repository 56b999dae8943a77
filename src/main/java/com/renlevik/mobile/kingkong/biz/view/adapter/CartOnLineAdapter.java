/*
 * Binds each cart row: image, title, subtitle, check mark, quantity stepper, unit price and an
 * optional score tag. Taps on the check image go to the registered OnItemClickListener with the
 * row's item and position. Stepper taps change the count in the SelfTakeCart singleton, but only
 * while StoreShopSource reports the store online; when offline, the stepper is made unavailable.
 * Unit prices come from two helpers that divide line totals by the count. convert shows one price
 * when these are equal, or an actual price plus a struck-through original when they differ.
 * bindScoreTag then moves the price row depending on whether a tag exists.
 */
package com.renlevik.mobile.kingkong.biz.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlaria.jupiter.toolbox.DensityUtil;
import com.renlaria.jupiter.widget.FlowLayout;
import com.renlevik.mobile.kingkong.R;
import com.renlevik.mobile.kingkong.base.misc.baseadapter.CommonAdapter;
import com.renlevik.mobile.kingkong.base.misc.baseadapter.ViewHolder;
import com.renlevik.mobile.kingkong.biz.businesslogic.cart.SelfTakeCart;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item.BaseItem;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.itemwrap.BaseItemWrap;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.itemwrap.SelfSelectionItemWrap;
import com.renlevik.mobile.kingkong.biz.shop.StoreShopSource;
import com.renlevik.mobile.kingkong.biz.view.widget.AmountButton;
import com.renlevik.mobile.kingkong.biz.view.widget.listener.IOnAddDelListener;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

/**
 * 功能描述：自提购物车adapter
 *
 */
public class CartOnLineAdapter extends CommonAdapter<BaseItemWrap> {

    /**
     * Receives check-image taps; null until setListener is called, and while null those taps do
     * nothing.
     */
    private OnItemClickListener listener;

    public CartOnLineAdapter(Context context, int layoutId, List<BaseItemWrap> datas) {
        super(context, layoutId, datas);
    }

    @Override
    protected void convert(ViewHolder holder, final BaseItemWrap item, final int position) {
        holder.setImageUrl(R.id.img, item.item.thumb, R.mipmap.ic_def_commdity_bg, R.mipmap.ic_def_commdity_bg);
        holder.setText(R.id.name_tv, item.item.title);
        TextView desc = (TextView) holder.getView(R.id.desc_tv);
        desc.setText(item.getSubTitle());
        final TextView actualView = (TextView) holder.getView(R.id.actual_tv);
        TextView actualUnitView = (TextView) holder.getView(R.id.actual_unit_tv);
        TextView originalView = (TextView) holder.getView(R.id.original_tv);
        TextView originalUnitView = (TextView) holder.getView(R.id.original_unit_tv);
        ImageView check = (ImageView) holder.getView(R.id.check_img);

        // The listener field is read at tap time, so a listener set after binding still gets taps
        // from rows already on screen.
        check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    listener.onItemClick(item, position);
                }
            }
        });

        final AmountButton ab = (AmountButton) holder.getView(R.id.amount_btn);
        // The stepper is reloaded from item.count on every bind because a recycled row still holds
        // the previous item's count; invalidate then redraws it.
        ab.setCount(item.count);
        ab.invalidate();
        // Each bind installs a new listener that captures this row's item, replacing the one left
        // by any earlier item shown in this recycled view. A step of +1 or -1 reaches SelfTakeCart
        // only while the store is online; otherwise the cart is left unchanged.
        ab.setOnAddDelListener(new IOnAddDelListener() {
            @Override
            public void onAddSuccess() {
                if (StoreShopSource.getInstance().isOnline()) {
                    SelfTakeCart.getInstance().changeItemCount(item, 1, null);
                }
            }

            @Override
            public void onDelSuccess() {
                if (StoreShopSource.getInstance().isOnline()) {
                    SelfTakeCart.getInstance().changeItemCount(item, -1, null);
                }
            }
        });

        if (item.selected) {
            check.setImageResource(R.mipmap.ic_cart_select);
        } else {
            check.setImageResource(R.mipmap.ic_cart_disselect);
        }

        // Both branches set availability so a recycled row never keeps the state from its previous
        // item.
        if (StoreShopSource.getInstance().isOnline()) {
            ab.setAvailable(true);
        } else {
            ab.setAvailable(false);
        }

        //价格显示受优惠券使用情况影响
        if (getUnitActualPrice(item).compareTo(getUnitOriginalPrice(item)) == 0) {
            // compareTo ignores scale, so 3.30 and 3.3 count as equal and take this branch, which
            // shows one price in the normal text colour and hides the original.
            originalView.setVisibility(View.GONE);
            originalUnitView.setVisibility(View.GONE);
            actualView.setText("" + getUnitOriginalPrice(item));

            actualView.setTextColor(context.getResources().getColor(R.color.black_text_color));
            actualUnitView.setTextColor(context.getResources().getColor(R.color.black_text_color));
        } else {
            // Prices differ. For example, with an actual total of 20.00, an original total of
            // 24.00 and a count of 2, this shows 10.00 in the highlight colour and 12.00 struck
            // through.
            actualView.setText("" + getUnitActualPrice(item));
            originalView.setText("" + getUnitOriginalPrice(item));
            originalView.setVisibility(View.VISIBLE);
            // Strike-through is ORed into the existing paint flags, keeping any other flags
            // already set.
            originalView.setPaintFlags(originalView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            originalUnitView.setVisibility(View.VISIBLE);

            actualView.setTextColor(context.getResources().getColor(R.color.actual_price_text_color));
            actualUnitView.setTextColor(context.getResources().getColor(R.color.actual_price_text_color));
        }
        //scoretag显示
        bindScoreTag(
                desc,
                (FlowLayout) holder.getView(R.id.tag_flow_layout),
                item.getScoreTag(),
                (LinearLayout) holder.getView(R.id.price_ll)
        );

    }

    /**
     * With a null or empty tag, the flow layout is hidden, the price row is aligned to the image's
     * bottom and the subtitle gets 3dp top padding. With a tag, the price row sits below the name
     * block and the flow layout holds one freshly built pill. addRule with 0 clears that rule, and
     * both rules are set in each branch so a recycled row does not keep the other arrangement.
     */
    private void bindScoreTag(TextView desc, FlowLayout scoreTagGl, String scoreTag, LinearLayout priceLinearLayout) {

        RelativeLayout.LayoutParams priceLayoutParams = (RelativeLayout.LayoutParams) priceLinearLayout.getLayoutParams();

        if (TextUtils.isEmpty(scoreTag)) {
            scoreTagGl.setVisibility(View.GONE);
            priceLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, com.renlevik.mobile.kingkong.R.id.img);
            priceLayoutParams.addRule(RelativeLayout.BELOW, 0);
            priceLinearLayout.setLayoutParams(priceLayoutParams);

            desc.setPadding(0, DensityUtil.dip2px(context, 3), 0, 0);
        } else {
            desc.setPadding(0, 0, 0, 0);

            priceLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, 0);
            priceLayoutParams.addRule(RelativeLayout.BELOW, R.id.layout_name);
            priceLinearLayout.setLayoutParams(priceLayoutParams);

            // Cleared first so a recycled row does not pile up pills from earlier binds.
            scoreTagGl.removeAllViews();
            scoreTagGl.setVisibility(View.VISIBLE);

            int leftAndRightPadding = DensityUtil.dip2px(context, 5);
            int topAndBottomPadding = DensityUtil.dip2px(context, 1);

            TextView textView = new TextView(context);
            textView.setText(scoreTag);
            textView.setTextColor(Color.WHITE);
            textView.setBackgroundResource(R.drawable.tag_activity_bg);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
            textView.setPadding(leftAndRightPadding, topAndBottomPadding, leftAndRightPadding, topAndBottomPadding);

            ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Only a 4.5dp right margin is set, spacing the pill from whatever follows it.
            params.setMargins(
                    0,
                    0,
                    DensityUtil.dip2px(context, (float) 4.5),
                    0);

            scoreTagGl.addView(textView, params);
            scoreTagGl.relayoutToAlign();
        }
    }

    /**
     * Replaces any previous listener; passing null turns check taps into no-ops.
     */
    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * 获取原价(单位元)
     */
    private BigDecimal getUnitOriginalPrice(BaseItemWrap item) {
        // Self-selection items with no available coupons use getSelectedOriginalPrice as is. Every
        // other item divides its original line total by count, rounding HALF_UP at the total's
        // scale; for example, 10.00 over 3 gives 3.33. A count of zero makes divide throw
        // ArithmeticException.
        if (item.item.getItemType() == BaseItem.ITEMTYPE.SELFSELECTION_TYPE) {
            SelfSelectionItemWrap wrap = (SelfSelectionItemWrap) item;
            if (wrap.availableCouponCount == 0) {
                return wrap.getSelectedOriginalPrice();
            }
        }

        return item.getOriginalPrice().divide(new BigDecimal(item.count), RoundingMode.HALF_UP);
    }

    /**
     * 获取实际价格(单位元)
     */
    private BigDecimal getUnitActualPrice(BaseItemWrap item) {
        // Mirrors getUnitOriginalPrice. For self-selection items without coupons it also returns
        // getSelectedOriginalPrice, so both sides of convert's comparison come from that same
        // call.
        if (item.item.getItemType() == BaseItem.ITEMTYPE.SELFSELECTION_TYPE) {
            SelfSelectionItemWrap wrap = (SelfSelectionItemWrap) item;
            if (wrap.availableCouponCount == 0) {
                return wrap.getSelectedOriginalPrice();
            }
        }

        return item.getActualPrice().divide(new BigDecimal(item.count), RoundingMode.HALF_UP);
    }

    /**
     * 功能描述：点击选择监听
     */
    public interface OnItemClickListener {
        /**
         * position is the adapter position the row was bound with.
         */
        public void onItemClick(BaseItemWrap item, int position);
    }

}

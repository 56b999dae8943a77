/*
 * Binds each shopping-cart row: image, title, score tag, SKU subtitle, unit prices and the
 * quantity button. Unit prices come from getOriginalUnitPrice and getActualUnitPrice; when they
 * are equal one black price shows, otherwise the old price is struck through. The plus and minus
 * callbacks change the count in NativeCart by one and record an event, but only once setListener
 * has supplied a listener. Rows with status 20 are greyed and capped at their current count, other
 * rows at 99.
 */
package com.renlevik.mobile.kingkong.biz.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.renlaria.jupiter.statistics.EventParams;
import com.renlaria.jupiter.statistics.ElementEventType;
import com.renlaria.jupiter.statistics.GAHelper;
import com.renlevik.mobile.kingkong.R;
import com.renlevik.mobile.kingkong.base.misc.baseadapter.CommonAdapter;
import com.renlevik.mobile.kingkong.base.misc.baseadapter.ViewHolder;
import com.renlevik.mobile.kingkong.biz.businesslogic.cart.NativeCart;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item.BaseItem;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.itemwrap.BaseItemWrap;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.itemwrap.SelfSelectionItemWrap;
import com.renlevik.mobile.kingkong.biz.view.adapter.click.CommodityAdapterListener;
import com.renlevik.mobile.kingkong.biz.view.widget.AmountButton;
import com.renlevik.mobile.kingkong.biz.view.widget.listener.IOnAddDelListener;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

/**
 * 购物车商品列表Adapter
 *
 */
public class CartAdapter extends CommonAdapter<BaseItemWrap> {

    /**
     * Only null-checked here: while it is unset, the amount button callbacks neither track nor
     * change the cart.
     */
    private CommodityAdapterListener listener;

    public CartAdapter(Context context, int layoutId, List<BaseItemWrap> datas) {
        super(context, layoutId, datas);
    }

    @Override
    public void convert(final ViewHolder holder, final BaseItemWrap wrap, final int
            position) {

        //商品图片
        holder.setImageUrl(R.id.goods_img, wrap.item.thumb,
                R.mipmap.ic_def_commdity_bg);


        final TextView nameTv = (TextView) holder.getView(R.id.name_tv);
        //商品title
        nameTv.setText(wrap.item.title);

        final TextView originalPriceTv = (TextView) holder.getView(R.id.original_price_tv);
        final View originalPriceLayout = (View) holder.getView(R.id.layout_original_price);

        //商品状态空字符
        TextView emptyTv = (TextView) holder.getView(R.id.empty_tv);

        // sku内容
        TextView skuDecTv = (TextView) holder.getView(R.id.sku_dec_tv);

        // Only its visibility is changed, at the end of convert.
        View placeholder_tv = (TextView) holder.getView(R.id.placeholder_tv);

        //商品scoreTag
        TextView scoreTagTv = (TextView) holder.getView(R.id.text_score_tag);
        if (!TextUtils.isEmpty(wrap.getScoreTag())) {
            scoreTagTv.setVisibility(View.VISIBLE);
            scoreTagTv.setText(wrap.getScoreTag());
        }else{
            scoreTagTv.setVisibility(View.GONE);
        }

        //当前购买单价
        final TextView actualPriceTv = (TextView) holder.getView(R.id.textview_origin_price);
        // compareTo ignores scale, so 2.5 and 2.50 count as equal and show one price with the
        // original-price layout hidden.
        if (getActualUnitPrice(wrap).compareTo(getOriginalUnitPrice(wrap)) == 0) {
            actualPriceTv.setText( getOriginalUnitPrice(wrap) +"元");
            actualPriceTv.setTextColor(Color.BLACK);
            originalPriceLayout.setVisibility(View.GONE);
        } else {
            actualPriceTv.setText( getActualUnitPrice(wrap) +"元");
            originalPriceTv.setText( ""+getOriginalUnitPrice(wrap));
            actualPriceTv.setTextColor( context.getResources().getColor(R.color.actual_price_text_color));
            originalPriceLayout.setVisibility(View.VISIBLE);
            originalPriceTv.setTextColor( context.getResources().getColor(  R.color.original_price_text_color));
            originalPriceTv.setPaintFlags(originalPriceTv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG); //中划线
        }

        //商品数量加减
        final AmountButton amountButton = (AmountButton) holder.getView(R.id.amount_btn);
        amountButton.invalidate();
        // A new listener is set on each bind so the callbacks act on this row's wrap, not on the
        // item a recycled view showed before.
        amountButton.setOnAddDelListener(new IOnAddDelListener() {
            @Override
            public void onAddSuccess() {
                if (listener != null) {
                    GAHelper.trackEvent("cart_plus", new EventParams().
                            put("merchId", wrap.item.merchId).
                            put("event_id", "add_to_shopping_cart").
                            put("event_source", "cart_plus"), ElementEventType.CLICK);
                    // The third argument is passed as null.
                    NativeCart.getInstance().changeItemCount(wrap, 1, null);
                }
            }

            @Override
            public void onDelSuccess() {
                if (listener != null) {
                    GAHelper.trackEvent("cart_minus", new EventParams().
                            put("merchId", wrap.item.merchId), ElementEventType.CLICK);
                    NativeCart.getInstance().changeItemCount(wrap, -1, null);
                }
            }
        });

        // This block runs after the price block and overrides its colours, so the two must stay in
        // this order.
        if (wrap.status == 20) {//status为20时显示empty_tv并置灰,数量上限为当前数量
            emptyTv.setVisibility(View.VISIBLE);
            nameTv.setTextColor( context.getResources().getColor(R.color.original_price_text_color));
            originalPriceTv.setTextColor(context.getResources().getColor(R.color.original_price_text_color));
            actualPriceTv.setTextColor( context.getResources().getColor(R.color.original_price_text_color));
            amountButton.setMaxCount(wrap.count);
        } else {
            emptyTv.setVisibility(View.GONE);
            nameTv.setTextColor( context.getResources().getColor(  R.color.deep_gray));
            // Repeats the price comparison so non-greyed rows get the normal colours back even if
            // a greyed row used this view before.
            if (getActualUnitPrice(wrap).compareTo(getOriginalUnitPrice(wrap)) == 0) {
                originalPriceTv.setTextColor( context.getResources().getColor(R.color.original_price_text_color));
                actualPriceTv.setTextColor(Color.BLACK);
            } else {
                actualPriceTv.setTextColor( context.getResources().getColor(R.color.actual_price_text_color));
                originalPriceTv.setTextColor( context.getResources().getColor( R.color.original_price_text_color));
            }
            // Normal rows allow up to 99.
            amountButton.setMaxCount(99);
        }
        amountButton.setCount(wrap.count);

        if (TextUtils.isEmpty(wrap.getSubTitle())) {
            skuDecTv.setVisibility(View.GONE);
        } else {
            skuDecTv.setVisibility(View.VISIBLE);
            skuDecTv.setText(wrap.getSubTitle());
        }

        // getItemCount covers the whole list, so the placeholder shows only when the cart holds
        // exactly one row.
        if (getItemCount() == 1) {
            placeholder_tv.setVisibility(View.VISIBLE);
        } else {
            placeholder_tv.setVisibility(View.GONE);

        }
    }

    /**
     * Unit price shown as the original price. An item type 40 with no available coupons uses its
     * selected original price as-is. Every other row divides the total by the count, for example
     * 10.00 / 4 = 2.50. A quotient that does not terminate, such as 10.00 / 3, is rounded half up to
     * the scale of the total. A count of 0 throws ArithmeticException.
     */
    private BigDecimal getOriginalUnitPrice(BaseItemWrap wrap) {
        // Assumes every wrap whose item has this type is a SelfSelectionItemWrap; otherwise the
        // cast throws ClassCastException.
        if (wrap.item.getItemType() == BaseItem.ITEMTYPE.SELFSELECTION_TYPE) {
            SelfSelectionItemWrap tempWrap = (SelfSelectionItemWrap) wrap;
            if (tempWrap.availableCouponCount == 0) {
                return tempWrap.getSelectedOriginalPrice();
            }
        }
        return divideUnitPrice(wrap.getOriginalPrice(), wrap.count);
    }

    /**
     * For a type 40 item with no coupons this returns the same value as getOriginalUnitPrice, so
     * such rows always show one price. Other rows divide in the same way, with the same rounding
     * and exceptions.
     */
    private BigDecimal getActualUnitPrice(BaseItemWrap wrap) {
        if (wrap.item.getItemType() == BaseItem.ITEMTYPE.SELFSELECTION_TYPE) {
            SelfSelectionItemWrap tempWrap = (SelfSelectionItemWrap) wrap;
            if (tempWrap.availableCouponCount == 0) {
                return tempWrap.getSelectedOriginalPrice();
            }
        }
        return divideUnitPrice(wrap.getActualPrice(), wrap.count);
    }

    /**
     * Tries an exact divide first; an exact result can carry more digits than the total, for
     * example 0.05 / 2 = 0.025. Only when no exact result exists does the fallback round, for
     * example 7.00 / 3 = 2.33.
     */
    private static BigDecimal divideUnitPrice(BigDecimal total, int count) {
        BigDecimal divisor = new BigDecimal(count);
        try {
            return total.divide(divisor);
        } catch (ArithmeticException e) {
            return total.divide(divisor, RoundingMode.HALF_UP);
        }
    }

    /**
     * Passing null turns the quantity callbacks back into no-ops.
     */
    public void setListener(CommodityAdapterListener listener) {
        this.listener = listener;
    }
}

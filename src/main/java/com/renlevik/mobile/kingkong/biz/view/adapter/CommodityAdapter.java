/*
 * Renders cart rows of CartVOModel with image, name, prices, a quantity button, a sold-out marker,
 * the sku description and an optional placeholder. The adapter registers itself as its own item
 * delegate and accepts every item, so all rows use the layout passed to the constructor. Quantity
 * taps go to an OnItemActionListener as +1 or -1 with the row's model. A cart change redraws the
 * whole list.
 */
package com.renlevik.mobile.kingkong.biz.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.renlaria.jupiter.statistics.ElementEventType;
import com.renlaria.jupiter.statistics.GAHelper;
import com.renlevik.mobile.kingkong.R;
import com.renlevik.mobile.kingkong.base.misc.baseadapter.CommonAdapter;
import com.renlevik.mobile.kingkong.base.misc.baseadapter.ItemViewDelegate;
import com.renlevik.mobile.kingkong.base.misc.baseadapter.ViewHolder;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.CartVOModel;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.SkuVOModel;
import com.renlevik.mobile.kingkong.biz.view.adapter.listener.OnItemActionListener;
import com.renlevik.mobile.kingkong.biz.view.cart.listener.CartChangeListener;
import com.renlevik.mobile.kingkong.biz.view.widget.AmountButton;
import com.renlevik.mobile.kingkong.biz.view.widget.listener.IOnAddDelListener;

import java.util.List;

public class CommodityAdapter extends CommonAdapter<CartVOModel> implements ItemViewDelegate<CartVOModel>, CartChangeListener {
    private OnItemActionListener itemActionListener;
    private int mode = 0;

    public CommodityAdapter(Context context, int layoutId, List<CartVOModel> datas) {
        super(context, layoutId, datas);

        // isForViewType returns true for every item, and getItemViewLayoutId returns the
        // constructor's layout, so this delegate handles every row.
        addItemViewDelegate(this);
    }

    @Override
    public int getItemViewLayoutId() {
        return layoutId;
    }

    @Override
    public boolean isForViewType(CartVOModel item, int position) {
        return true;
    }

    @Override
    public void convert(ViewHolder holder, final CartVOModel model, int position) {
        holder.setImageUrl(R.id.goods_img, model.thumb, R.mipmap.ic_def_commdity_bg);

        TextView nameView = (TextView) holder.getView(R.id.name_tv);
        nameView.setText(model.name);

        TextView originalPriceView = (TextView) holder.getView(R.id.original_price_tv);
        View originalPriceLayout = holder.getView(R.id.layout_original_price);
        final TextView emptyView = (TextView) holder.getView(R.id.empty_tv);
        final TextView skuDescView = (TextView) holder.getView(R.id.sku_dec_tv);
        final TextView placeholderView = (TextView) holder.getView(R.id.placeholder_tv);

        TextView actualPriceView = (TextView) holder.getView(R.id.textview_origin_price);

        // A row shows a single black price only when original equals actual and couponLimitCount
        // is 0. Original "20", actual "20" and couponLimitCount 2 go to the else branch and show a
        // struck 20.
        if (model.originalPrice.equals(model.actualPrice) && model.couponLimitCount == 0) {
            actualPriceView.setText(model.originalPrice + "");
            actualPriceView.setTextColor(Color.BLACK);

            originalPriceLayout.setVisibility(View.GONE);
        } else {
            // Type 40 rows show couponPrice in place of actualPrice.
            if (model.type == 40) {
                actualPriceView.setText(model.couponPrice + "");
            } else {
                actualPriceView.setText(model.actualPrice + "");
            }

            actualPriceView.setTextColor(context.getResources().getColor(R.color.actual_price_text_color));

            originalPriceView.setText(model.originalPrice);
            originalPriceLayout.setVisibility(View.VISIBLE);
            originalPriceView.setTextColor(context.getResources().getColor(R.color.original_price_text_color));
            originalPriceView.setPaintFlags(originalPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }

        AmountButton amountButton = (AmountButton) holder.getView(R.id.amount_btn);
        // Views are recycled, so the count is set on every bind and the button redrawn.
        amountButton.setCount(model.count);
        amountButton.invalidate();
        // The listener is replaced on every bind so a recycled button reports the model now bound
        // to it.
        amountButton.setOnAddDelListener(new IOnAddDelListener() {
            @Override
            public void onAddSuccess() {
                // Without a listener a tap is neither logged nor passed on.
                if (itemActionListener != null) {
                    GAHelper.trackEvent("cart_minus", ElementEventType.CLICK);
                    itemActionListener.onAmountChanged(model, 1, null);
                }
            }

            @Override
            public void onDelSuccess() {
                if (itemActionListener != null) {
                    GAHelper.trackEvent("cart_plus", ElementEventType.CLICK);
                    itemActionListener.onAmountChanged(model, -1, null);
                }
            }
        });

        // Status 20 rows are greyed and show the empty marker, and their max count is capped at
        // the current count so they cannot be raised. Other rows allow up to 99.
        if (model.status == 20) {
            emptyView.setVisibility(View.VISIBLE);

            nameView.setTextColor(context.getResources().getColor(R.color.original_price_text_color));
            originalPriceView.setTextColor(context.getResources().getColor(R.color.original_price_text_color));
            actualPriceView.setTextColor(context.getResources().getColor(R.color.original_price_text_color));
            amountButton.setMaxCount(model.count);
        } else {
            emptyView.setVisibility(View.GONE);

            // Colours are set in both branches because a recycled row keeps the colours of the row
            // it showed before.
            nameView.setTextColor(context.getResources().getColor(R.color.deep_gray));

            if (model.actualPrice.equals(model.originalPrice)) {
                originalPriceView.setTextColor(context.getResources().getColor(R.color.original_price_text_color));
                actualPriceView.setTextColor(Color.BLACK);
            } else {
                actualPriceView.setTextColor(context.getResources().getColor(R.color.actual_price_text_color));
                originalPriceView.setTextColor(context.getResources().getColor(R.color.original_price_text_color));
            }
            amountButton.setMaxCount(99);
        }

        // An empty or null desc hides the description line.
        if (TextUtils.isEmpty(model.desc)) {
            skuDescView.setVisibility(View.GONE);
        } else {
            skuDescView.setVisibility(View.VISIBLE);
            skuDescView.setText(model.desc);
        }

        // mode starts at 0, which hides the placeholder; only mode 1 shows it.
        if (getMode() == 1) {
            placeholderView.setVisibility(View.VISIBLE);
        } else {
            placeholderView.setVisibility(View.GONE);
        }
    }

    public int getMode() {
        return mode;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    public void setItemActionListener(OnItemActionListener listener) {
        this.itemActionListener = listener;
    }

    @Override
    public void onCartChanged(SkuVOModel newSkuModel) {
        refresh();
    }
}

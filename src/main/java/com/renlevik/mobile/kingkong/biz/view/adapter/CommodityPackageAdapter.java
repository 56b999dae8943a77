/*
 * Binds rows of a package dialog: SKU image, optional first tag, name, prices and a quantity
 * stepper. The original price is struck through only when a purchase price exists. In that case a
 * description built from priceDescFormat is shown, with its price part coloured and enlarged.
 * Stepper taps are not applied to any data here; they go to the listener as +1 or -1 together with
 * the row's model. Required rows are blocked at the button, and so is adding on every other row
 * while addDisabled is set.
 */
package com.renlevik.mobile.kingkong.biz.view.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.TextView;

import com.renlevik.mobile.kingkong.R;
import com.renlevik.mobile.kingkong.base.misc.baseadapter.CommonAdapter;
import com.renlevik.mobile.kingkong.base.misc.baseadapter.ViewHolder;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.PackageDialogListModel;
import com.renlevik.mobile.kingkong.biz.util.ResourceUtil;
import com.renlevik.mobile.kingkong.biz.view.widget.AmountButton;
import com.renlevik.mobile.kingkong.biz.view.widget.listener.IOnAddDelListener;

import java.util.List;

public class CommodityPackageAdapter extends CommonAdapter<PackageDialogListModel> {

    /**
     * When true, the add control of every non-required row is disabled. The flag is read on each
     * bind, so a change shows only after rows are rebound.
     */
    public boolean addDisabled = false;

    /**
     * Public and also settable through setListener; while null, stepper taps are dropped.
     */
    public CommodityPackageAdapter.OnItemClickListener listener;

    /**
     * %s receives the purchase price string as given, so "9.9" becomes "+9.9元".
     */
    public String priceDescFormat = "+%s元";

    public CommodityPackageAdapter(Context context, int layoutId, List<PackageDialogListModel> beans) {
        super(context, layoutId, beans);
    }


    @Override
    protected void convert(ViewHolder holder, final PackageDialogListModel item, int position) {
        holder.setImageUrl(R.id.goods_img, item.sku.skuThumb, R.mipmap.ic_def_commdity_bg);
        TextView skuTag = (TextView) holder.getView(R.id.text_skutag);
        // Hides the tag view when firstTag returns null or empty; otherwise shows it with that
        // text.
        if (TextUtils.isEmpty(item.sku.firstTag())) {
            skuTag.setVisibility(View.GONE);
        } else {
            skuTag.setVisibility(View.VISIBLE);
            skuTag.setText(item.sku.firstTag());
        }
        holder.setText(R.id.name_tv, item.sku.skuName);

        //价格
        bindPrices(holder, item.sku.skuOriginalPrice, item.sku.skuPurchasePrice);

        // Required rows block both add and remove. Otherwise add follows addDisabled, and remove
        // stays as setCount (through changeCountStatus) left it: enabled, since nothing here makes
        // the button unavailable.
        AmountButton ab = (AmountButton) holder.getView(R.id.amount_btn);
        ab.invalidate();
        ab.setCount(item.count);
        //如果是必选 则"+,-"都不可点
        if (item.isNeed) {
            ab.addClickAble(false);
            ab.delClickAble(false);
        } else if (addDisabled) {
            ab.addClickAble(false);
        } else {
            ab.addClickAble(true);
        }
        // The callback captures this bind's item, so the listener receives the model currently
        // shown in the row.
        ab.setOnAddDelListener(new IOnAddDelListener() {
            @Override
            public void onAddSuccess() {
                if (listener != null) {
                    listener.onItemClick(item, 1);
                }
            }

            @Override
            public void onDelSuccess() {
                if (listener != null) {
                    listener.onItemClick(item, -1);
                }
            }
        });
    }

    /**
     * Both branches set the strike-through flag explicitly, so a recycled view never keeps the
     * previous row's style.
     */
    private void bindPrices(ViewHolder holder, String skuOriginalPrice, String skuPurchasePrice) {
        TextView originPriceTextView = (TextView) holder.getView(R.id.textview_origin_price);
        TextView descTextView = (TextView) holder.getView(R.id.textview_price_desc);

        originPriceTextView.setText(skuOriginalPrice);
        if (TextUtils.isEmpty(skuPurchasePrice)) {
            //clear origin price strike-through flag
            originPriceTextView.setPaintFlags(originPriceTextView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);

            descTextView.setVisibility(View.GONE);
        } else {
            //set origin price paint flag
            originPriceTextView.setPaintFlags(originPriceTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            descTextView.setVisibility(View.VISIBLE);

            // Example: price "9.9" gives "+9.9元", 5 characters long; the full text appends 可得, and
            // only those first 5 characters get the highlight spans.
            String purchasePirceDesc = String.format(priceDescFormat, skuPurchasePrice);
            descTextView.setText(buildHighlightText(
                    purchasePirceDesc + "可得",
                    purchasePirceDesc.length(),
                    0));
        }


    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Puts a colour span and a 1.125x size span over highlightPosition up to highlightPosition +
     * highlightLength. That end must not exceed totalText's length, or setSpan throws
     * IndexOutOfBoundsException.
     */
    private SpannableString buildHighlightText(String totalText,
                                               int highlightLength,
                                               int highlightPosition

    ) {
        SpannableString spannableString = new SpannableString(totalText);

        spannableString.setSpan(
                new ForegroundColorSpan(ResourceUtil.getColor(R.color.actual_price_text_color)),
                highlightPosition,
                highlightPosition + highlightLength,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        spannableString.setSpan(
                new RelativeSizeSpan(1.125f),
                highlightPosition,
                highlightPosition + highlightLength,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        return spannableString;
    }

    /**
     * 功能描述：点击选择监听
     *
     */
    public interface OnItemClickListener {
        /**
         * operate is 1 for an add and -1 for a remove.
         */
        public void onItemClick(PackageDialogListModel item, int operate);
    }
}

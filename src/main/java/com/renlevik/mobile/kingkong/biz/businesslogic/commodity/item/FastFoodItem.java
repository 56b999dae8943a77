/*
 * Fast-food item that reuses BaseItem's pricing but changes the text styling. Its title is built
 * at 11sp in normal_black_text_color and its subtitle at 14sp in black_text_color, which reverses
 * the base sizes and colours. Its secondary price line shows the discount description instead of a
 * struck-through original price.
 */
package com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import com.renlevik.mobile.kingkong.R;
import com.renlevik.mobile.kingkong.biz.util.ResourceUtil;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.SkuModel;

import java.util.List;

public class FastFoodItem extends BaseItem {

    public List<SkuModel> skus;
    public String discountDesc;

    @Override
    public int getItemType() {
        return ITEMTYPE.FASTFOOD_TYPE;
    }

    /**
     * Styled at 14sp in black_text_color, the base title's style, and switches to mall_discount
     * under the base status-20 rule.
     */
    @Override
    public CharSequence subtitle() {
        if (TextUtils.isEmpty(subTitle)) {
            return "";
        }

        StringBuffer priceBuffer = new StringBuffer(subTitle);
        SpannableString price = new SpannableString(priceBuffer.toString());
        ForegroundColorSpan normalForegroundColorSpan = new ForegroundColorSpan(ResourceUtil.getColor(R.color.black_text_color));
        ForegroundColorSpan foregroundColorSpan = normalForegroundColorSpan;
        if (status == 20 && existActualPriceOnly()) {
            foregroundColorSpan = new ForegroundColorSpan(ResourceUtil.getColor(R.color.mall_discount));
        }
        price.setSpan(foregroundColorSpan, 0, priceBuffer.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        price.setSpan(new AbsoluteSizeSpan(14, true), 0, priceBuffer.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return price;
    }

    /**
     * Styled at 11sp in normal_black_text_color, the base subtitle's style, so the title renders
     * smaller than the subtitle.
     */
    @Override
    public CharSequence title() {
        if (TextUtils.isEmpty(title)) {
            return "";
        }

        StringBuffer priceBuffer = new StringBuffer(title);
        SpannableString price = new SpannableString(priceBuffer.toString());
        ForegroundColorSpan normalForegroundColorSpan = new ForegroundColorSpan(ResourceUtil.getColor(R.color.normal_black_text_color));
        ForegroundColorSpan foregroundColorSpan = normalForegroundColorSpan;
        if (status == 20 && existActualPriceOnly()) {
            foregroundColorSpan = new ForegroundColorSpan(ResourceUtil.getColor(R.color.mall_discount));
        }
        price.setSpan(foregroundColorSpan, 0, priceBuffer.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        price.setSpan(new AbsoluteSizeSpan(11, true), 0, priceBuffer.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return price;
    }

    /**
     * Replaces the struck-through original price with discountDesc in the discount colour at 11sp.
     * It returns "" when there is no description, regardless of the prices.
     */
    @Override
    public CharSequence getPriceAtBack() {
        if (TextUtils.isEmpty(discountDesc)) {
            return "";
        }

        SpannableString priceAtBackBuffer = new SpannableString(discountDesc);
        priceAtBackBuffer.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(R.color.mall_discount)), 0, discountDesc.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        priceAtBackBuffer.setSpan(new AbsoluteSizeSpan(11, true), 0, discountDesc.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return priceAtBackBuffer;
    }
}

/*
 * Shared base for commodity items, holding server fields and building styled list text from them.
 * title, subtitle, getPriceInFront and getPriceAtBack each return a SpannableString, or an empty
 * string when there is nothing to show. Their colours depend on existActualPriceOnly and on status
 * 20. Subclasses supply getItemType and may override any of the text builders. getlistviewmodel
 * packs all of this into a CommodityListViewModel.
 */
package com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;

import com.renlaria.jupiter.toolbox.CollectionUtil;
import com.renlevik.mobile.kingkong.R;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.commodityviewmodel.CommodityListViewModel;
import com.renlevik.mobile.kingkong.biz.util.ResourceUtil;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.BaseCommodityMarkListVo;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.BaseCommodityMarkVO;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.HuiCouponDetailVO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public abstract class BaseItem {
    public int id;

    public int merchId;

    public String thumb;

    public String title;

    public String subTitle;

    public ArrayList<Integer> backCategoryIds;

    public String detailDesc;

    public String detailImageUrl;

    public ArrayList<BaseCommodityMarkListVo> marks;

    /**
     * Both prices are decimal strings and default to "0"; "0" counts as absent in the price checks
     * below.
     */
    public String actualPrice = "0";

    public String originalPrice = "0";

    public String unit;

    public int sort;

    public HuiCouponDetailVO huiCouponDetailVO;

    public boolean priceInequality;

    public String videoId;
    public String videoImg;
    public String spuHDThumb;
    public int status;

    public String netContent;
    public String shelfLifeDays;

    public abstract int getItemType();

    /**
     * Type codes returned by getItemType and compared by holders to route items.
     */
    public static class ITEMTYPE {
        public static final int SINGLEITEM_TYPE           = 10;
        public static final int MULTIPLE_TYPE             = 20;
        public static final int PACKAGE_TYPE              = 30;
        public static final int SELFSELECTION_TYPE        = 40;
        public static final int FASTFOOD_TYPE             = 50;
        public static final int CLEARANCESALE_TYPE        = 1000;
    }

    public CommodityListViewModel getlistviewmodel() {
        return CommodityListViewModel.buildCommodityListViewModel(this);
    }

    /**
     * Flattens the mark lists of every group into one list and skips groups with empty lists. When
     * there are no groups it returns Collections.emptyList(), which is immutable, so callers must
     * not add to the result.
     */
    public List<BaseCommodityMarkVO> tag() {
        if (CollectionUtil.isEmpty(marks)) {
            return Collections.emptyList();
        }

        List<BaseCommodityMarkVO> marksVO = new LinkedList<>();

        for (BaseCommodityMarkListVo markListVo : marks) {
            if (CollectionUtil.isEmpty(markListVo.markList)) {
                continue;
            }

            marksVO.addAll(markListVo.markList);
        }

        return marksVO;
    }

    public CharSequence title() {
        if (TextUtils.isEmpty(title)) {
            return "";
        }

        StringBuffer priceBuffer = new StringBuffer(title);
        SpannableString price = new SpannableString(priceBuffer.toString());
        ForegroundColorSpan normalForegroundColorSpan = new ForegroundColorSpan(ResourceUtil.getColor(R.color.black_text_color));
        ForegroundColorSpan foregroundColorSpan = normalForegroundColorSpan;
        // Status 20, when only one price is meaningful, switches the text to the mall_discount
        // colour; subtitle and getPriceInFront use the same rule.
        if (status == 20 && existActualPriceOnly()) {
            foregroundColorSpan = new ForegroundColorSpan(ResourceUtil.getColor(R.color.mall_discount));
        }
        price.setSpan(foregroundColorSpan, 0, priceBuffer.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        price.setSpan(new AbsoluteSizeSpan(14, true), 0, priceBuffer.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return price;
    }

    /**
     * Same as title but uses the normal_black_text_color colour and an 11sp size instead of 14sp.
     */
    public CharSequence subtitle() {
        if (TextUtils.isEmpty(subTitle)) {
            return "";
        }

        StringBuffer priceBuffer = new StringBuffer(subTitle);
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

    public CharSequence getPriceInFront() {
        StringBuffer priceInFrontBuffer = new StringBuffer();
        String price = this.actualPrice;
        ForegroundColorSpan foregroundColorSpan = null;
        // Shows the actual price only when it is non-empty, not "0" and differs from the original
        // price; otherwise it falls back to the original price.
        if (!TextUtils.isEmpty(this.actualPrice) && !this.actualPrice.equals("0") && !originalPrice.equals(this.actualPrice)) {
            foregroundColorSpan = new ForegroundColorSpan(ResourceUtil.getColor(R.color.actual_price_text_color));
            price = this.actualPrice;
        } else {
            foregroundColorSpan = new ForegroundColorSpan(ResourceUtil.getColor(R.color.black_text_color));
            price = originalPrice;
        }
        if (status == 20 && existActualPriceOnly()) {
            foregroundColorSpan = new ForegroundColorSpan(ResourceUtil.getColor(R.color.mall_discount));
        }

        priceInFrontBuffer.append(price);
        priceInFrontBuffer.append("元");
        // The "起" marker is added when priceInequality is set, meaning the lowest and highest
        // prices differ.
        if (priceInequality) {
            priceInFrontBuffer.append("起");
        }

        SpannableString priceInFront = new SpannableString(priceInFrontBuffer.toString());

        priceInFront.setSpan(foregroundColorSpan, 0, priceInFrontBuffer.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        priceInFront.setSpan(new AbsoluteSizeSpan(16, true), 0, priceInFrontBuffer.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        // This span starts after the price digits, so it covers only the "元" and "起" suffix. For
        // example, an actual price of "9.9" against an original of "12" gives "9.9元", with "9.9"
        // at 16sp and "元" at 11sp.
        priceInFront.setSpan(new AbsoluteSizeSpan(11, true), price.length(), priceInFrontBuffer.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        return priceInFront;
    }

    /**
     * Returns the original price as a struck-through reference, for example "12元" with only "12"
     * struck through. It is empty whenever existActualPriceOnly holds.
     */
    public CharSequence getPriceAtBack() {
        if (existActualPriceOnly()) {
            return "";
        }

        StringBuffer priceBuffer = new StringBuffer(originalPrice);
        priceBuffer.append("元");
        SpannableString price = new SpannableString(priceBuffer.toString());

        price.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(R.color.mall_discount)), 0, priceBuffer.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        price.setSpan(new AbsoluteSizeSpan(11, true), 0, priceBuffer.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        price.setSpan(new StrikethroughSpan(), 0, originalPrice.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return price;
    }

    /**
     * True when either price is empty or "0", or when the two strings are equal. The comparison is
     * by text, so "12" and "12.0" count as different prices.
     */
    public boolean existActualPriceOnly() {
        return TextUtils.isEmpty(originalPrice) || !existActualPrice() || originalPrice.equals(actualPrice) || originalPrice.equals("0");
    }

    private boolean existActualPrice() {
        return !TextUtils.isEmpty(actualPrice) && !actualPrice.equals("0");
    }
}

/*
 * Home-page block that lists entries in a horizontal RecyclerView, one per secondary media
 * resource, each with a title, a link and an optional styled subtitle. onCreate wires the adapter,
 * layout manager, divider and a click listener over the items list. onMessage reads secondaryMedia
 * and specialResources, rebuilds items through buildScoreModels and refreshes the adapter.
 * buildSubTitle colours a description template, and for the first_point resource it hands off to
 * buildFirstPointText. Empty data, or any exception while rebuilding, hides the block.
 */
package com.renlevik.mobile.kingkong.biz.view.block;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.renlaria.jupiter.statistics.ElementEventType;
import com.renlaria.jupiter.statistics.EventParams;
import com.renlaria.jupiter.statistics.GAHelper;
import com.renlaria.jupiter.toolbox.CollectionUtil;
import com.renlaria.jupiter.toolbox.c.Logger;
import com.renlevik.mobile.kingkong.R;
import com.renlevik.mobile.kingkong.base.block.BaseBlock;
import com.renlevik.mobile.kingkong.base.block.BlockMessage;
import com.renlevik.mobile.kingkong.base.misc.baseadapter.MultiItemTypeAdapter;
import com.renlevik.mobile.kingkong.biz.datasource.HomePageDataSource;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.CouponItemScoreModel;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.MediaModelVO;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.MediaResourceDetailsVO;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.SpecialResourceVo;
import com.renlevik.mobile.kingkong.biz.shop.LocationShopSource;
import com.renlevik.mobile.kingkong.biz.util.ResourceUtil;
import com.renlevik.mobile.kingkong.biz.view.adapter.CouponItemAdapter;
import com.renlevik.mobile.kingkong.biz.view.widget.BaseLinearLayoutManager;
import com.renlevik.mobile.kingkong.biz.view.widget.divider.CouponDividerDecoration;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class CouponItemBlock extends BaseBlock {

    /**
     * List passed to the adapter at creation; it is refilled in place rather than reassigned, and
     * the click listener indexes into it by position.
     */
    protected List<CouponItemScoreModel> items = new LinkedList<>();
    protected CouponItemAdapter adapter;
    protected RecyclerView recyclerView;
    protected ArrayList<SpecialResourceVo> specialResources;

    @Override
    protected int getLayoutRes() {
        return R.layout.block_coupon_item;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        registerType(1000);

        recyclerView = (RecyclerView) view.findViewById(R.id.re);
        adapter = new CouponItemAdapter(
                context,
                R.layout.layout_coupon_item,
                items
        );
        recyclerView.setAdapter(adapter);

        BaseLinearLayoutManager lm = new BaseLinearLayoutManager(context, BaseLinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(lm);

        // Item animations are off, so the full refresh in onMessage redraws rows without change
        // animations.
        recyclerView.setItemAnimator(null);
        recyclerView.addItemDecoration(new CouponDividerDecoration(context, BaseLinearLayoutManager.HORIZONTAL));

        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Positions outside items are ignored, for example -1 or a position left over
                // after the list shrank.
                if (position < 0 || position >= items.size()) {
                    return;
                }
                CouponItemScoreModel model = items.get(position);
                // The shop id is sent as "-1" when LocationShopSource is empty; otherwise
                // getShopId() is turned into a string.
                GAHelper.trackEvent("mainpage_block_coupon_item", new EventParams().
                                put("resourceId", model.gaResourceId).
                                put("url", model.url).
                                put("shopid", LocationShopSource.getInstance().isEmpty() ? "-1" : LocationShopSource.getInstance().getShopId() + ""),
                        ElementEventType.CLICK);
                navigate(model.url);

            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });

    }

    @Override
    protected void onMessage(BlockMessage message) {
        // Any exception thrown while reading or building hides the block and logs only the
        // exception message instead of propagating.
        try {
            MediaModelVO media = getHomePageDataSource().secondaryMedia;
            specialResources = getHomePageDataSource().specialResources;

            // A null media model or an empty detail list hides the block and leaves the previous
            // items in the list.
            if (media == null || CollectionUtil.isEmpty(media.mediaResourceDetails)) {
                hide();
            } else {
                items.clear();
                items.addAll(buildScoreModels(media.mediaResourceDetails, specialResources));
                adapter.notifyDataSetChanged();
                show();
            }
        } catch (Exception e) {
            hide();
            Logger.error("CouponAndItemBlock", e.getMessage());
        }
    }

    /**
     * Builds one model per detail, in order, copying the title, jump URL and resource id. A
     * special resource whose enName equals the detail's resourceEnName supplies the subtitle. The
     * inner loop does not stop at a match, so with duplicate names the last match wins, and a
     * detail with no match keeps the default subTitle.
     */
    protected List<CouponItemScoreModel> buildScoreModels(ArrayList<MediaResourceDetailsVO> details, ArrayList<SpecialResourceVo> specialResources) {
        LinkedList<CouponItemScoreModel> list = new LinkedList<>();
        for (MediaResourceDetailsVO detail : details) {
            CouponItemScoreModel model = new CouponItemScoreModel();
            model.title = detail.mediaResourceBase.resourceTitle;
            model.url = detail.mediaResourceBase.resourceJumpUrl;
            model.gaResourceId = detail.mediaResourceBase.resourceId;
            for (SpecialResourceVo res : specialResources) {
                if (detail.mediaResourceBase.resourceEnName.equals(res.enName)) {
                    model.subTitle = buildSubTitle(res);
                }
            }
            list.add(model);
        }
        return list;
    }

    /**
     * Checks in order. An empty desc gives an empty string. An empty value, or a desc without '#',
     * gives the whole desc in normal black. enName first_point uses buildFirstPointText. Otherwise
     * the first '#' is replaced by value and only that value takes the price colour. Example: desc
     * 'Save # now' with value '5' gives 'Save 5 now': 0 to 5 black, 5 to 6 price colour, 6 to 10
     * black.
     */
    protected CharSequence buildSubTitle(SpecialResourceVo res) {
        if (TextUtils.isEmpty(res.desc)) {
            return "";
        } else if (TextUtils.isEmpty(res.value) || res.desc.indexOf("#") == -1) {
            Spannable spanText = new SpannableString(res.desc);
            spanText.setSpan(
                    new ForegroundColorSpan(ResourceUtil.getColor(R.color.normal_black_text_color)),
                    0,
                    spanText.length(),
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE
            );
            return spanText;
        } else if (res.enName.equals("first_point")) {
            return buildFirstPointText(res.value);
        } else {
            // The index of '#' before the replacement is also where the inserted value starts in
            // the result.
            int start = res.desc.indexOf("#");
            // replaceFirst reads value as a regex replacement string, so a '$' or a backslash in
            // value is treated as replacement syntax, not copied literally.
            CharSequence text = res.desc.replaceFirst("#", res.value);
            Spannable spanText = new SpannableString(text);
            spanText.setSpan(
                    new ForegroundColorSpan(ResourceUtil.getColor(R.color.normal_black_text_color)),
                    0,
                    start,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE
            );
            spanText.setSpan(
                    new ForegroundColorSpan(ResourceUtil.getColor(R.color.actual_price_text_color)),
                    start,
                    start + res.value.length(),
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE
            );
            spanText.setSpan(
                    new ForegroundColorSpan(ResourceUtil.getColor(R.color.normal_black_text_color)),
                    start + res.value.length(),
                    text.length(),
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE
            );

            return spanText;
        }
    }


    /**
     * "数量 = 价格元" 样式
     *
     * @param value 1#9.9（价格）
     */

    private CharSequence buildFirstPointText(String value) {
        String price;
        String item;
        // Example: '1#9.9' gives pos 1, item '1', price '9.9元' and the text '1 = 9.9元'. The whole
        // text is 12dp, and the last four characters (the price and its suffix) take the price
        // colour. Only the first '#' splits, so '1#2#3' has the price '2#3元'.
        int pos = value.indexOf("#");
        // A value with no '#' gives an empty subtitle.
        if (TextUtils.isEmpty(value) || pos == -1) {
            return "";
        } else {
            item = value.substring(0, pos);
            price = value.substring(pos + 1, value.length()) + "元";
            final String itemEqualsPrice = item + " = " + price;
            Spannable spanText = new SpannableString(itemEqualsPrice);
            spanText.setSpan(
                    new AbsoluteSizeSpan(12, true),
                    0,
                    spanText.length(),
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE
            );
            spanText.setSpan(
                    new ForegroundColorSpan(ResourceUtil.getColor(R.color.actual_price_text_color)),
                    spanText.length() - price.length(),
                    spanText.length(),
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE
            );

            return spanText;
        }
    }

    /**
     * The block must be attached to a HomePageDataSource for this cast to succeed.
     */
    private HomePageDataSource getHomePageDataSource() {
        return (HomePageDataSource) getDataSource();
    }
}

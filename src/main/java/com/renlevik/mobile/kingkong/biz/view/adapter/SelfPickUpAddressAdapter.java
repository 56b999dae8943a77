/*
 * Renders each ShopDetailVO of a pickup-store list into one row through CommonAdapter's convert
 * hook, which is called per position with a recycled ViewHolder. Each visibility, text and colour
 * the row uses is set on both branches of its check, so nothing from an earlier row survives
 * reuse. Status 10 is the only value that gets the normal text colour and a visible distance.
 */
package com.renlevik.mobile.kingkong.biz.view.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.renlaria.jupiter.toolbox.CollectionUtil;
import com.renlevik.mobile.kingkong.R;
import com.renlevik.mobile.kingkong.base.misc.baseadapter.CommonAdapter;
import com.renlevik.mobile.kingkong.base.misc.baseadapter.ViewHolder;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.ShopDetailVO;
import com.renlevik.mobile.kingkong.biz.util.ResourceUtil;

import java.util.List;

/**
 * 自提点地址选择页的适配器
 */

public class SelfPickUpAddressAdapter extends CommonAdapter<ShopDetailVO> {
    public SelfPickUpAddressAdapter(Context context, int layoutId, List<ShopDetailVO> data) {
        super(context, layoutId, data);
    }

    @Override
    protected void convert(ViewHolder holder, ShopDetailVO shopDetailVO, int position) {
        // Both flags are plain booleans on the item, so each bind shows or hides the selection
        // mark and the text_offline view from the item alone.
        if (shopDetailVO.beSelected)
            holder.getView(R.id.image_selfpick_selected).setVisibility(View.VISIBLE);
        else
            holder.getView(R.id.image_selfpick_selected).setVisibility(View.GONE);
        if (shopDetailVO.isNeedDividerLine)
            holder.getView(R.id.text_offline).setVisibility(View.VISIBLE);
        else
            holder.getView(R.id.text_offline).setVisibility(View.GONE);
        // Only the first tag is shown, and an empty tag list hides the badge before get(0) is ever
        // reached.
        if (CollectionUtil.isEmpty(shopDetailVO.shopTags)) {
            holder.getView(R.id.text_badge).setVisibility(View.GONE);
        } else {
            holder.getView(R.id.text_badge).setVisibility(View.VISIBLE);
            holder.setText(R.id.text_badge, shopDetailVO.shopTags.get(0));
            View badge = holder.getView(R.id.text_badge);
            // Any status other than 10 gets the offline tag background; status 10 goes back to the
            // layout's, which is none, so a recycled row loses the offline one.
            if (shopDetailVO.selfPickUpStatus != 10)
                badge.setBackground(ResourceUtil.getDrawable(R.drawable.tag_offline_bg));
            else
                badge.setBackground(null);
        }

        TextView textView = (TextView) holder.getView(R.id.text_store_name);
        TextView textView_address = (TextView) holder.getView(R.id.text_store_address);
        // Fake bold is set on the paint at every bind and never cleared, so the store name is bold
        // in all rows.
        textView.getPaint().setFakeBoldText(true);
        textView.setText(shopDetailVO.storeName);
        textView_address.setText(shopDetailVO.storeAddress);
        holder.setText(R.id.text_distance, shopDetailVO.distanceDesc);
        // Status 10 shows the name and address in black with the distance visible; any other
        // value, for example 0, switches both texts to the mall_discount colour and hides the
        // distance.
        if (shopDetailVO.selfPickUpStatus == 10) {
            textView.setTextColor(ResourceUtil.getColor(R.color.black_text_color));
            textView_address.setTextColor(ResourceUtil.getColor(R.color.black_text_color));
            holder.getView(R.id.text_distance).setVisibility(View.VISIBLE);
        } else {
            textView.setTextColor(ResourceUtil.getColor(R.color.mall_discount));
            textView_address.setTextColor(ResourceUtil.getColor(R.color.mall_discount));
            holder.getView(R.id.text_distance).setVisibility(View.GONE);
        }


    }
}

/*
 * Binds recommended commodities into RecyclerView rows with a name, image, prices, an
 * OvalAmountButton and an optional badge. Only the add action is handled. It stores the tapped
 * position in clickedPosition and passes the item, with a GaCommodityModel built partly from the
 * public title and activityId fields, to the CommodityAdapterListener. Decrements are ignored.
 */
package com.renlevik.mobile.kingkong.biz.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.renlaria.jupiter.toolbox.CollectionUtil;
import com.renlaria.jupiter.toolbox.DensityUtil;
import com.renlevik.mobile.kingkong.R;
import com.renlevik.mobile.kingkong.base.misc.baseadapter.CommonAdapter;
import com.renlevik.mobile.kingkong.base.misc.baseadapter.ViewHolder;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.commodityviewmodel.CommodityListViewModel;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.GaCommodityModel;
import com.renlevik.mobile.kingkong.biz.view.adapter.click.CommodityAdapterListener;
import com.renlevik.mobile.kingkong.biz.view.widget.OvalAmountButton;
import com.renlevik.mobile.kingkong.biz.view.widget.listener.IOnAddDelListener;

import java.util.List;

public class RecommendAdapter extends CommonAdapter<CommodityListViewModel> {

    private CommodityAdapterListener listener;
    /**
     * Written on each add before the listener is called, so code run from the listener can read
     * which row was tapped.
     */
    public int clickedPosition;
    /**
     * Copied into the tracking model when a tap happens, so they need to be set before the user
     * taps a row.
     */
    public String title, activityId;

    public RecommendAdapter(Context context, int layoutId, List<CommodityListViewModel> datas) {
        super(context, layoutId, datas);
    }

    @Override
    protected void convert(ViewHolder holder, final CommodityListViewModel t, final int position) {
        holder.setText(R.id.name_tv, t.title);
        holder.setImageUrl(R.id.commodity_img, t.imageUrl, R.mipmap.ic_def_commdity_bg);
        holder.setText(R.id.text_front_price, t.priceInFront);
        holder.setText(R.id.text_back_price, t.priceAtBack);
        final OvalAmountButton ivAmount = (OvalAmountButton) holder.getView(R.id.amount_btn);
        ivAmount.setCount(t.count);
        ivAmount.setOnAddDelListener(new IOnAddDelListener() {
            @Override
            public void onAddSuccess() {
                if (listener != null) {
                    // Stored only when a listener is set, so without one clickedPosition keeps its
                    // previous value.
                    clickedPosition = position;
                    GaCommodityModel gaCommodityModel = new GaCommodityModel();
                    gaCommodityModel.elementId = "skuinfo_setdetail_plus";
                    gaCommodityModel.module = "time";
                    gaCommodityModel.title =title;
                    gaCommodityModel.activityId =activityId;
                    gaCommodityModel.eventSource = "list_plus";
                    gaCommodityModel.eventId = "view_sku_info";
                    gaCommodityModel.spuId = t.id + "";
                    gaCommodityModel.position = position;
                    gaCommodityModel.merchId =  t.merchId +"";
                    listener.onItemClick(t.item, 1, ivAmount, gaCommodityModel );
                }
            }

            @Override
            public void onDelSuccess() {
            }
        });
        TextView tvBadge = (TextView) holder.getView(R.id.text_badge);
        // Only the first mark's tag text becomes the badge; with a null or empty marks list the
        // badge is hidden.
        if (!CollectionUtil.isEmpty(t.marks)) {
            tvBadge.setVisibility(View.VISIBLE);
            tvBadge.setText(t.marks.get(0).getTagText());
            tvBadge.setTextSize(10);
        } else {
            tvBadge.setVisibility(View.GONE);
        }
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
        // Only the row at position 0 gets a 10dp left margin. Every other row is reset to 0,
        // because a reused holder may have been the first row before.
        layoutParams.setMargins(position == 0 ? DensityUtil.dp2px(context, 10) : 0, 0, 0, 0);
        holder.itemView.setLayoutParams(layoutParams);
    }

    public void setListener(CommodityAdapterListener listener) {
        this.listener = listener;
    }

}

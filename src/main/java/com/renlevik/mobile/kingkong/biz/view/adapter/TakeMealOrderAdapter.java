/*
 * Binds queued meal orders into rows of a RecyclerView and sizes each row from the screen size and
 * the item count. convert fills text, image and status, then updateItemLayout sets the row's width
 * and margins. It publishes the resulting width in itemWidth, which each bind overwrites.
 */
package com.renlevik.mobile.kingkong.biz.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.renlaria.jupiter.toolbox.DeviceUtil;
import com.renlaria.jupiter.toolbox.DensityUtil;
import com.renlaria.jupiter.toolbox.ResourceUtil;
import com.renlevik.mobile.kingkong.R;
import com.renlevik.mobile.kingkong.base.misc.baseadapter.CommonAdapter;
import com.renlevik.mobile.kingkong.base.misc.baseadapter.ViewHolder;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.OrderQueueModel;

import java.util.List;

public class TakeMealOrderAdapter extends CommonAdapter<OrderQueueModel> {
    private int edgeMargin;
    public int itemWidth = 0;

    public TakeMealOrderAdapter(Context context, int layoutId, List<OrderQueueModel> data) {
        super(context, layoutId, data);
        edgeMargin = DensityUtil.dpToPx(context, 10);
    }

    @Override
    public void convert(ViewHolder holder, OrderQueueModel model, int position) {
        holder.setText(R.id.name_tv, model.getTitle());
        holder.setText(R.id.port_tv, model.equipmentName);
        // Only the first order item's thumbnail is shown, so orderItems must hold at least one
        // item or get(0) throws.
        holder.setImageUrl(R.id.img, model.orderItems.get(0).skuThumb);
        holder.setText(R.id.queue_no_tv, model.queueNo);

        TextView statusView = holder.getView(R.id.status_tv);
        if (model.queueStateCode == 30) {
            statusView.setTextColor(ResourceUtil.getColor(R.color.take_meal_order_get_meal_text_color));
        } else {
            statusView.setTextColor(ResourceUtil.getColor(R.color.normal_black_text_color));
        }

        // A waitPeople of 0 shows the queue state text; any other count, such as 3, shows it as
        // the number of people ahead.
        if (model.waitPeople == 0) {
            statusView.setText(model.queueStateDesc);
        } else {
            statusView.setText("前面" + model.waitPeople + "人");
        }

        updateItemLayout(holder, position);
    }

    private void updateItemLayout(ViewHolder holder, int position) {
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.getConvertView().getLayoutParams();
        if (getItemCount() > 1) {
            // With several items each row takes 84% of the first screen dimension, so 1080 px
            // gives 907 px. Only the first and last rows get the 10dp edge margin, on their outer
            // side.
            params.width = (int) ((DeviceUtil.getScreenSize(context).getFirst()) * 0.84);
            if (position == 0) {
                params.setMargins(edgeMargin, 0, 0, 0);
            } else if (position == getItemCount() - 1) {
                params.setMargins(0, 0, edgeMargin, 0);
            } else {
                params.setMargins(0, 0, 0, 0);
            }
        } else {
            // A single row fills the screen less a 10dp margin on each side, e.g. 1080 − 2×30 =
            // 1020 px at 3 px per dp.
            params.width = DeviceUtil.getScreenSize(context).getFirst() - 2 * edgeMargin;
            params.setMargins(edgeMargin, 0, edgeMargin, 0);
        }

        holder.getConvertView().setLayoutParams(params);
        itemWidth = holder.getConvertView().getLayoutParams().width;
    }
}

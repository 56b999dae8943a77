/*
 * RecyclerView adapter for quick-pick SKUs: each row shows a name, a single-purchase price line, a
 * thumbnail and a check icon. Required items always show the required icon at full opacity.
 * Optional items show a selected or unselected icon, and when keepUnselectedVisible is off their
 * unselected thumbnails are dimmed. Row taps pass the thumbnail view and the SkuWrapper to the
 * listener. Selection state is not changed here, so callers update the wrappers and rebind.
 */
package com.renlevik.mobile.kingkong.biz.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlevik.mobile.kingkong.R;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.itemwrap.SkuWrapper;
import com.renlevik.mobile.kingkong.biz.view.widget.ZoomImageView;

import java.util.List;

/**
 * 功能描述：快捷选购列表
 *
 */

public class FastFoodAdapter extends RecyclerView.Adapter<FastFoodAdapter.FastFoodViewHolder> {
    /**
     * Used as given rather than copied; binds and getItemCount read it directly, so outside
     * changes need a notify call.
     */
    private List<SkuWrapper> skuList;
    /**
     * Defaults to true, meaning no dimming; a change shows only after rows are rebound.
     */
    private boolean keepUnselectedVisible = true;
    private Context context;
    private OnItemClickListener listener;

    public FastFoodAdapter(Context context, List<SkuWrapper> list) {
        this.context = context;
        this.skuList = list;
    }

    public void setKeepUnselectedVisible(boolean keepUnselectedVisible) {
        this.keepUnselectedVisible = keepUnselectedVisible;
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public FastFoodViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_fast_food, parent, false);
        return new FastFoodViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final FastFoodViewHolder holder, int position) {
        final SkuWrapper wrapper = skuList.get(position);
        holder.nameView.setText(wrapper.skuModel.skuName);
        holder.descView.setText("单买" + wrapper.skuModel.skuOriginalPrice + "元");
        holder.imageView.setBackgroundUrl(wrapper.skuModel.skuThumb);
        if (wrapper.isNeeded) {
            holder.checkView.setImageResource(R.mipmap.ic_check_must);
            holder.imageView.setAlpha(1f);
        } else {
            if (wrapper.selected) {
                holder.checkView.setImageResource(R.mipmap.ic_cart_select);
            } else {
                holder.checkView.setImageResource(R.mipmap.ic_cart_disselect);
            }
            // Every path sets alpha, since holders are reused. Example: selected false with
            // keepUnselectedVisible false gives 0.3; every other optional case gives 1.
            if (keepUnselectedVisible) {
                holder.imageView.setAlpha(1f);
            } else {
                if (wrapper.selected) {
                    holder.imageView.setAlpha(1f);
                } else {
                    holder.imageView.setAlpha(0.3f);
                }
            }
        }

        // The listener is read at tap time; the wrapper passed on is the one bound at this
        // position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClickListener(holder.imageView, wrapper);
                }

            }
        });
    }

    @Override
    public int getItemCount() {
        return skuList.size();
    }

    /**
     * Each position becomes its own view type, so RecyclerView reuses a holder only for the same
     * position. onCreateViewHolder ignores the type and always inflates the same layout.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public class FastFoodViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public TextView descView;
        public ImageView checkView;
        public ZoomImageView imageView;


        public FastFoodViewHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.name_tv);
            descView = (TextView) view.findViewById(R.id.desc_tv);
            checkView = (ImageView) view.findViewById(R.id.check_img);
            imageView = (ZoomImageView) view.findViewById(R.id.commodity_img);
        }

    }

    /**
     * 功能描述：点击选择监听
     *
     */
    public interface OnItemClickListener {
        public void onItemClickListener(ZoomImageView imageView, SkuWrapper item);
    }
}

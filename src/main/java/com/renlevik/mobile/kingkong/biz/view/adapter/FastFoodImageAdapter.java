/*
 * Shows image strings in a list capped at four visible entries, with the newest added at the
 * front.
 */
package com.renlevik.mobile.kingkong.biz.view.adapter;

import android.content.Context;

import com.renlevik.mobile.kingkong.R;
import com.renlevik.mobile.kingkong.base.misc.baseadapter.CommonAdapter;
import com.renlevik.mobile.kingkong.base.misc.baseadapter.ViewHolder;

import java.util.List;

/**
 * Store 图片列表adapter
 *
 */
public class FastFoodImageAdapter extends CommonAdapter<String> {

    public FastFoodImageAdapter(Context context, int layoutId, List<String> datas) {
        super(context, layoutId, datas);
    }

    @Override
    protected void convert(ViewHolder holder, String image, int position) {
        holder.setImageUrl(R.id.commodity_img, image, R.mipmap.ic_def_commdity_bg);
    }

    /**
     * Inserts at index 0. Once there are 5 or more entries, the last visible one is pushed out and
     * the count stays 4. A single insert notice would then not match, so the whole list is
     * refreshed.
     */
    public void addImage(String path) {
        data.add(0, path);
        if (data.size() <= 4) {
            notifyItemInserted(0);
        } else {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        // Only the first four entries are shown, however many are stored.
        if (data.size() <= 4) {
            return data.size();
        } else {
            return 4;
        }
    }

    /**
     * Removes the first matching entry and ignores unknown ones. If 4 or more remain, a hidden
     * entry slides into view and the count stays 4, so everything is refreshed.
     */
    public void removeImage(String image) {

        if (data.indexOf(image) != -1) {
            int position = data.indexOf(image);
            data.remove(image);
            if (data.size() < 4) {
                notifyItemRemoved(position);
            } else {
                notifyDataSetChanged();
            }
        }
    }
}

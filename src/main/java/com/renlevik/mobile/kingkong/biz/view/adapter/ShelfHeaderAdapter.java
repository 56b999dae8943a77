/*
 * Renders each MediaResourceBaseVO as a title tab, styling the one at selectedIndex as selected
 * and reporting clicks to an optional OnTabClickListener. selectedIndex is private and starts at
 * 0, so position 0 is styled as selected unless this class changes it.
 */
package com.renlevik.mobile.kingkong.biz.view.adapter;

import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlaria.jupiter.toolbox.DensityUtil;
import com.renlevik.mobile.kingkong.R;
import com.renlevik.mobile.kingkong.base.misc.baseadapter.CommonAdapter;
import com.renlevik.mobile.kingkong.base.misc.baseadapter.ViewHolder;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.MediaResourceBaseVO;

public class ShelfHeaderAdapter extends CommonAdapter<MediaResourceBaseVO> {
    private ShelfHeaderAdapter.OnTabClickListener tabListener;
    private int selectedIndex;

    @Override
    protected void convert(final ViewHolder holder, final MediaResourceBaseVO data, final int position) {
        TextView text = holder.getView(R.id.title_tv);
        text.setText(data.resourceTitle);
        View bottomTab = holder.getView(R.id.tab_img);

        // The selected tab uses 20sp text, 7dp top padding and a visible indicator. The others use
        // 14sp text, 9dp top padding and a hidden indicator, and both keep the same 4dp bottom
        // padding.
        if (position == selectedIndex) {
            text.setTextColor(context.getResources().getColor(R.color.floor_title_check));
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            text.setPadding(0, DensityUtil.dpToPx(context, 7), 0, DensityUtil.dpToPx(context, 4));
            bottomTab.setVisibility(View.VISIBLE);
        } else {
            text.setTextColor(context.getResources().getColor(R.color.floor_title_normal));
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            text.setPadding(0, DensityUtil.dpToPx(context, 9), 0, DensityUtil.dpToPx(context, 4));
            bottomTab.setVisibility(View.GONE);
        }
        // A new listener is set on each bind and captures this bind's position, so a recycled row
        // reports its current position. Clicks do nothing while tabListener is null.
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tabListener != null) {
                    tabListener.onTabClick(holder.getConvertView(), position);
                }
            }
        });
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) text.getLayoutParams();
        int space = DensityUtil.dpToPx(context, 4);
        int marginLeft = DensityUtil.dpToPx(context, 20);
        // Every tab gets a 20dp left margin; only the last one also gets a 20dp right margin.
        if (position == getItemCount() - 1) {
            params.setMargins(marginLeft, 0, DensityUtil.dpToPx(context, 20), space);
            text.setLayoutParams(params);
        } else {
            params.setMargins(marginLeft, 0, 0, space);
            text.setLayoutParams(params);
        }

    }

    protected ShelfHeaderAdapter() {
        super(null, 0, null);
    }

    public interface OnTabClickListener {
        void onTabClick(View view, int position);
    }
}

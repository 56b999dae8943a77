/*
 * Binds category tabs. Each shows the category name and an optional classifyTag label. The
 * selected tab gets a focus indicator, 15sp dark text and a focus background; the others get 13sp
 * text and a normal background. The last tab also shows empty_tv below it.
 */
package com.renlevik.mobile.kingkong.biz.view.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlevik.mobile.kingkong.R;
import com.renlevik.mobile.kingkong.base.misc.baseadapter.CommonAdapter;
import com.renlevik.mobile.kingkong.base.misc.baseadapter.ViewHolder;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.ListCategoryVO;
import com.renlevik.mobile.kingkong.biz.util.ResourceUtil;

import java.util.List;

public class SelfCommodityCategoryAdapter extends CommonAdapter<ListCategoryVO> {

    public SelfCommodityCategoryAdapter(Context context, int layoutId, List<ListCategoryVO> datas) {
        super(context, layoutId, datas);
    }

    @Override
    public void convert(ViewHolder holder, ListCategoryVO t, int position) {
        TextView tvCategoryName = (TextView) holder.getView(R.id.category_tv);
        RelativeLayout rlParent = (RelativeLayout) holder.getView(R.id.parent_rl);
        TextView tvEmpty = (TextView) holder.getView(R.id.empty_tv);
        View viewFocus = holder.getView(R.id.image_tab);
        TextView tv_tage = (TextView) holder.getView(R.id.tage_tv);
        // TextUtils.isEmpty treats null and an empty string alike, so both hide the tag label.
        if (TextUtils.isEmpty(t.classifyTag)) {
            tv_tage.setVisibility(View.GONE);
        } else {
            tv_tage.setVisibility(View.VISIBLE);
            tv_tage.setText(t.classifyTag);
        }
        // Both branches set visibility, size, color and background, so a recycled holder carries
        // nothing over from the category it showed before.
        if (t.isSelected) {
            viewFocus.setVisibility(View.VISIBLE);
            tvCategoryName.setTextColor(ResourceUtil.getColor(R.color.black_text_color));
            tvCategoryName.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
            rlParent.setBackgroundColor(ResourceUtil.getColor(R.color.cotegory_focus_bg));
        } else {
            viewFocus.setVisibility(View.GONE);
            tvCategoryName.setTextSize(TypedValue.COMPLEX_UNIT_SP,13);
            tvCategoryName.setTextColor(ResourceUtil.getColor(R.color.meal_normal_text_color));
            rlParent.setBackgroundColor(ResourceUtil.getColor(R.color.cotegory_normal_bg));
        }
        tvCategoryName.setText(t.categoryName);
        // Compared against getItemCount(), so the footer follows the count the adapter reports.
        if (position == getItemCount() - 1) {
            tvEmpty.setVisibility(View.VISIBLE);
        } else {
            tvEmpty.setVisibility(View.GONE);
        }
    }

}

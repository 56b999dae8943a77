/*
 * Binds the meal-ordering category list. The adapter registers itself as its only delegate, so it
 * accepts every item and uses the layout passed in. Each row shows the category name and an
 * optional tag. A selected category gets larger dark text, a focus background and a visible
 * indicator image.
 */
package com.renlevik.mobile.kingkong.biz.view.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlevik.mobile.kingkong.R;
import com.renlevik.mobile.kingkong.base.misc.baseadapter.CommonAdapter;
import com.renlevik.mobile.kingkong.base.misc.baseadapter.ItemViewDelegate;
import com.renlevik.mobile.kingkong.base.misc.baseadapter.ViewHolder;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.ListCategoryVO;
import com.renlevik.mobile.kingkong.biz.util.ResourceUtil;

import java.util.List;

/**
 * 点餐左侧菜单适配器
 *
 */
public class OrderMealCategoryAdapter extends CommonAdapter<ListCategoryVO> implements
        ItemViewDelegate<ListCategoryVO> {
    public OrderMealCategoryAdapter(Context context, int layoutId, List<ListCategoryVO> beans) {
        super(context, layoutId, beans);
        // Registering itself as the delegate routes every row to convert below.
        addItemViewDelegate(this);
    }

    @Override
    public int getItemViewLayoutId() {
        return layoutId;
    }

    @Override
    public boolean isForViewType(ListCategoryVO item, int position) {
        return true;
    }


    @Override
    public void convert(ViewHolder holder, ListCategoryVO model, int position) {
        final TextView categoryNameTv = (TextView) holder.getView(R.id.category_tv);
        final RelativeLayout parentRl = (RelativeLayout) holder.getView(R.id.parent_rl);
        final ImageView leftView = (ImageView) holder.getView(R.id.image_tab);
        final TextView tagTv = (TextView) holder.getView(R.id.tag_tv);
        // A null or empty classifyTag hides the tag. Both branches run so a recycled row never
        // shows a stale tag.
        if (TextUtils.isEmpty(model.classifyTag)) {
            tagTv.setVisibility(View.GONE);
        } else {
            tagTv.setVisibility(View.VISIBLE);
            tagTv.setText(model.classifyTag);
        }
        //设置选中菜单的背景及文字颜色
        if (model.isSelected) {
            // Selected rows get 15sp dark text, the focus background and the indicator. The else
            // branch resets each of these (13sp, normal colours, indicator gone) so a recycled row
            // drops the highlight.
            categoryNameTv.setTextColor(ResourceUtil.getColor(R.color.black_text_color));
            categoryNameTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            parentRl.setBackgroundColor(ResourceUtil.getColor(R.color.cotegory_focus_bg));
            leftView.setVisibility(View.VISIBLE);
        } else {
            categoryNameTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            leftView.setVisibility(View.GONE);
            categoryNameTv.setTextColor(ResourceUtil.getColor(R.color.meal_normal_text_color));
            parentRl.setBackgroundColor(ResourceUtil.getColor(R.color.cotegory_normal_bg));
        }
        categoryNameTv.setText(model.categoryName);
    }
}

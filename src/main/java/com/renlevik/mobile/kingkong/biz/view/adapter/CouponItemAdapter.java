/*
 * Binds each coupon model's title and subtitle into a row of the layout given to the constructor.
 */
package com.renlevik.mobile.kingkong.biz.view.adapter;

import android.content.Context;

import com.renlevik.mobile.kingkong.R;
import com.renlevik.mobile.kingkong.base.misc.baseadapter.CommonAdapter;
import com.renlevik.mobile.kingkong.base.misc.baseadapter.ViewHolder;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.CouponItemScoreModel;

import java.util.List;

/**
 * 优惠卷列表适配器
 *
 */
public class CouponItemAdapter extends CommonAdapter<CouponItemScoreModel> {
    public CouponItemAdapter(Context context, int layoutId, List<CouponItemScoreModel> beans) {
        super(context, layoutId, beans);
    }

    @Override
    protected void convert(ViewHolder holder, CouponItemScoreModel item, int position) {
        // Both texts are set on every bind, so recycled rows always show the current model and
        // never a stale one.
        holder.setText(R.id.text_title, item.title);
        holder.setText(R.id.text_subtitle, item.subTitle);
    }
}

package com.renlevik.mobile.kingkong.biz.view.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renlaria.jupiter.toolbox.DensityUtil;
import com.renlaria.jupiter.widget.FlowLayout;
import com.renlevik.mobile.kingkong.R;
import com.renlevik.mobile.kingkong.base.misc.baseadapter.CommonAdapter;
import com.renlevik.mobile.kingkong.base.misc.baseadapter.ItemViewDelegate;
import com.renlevik.mobile.kingkong.base.misc.baseadapter.ViewHolder;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.BaseFeaturesVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Sku Feature Adapter，特性（颜色、尺寸等）的适配器
 *
 */
public class FeatureAdapter extends CommonAdapter<BaseFeaturesVO> implements ItemViewDelegate<BaseFeaturesVO> {

    /**
     * Holds the chosen value for each feature name. A bind keeps a stored value that is still
     * offered, else fills in the feature's first value, and taps overwrite it. Features with the
     * same name share one entry.
     */
    public HashMap<String, String> selectedValues = new HashMap<>();

    /**
     * The adapter registers itself as its only delegate, and isForViewType always returns true, so
     * every row uses layoutId.
     */
    public FeatureAdapter(Context context, int layoutId, ArrayList<BaseFeaturesVO> beans) {
        super(context, layoutId, beans);
        addItemViewDelegate(this);
    }

    @Override
    public int getItemViewLayoutId() {
        return layoutId;
    }

    @Override
    public boolean isForViewType(BaseFeaturesVO item, int position) {
        return true;
    }

    @Override
    public void convert(ViewHolder holder, BaseFeaturesVO model, int position) {

        //设置商品名称
        holder.setText(R.id.name_tv, model.name);

        FlowLayout flagLayout = (FlowLayout) holder.getView(R.id.flow_layout);
        bindValues(model.values, flagLayout, model);
    }

    /**
     * The flow layout's tag holds the value view that is currently highlighted. It is reset here,
     * and the stored value, or else the first value, is selected on every bind. Null values or a
     * null layout leave the old children in place.
     */
    private void bindValues(List<String> values, final FlowLayout layout, final BaseFeaturesVO feature) {

        if (null == values || null == layout) {
            return;
        }
        layout.removeAllViews();
        layout.setTag(null);
        final String stored = selectedValues.get(feature.name);
        final boolean keepStored = stored != null && values.contains(stored);

        int leftAndRightPadding = DensityUtil.dip2px(context, 10);
        int topAndBottomPadding = DensityUtil.dip2px(context, 6);

        for (final String value : values) {
            TextView textView = new TextView(context);
            textView.setText(value);
            textView.setMinWidth(DensityUtil.dip2px(context, 50));
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(context.getResources().getColor(R.color.sku_title_text_color));
            textView.setBackgroundResource(R.drawable.bg_btn_h50_w);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            textView.setPadding(leftAndRightPadding, topAndBottomPadding, leftAndRightPadding, topAndBottomPadding);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectValue((TextView) v, layout);
                    selectedValues.put(feature.name, value);
                }
            });

            ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // The 6dp vertical padding is reused as the right margin between values.
            params.setMargins(0, 0, topAndBottomPadding, 0);

            layout.addView(textView, params);
            // The value stored in selectedValues is preselected if it is still offered; otherwise
            // the feature's first value is preselected and stored.
            if (null == layout.getTag() && (!keepStored || stored.equals(value))) {
                layout.setTag(textView);
                selectValue(textView, layout);
                selectedValues.put(feature.name, value);
            }
        }
        layout.relayoutToAlign();
    }

    /**
     * Resets the previously highlighted view before highlighting the new one. If both are the same
     * view, it ends up highlighted.
     */
    private void selectValue(TextView textView, FlowLayout layout) {
        if (layout.getTag() != null) {
            TextView focusTextView = (TextView) layout.getTag();
            focusTextView.setTextColor(context.getResources().getColor(R.color.sku_title_text_color));
            focusTextView.setBackgroundResource(R.drawable.bg_btn_h50_w);
        }

        textView.setTextColor(context.getResources().getColor(R.color.black));
        textView.setBackgroundResource(R.drawable.bg_btn_h50_y);
        layout.setTag(textView);
    }
}

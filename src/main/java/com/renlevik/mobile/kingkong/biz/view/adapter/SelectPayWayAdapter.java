/*
 * Binds payment channel rows, each showing the channel text, a selected mark when isSelected is
 * true, and a left icon picked by channelCode.
 */
package com.renlevik.mobile.kingkong.biz.view.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.renlevik.mobile.kingkong.R;
import com.renlevik.mobile.kingkong.base.misc.baseadapter.CommonAdapter;
import com.renlevik.mobile.kingkong.base.misc.baseadapter.ViewHolder;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.ChannelModel;
import com.renlevik.mobile.kingkong.biz.util.ResourceUtil;

import java.util.List;

public class SelectPayWayAdapter extends CommonAdapter<ChannelModel> {
    public SelectPayWayAdapter(Context context, int layoutId, List<ChannelModel> datas) {
        super(context, layoutId, datas);
    }

    @Override
    protected void convert(ViewHolder holder, ChannelModel t, int position) {
        TextView payDesc = (TextView) holder.getView(R.id.text_pay_desc);
        payDesc.setText(t.getText());
        // Selection is read from the model only, so changing the choice means updating isSelected
        // on the models and rebinding.
        if (t.isSelected) {
            holder.getView(R.id.image_selected).setVisibility(View.VISIBLE);
        } else {
            holder.getView(R.id.image_selected).setVisibility(View.GONE);
        }
        // Codes 1, 2 and 3 each set their own left drawable. Any other code sets none, leaving the
        // text view's compound drawables unchanged.
        switch (t.channelCode){
            case 1: payDesc.setCompoundDrawablesWithIntrinsicBounds(ResourceUtil.getDrawable(R.mipmap.ic_wechat),null,null,null);
                break;
            case 2: payDesc.setCompoundDrawablesWithIntrinsicBounds(ResourceUtil.getDrawable(R.mipmap.ic_alipay),null,null,null);
                break;
            case 3: payDesc.setCompoundDrawablesWithIntrinsicBounds(ResourceUtil.getDrawable(R.mipmap.ic_app_pay),null,null,null);
                break;
        }

    }
}

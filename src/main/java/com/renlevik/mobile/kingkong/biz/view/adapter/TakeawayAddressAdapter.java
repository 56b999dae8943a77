/*
 * Backs an AdapterView list of takeaway addresses for TakeawayAddressChooseActivity, keeping an
 * AddressViewHolder as each row's tag. getView builds or reuses the row, fills phone, address,
 * label and name from the model, and wires the edit icon back to the activity's openAddressEditor.
 * The constructor stores the given list itself, so later changes to that list show up at the next
 * redraw.
 */
package com.renlevik.mobile.kingkong.biz.view.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlaria.jupiter.statistics.ElementEventType;
import com.renlaria.jupiter.statistics.GAHelper;
import com.renlaria.jupiter.toolbox.CollectionUtil;
import com.renlevik.mobile.kingkong.R;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.TakeawayAddressModel;
import com.renlevik.mobile.kingkong.biz.view.activity.TakeawayAddressChooseActivity;

import java.util.List;

/**
 * 外卖地址选择列表适配器
 */
public class TakeawayAddressAdapter extends BaseAdapter {

    private TakeawayAddressChooseActivity activity;
    private List<TakeawayAddressModel> addresses;

    public TakeawayAddressAdapter(TakeawayAddressChooseActivity activity, List<TakeawayAddressModel> addresses) {
        this.activity = activity;
        this.addresses = addresses;
    }

    @Override
    public int getCount() {
        // An empty list counts as zero rows; getItem has no such check and reads the list
        // directly.
        return CollectionUtil.isEmpty(addresses) ? 0 : addresses.size();
    }

    @Override
    public Object getItem(int i) {
        return addresses.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        AddressViewHolder addressViewHolder = null;
        // A view whose tag is not an AddressViewHolder is not reused, and a fresh row is inflated
        // without a parent.
        if (convertView == null || !(convertView.getTag() instanceof AddressViewHolder)) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_takeaway_address, null);
            addressViewHolder = new AddressViewHolder(convertView);
            convertView.setTag(addressViewHolder);
        } else {
            addressViewHolder = (AddressViewHolder) convertView.getTag();
        }

        // 渲染关键属性
        final TakeawayAddressModel model = addresses.get(position);
        addressViewHolder.phoneText.setText(model.receivePhone);
        // 标签码为40时不显示标签
        if (model.receiveTagCode == 40) {
            addressViewHolder.addressText.setText(model.receiveAddress + model.receiveContext);
            addressViewHolder.labelText.setVisibility(View.GONE);
        } else {
            // 地址有偏移,空出标签空间
            addressViewHolder.addressText.setText("           " + model.receiveAddress + model.receiveContext);
            addressViewHolder.labelText.setVisibility(View.VISIBLE);
            // The label text comes from the model's own conversion of the tag code.
            addressViewHolder.labelText.setText(model.convertAddressToString(model.receiveTagCode));
        }
        // 性别为0时不显示性别
        if (model.sex == 0) {
            addressViewHolder.nameText.setText(model.receiveName);
        } else {
            // A non-zero sex appends the model's gender text in parentheses after the name.
            addressViewHolder.nameText.setText(model.receiveName + "(" + model.convertGenderToString(model.sex) + ")");
        }

        // 地址的编辑按钮
        addressViewHolder.editImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GAHelper.trackEvent("selectaddress_edit", ElementEventType.CLICK);
                // The address is read from the list when the click happens, using the position
                // captured at bind time.
                activity.openAddressEditor(addresses.get(position));
            }
        });
        return convertView;
    }


    /**
     * Caches the five child views found once per inflated row, so rebinding skips findViewById.
     */
    static class AddressViewHolder {

        protected ImageView editImg;
        protected TextView addressText;
        protected TextView nameText;
        protected TextView phoneText;
        protected TextView labelText;

        AddressViewHolder(View view) {
            bindViews(view);
        }

        private void bindViews(View view) {
            editImg = view.findViewById(R.id.edit_img);
            addressText = view.findViewById(R.id.address_text);
            nameText = view.findViewById(R.id.text_name);
            phoneText = view.findViewById(R.id.text_phone);
            labelText = view.findViewById(R.id.label_text);
        }

    }
}

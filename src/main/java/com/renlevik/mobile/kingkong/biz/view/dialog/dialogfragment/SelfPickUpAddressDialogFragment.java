/*
 * Dialog that lists shops for self pickup and lets the user pick one. showDialog copies the shop
 * list passed as its argument into a new ShopListDataSource and calls selectCurrentShop; initViews
 * then builds the list only when that data is present. Tapping an eligible shop marks it selected,
 * refreshes the list, hands it to StoreShopSource and closes the dialog afterwards. The host
 * activity is adjusted when the dialog is created and again on destroy, when the shop data is also
 * cleared.
 */
package com.renlevik.mobile.kingkong.biz.view.dialog.dialogfragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlaria.jupiter.toolbox.CollectionUtil;
import com.renlaria.jupiter.toolbox.DeviceUtil;
import com.renlaria.jupiter.toolbox.Pair;
import com.renlevik.mobile.kingkong.R;
import com.renlevik.mobile.kingkong.base.JupiterBaseActivity;
import com.renlevik.mobile.kingkong.base.misc.baseadapter.MultiItemTypeAdapter;
import com.renlevik.mobile.kingkong.biz.KingKongWebActivity;
import com.renlevik.mobile.kingkong.biz.shop.StoreShopSource;
import com.renlevik.mobile.kingkong.biz.datasource.ShopListDataSource;
import com.renlevik.mobile.kingkong.biz.view.adapter.SelfPickUpAddressAdapter;

import java.util.ArrayList;

public class SelfPickUpAddressDialogFragment extends BaseDialogFragment implements View.OnClickListener, MultiItemTypeAdapter
        .OnItemClickListener {

    public ImageView closeButton;
    public RecyclerView recyclerView;
    public SelfPickUpAddressAdapter addressAdapter;
    public ShopListDataSource addressData;


    @Override
    protected void initViews(View root) {
        // With no shop data no views are bound, not even the close button; with data, touches
        // outside the dialog no longer cancel it.
        if (addressData != null && !CollectionUtil.isEmpty(addressData.shops)) {
            TextView textView = (TextView) root.findViewById(R.id.text_title);
            textView.getPaint().setFakeBoldText(true);
            getDialog().setCanceledOnTouchOutside(false);
            closeButton = (ImageView) root.findViewById(R.id.image_selfpickaddress_close);
            recyclerView = (RecyclerView) root.findViewById(R.id.recycleview_selfpickup_address);
            addressAdapter = new SelfPickUpAddressAdapter(getActivity(), R.layout.item_selfpickupaddress, addressData
                    .shops);
            // Item clicks come back to onItemClick with the adapter position.
            addressAdapter.setOnItemClickListener(this);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView.setAdapter(addressAdapter);
            closeButton.setOnClickListener(this);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Activity activity = getActivity();
        // A JupiterBaseActivity host has its content scaled down and a KingKongWebActivity host
        // calls readTitleStyle; onDestroy makes the matching call for each host type.
        if (activity instanceof JupiterBaseActivity) {
            ((JupiterBaseActivity) activity).scaleDownContent();
        } else if (activity instanceof KingKongWebActivity) {
            ((KingKongWebActivity) activity).readTitleStyle();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_selfpickup_address;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_selfpickaddress_close:
                dismiss();
                break;
        }
    }

    @Override
    public int getDialogHeight() {
        Pair<Integer, Integer> screenSize = DeviceUtil.getScreenSize(getContext());
        // Uses the screen height minus 188/1332 of it, with integer division: 1332 pixels give
        // 1144, and 1920 give 1920 - 270 = 1650.
        return screenSize.getSecond() - screenSize.getSecond() * 188 / 1332;
    }


    @Override
    public float getDimAmount() {
        return 0.7f;
    }

    @Override
    public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
        // only shops with status 10 can be selected
        if (position >= 0 && position < addressData.shops.size()
                && addressData.shops.get(position).selfPickUpStatus == 10) {
            addressData.selectShopIndex(position);
            addressAdapter.notifyDataSetChanged();
            StoreShopSource.getInstance().updateShop(addressData.shops.get(position));
            // The dismiss is posted so it runs after this click callback returns.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            });
        }
    }

    @Override
    public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
        return false;
    }

    @Override
    public String getTagName() {
        return "SelfPickUpAddressDialogFragment";
    }

    @Override
    public void showDialog(FragmentManager fragmentManager, Object object) {
        // show only commits a transaction, so the views are created later and initViews sees the
        // addressData set below.
        super.showDialog(fragmentManager, object);
        // Only a non-empty ArrayList is taken; anything else leaves addressData as it was, and
        // initViews then skips binding if it is null.
        if (object != null && object instanceof ArrayList && !CollectionUtil.isEmpty((ArrayList) object)) {
            addressData = new ShopListDataSource();
            addressData.shops.addAll((ArrayList) object);
            addressData.selectCurrentShop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // addressData is null when showDialog got no usable list.
        if (addressData != null) {
            addressData.clear();
        }
        Activity activity = getActivity();
        if (activity instanceof JupiterBaseActivity) {
            ((JupiterBaseActivity) activity).scaleUpContent();
        } else if (activity instanceof KingKongWebActivity) {
            ((KingKongWebActivity) activity).applyStatusBarColor();
        }
    }
}

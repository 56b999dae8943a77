/*
 * Lists self-pickup stores near the last known location so the user can pick one. initPage reads
 * the entry type from the launching intent, builds the list on the presenter's shopDetails and
 * then starts the load. Load success only refreshes the adapter, and failure shows an error view
 * that retries. Tapping a store whose selfPickUpStatus is 10 may publish it to the StoreShopSource
 * singleton, depending on the entry type, and then closes the page with a slide-down transition.
 */
package com.renlevik.mobile.kingkong.biz.view.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.renlaria.jupiter.location.LocationManager;
import com.renlaria.jupiter.location.model.JupiterLocation;
import com.renlaria.jupiter.mapi.entity.ErrorMsg;
import com.renlevik.mobile.kingkong.R;
import com.renlevik.mobile.kingkong.base.JupiterBaseActivity;
import com.renlevik.mobile.kingkong.base.a.DataLoadAdapter;
import com.renlevik.mobile.kingkong.base.a.DataSource;
import com.renlevik.mobile.kingkong.base.misc.baseadapter.MultiItemTypeAdapter;
import com.renlevik.mobile.kingkong.biz.shop.StoreShopSource;
import com.renlevik.mobile.kingkong.biz.datasource.SelfPickUpDataSource;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.SelfPickUpAddressModel;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.ShopDetailVO;
import com.renlevik.mobile.kingkong.biz.view.adapter.SelfPickUpAddressAdapter;
import com.renlevik.mobile.kingkong.biz.view.widget.divider.MydividerDecoration;

public class SelectShopAddressActivity extends JupiterBaseActivity {

    private static String TAG = "SelectShopAddressActivity";

    private RecyclerView addressList = null;
    private SelfPickUpAddressAdapter addressAdapter = null;

    // 入口类型，可由 xbl 链接的 type 参数覆盖
    private int entryType = 10;
    @Override
    protected DataSource createPresenter() {
        return newDataSource();
    }

    @Override
    protected void initPage() {
        super.initPage();
        getTitleBar().setTitle("选择自提门店");
        // The entry type is read before the list is built, so the click handler sees its final
        // value.
        readEntryType();
        initRecyclerView();
        loadAddresses();
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        // The standard back icon is replaced with a close icon, which fits the slide-down exit in
        // finish.
        backButton.setImageResource(R.mipmap.ic_titlebar_close);
    }

    private void initRecyclerView() {
        addressList = findViewById(R.id.rv_address);
        addressList.setLayoutManager(new LinearLayoutManager(this));
        MydividerDecoration dividerDecoration = new MydividerDecoration(this, LinearLayoutManager.VERTICAL);
        addressList.addItemDecoration(dividerDecoration);
        // The adapter is built on the presenter's shopDetails, and the success path later calls
        // only notifyDataSetChanged, so no new list is ever passed to the adapter.
        addressAdapter = new SelfPickUpAddressAdapter(this, R.layout.item_selfpickupaddress,((SelfPickUpDataSource)presenter).shopDetails);
        addressAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // 点击选中的工作
                ShopDetailVO shopDetailModel = ((SelfPickUpDataSource)presenter).shopDetails.get(position);
                // The marker is set on the tapped item before its status is checked, so it is
                // applied even when the store cannot be chosen.
                shopDetailModel.sourceType = "ShopDetailVO_select";
                // Only status 10 is selectable. Tapping any other store does nothing and keeps the
                // page open.
                if (shopDetailModel.selfPickUpStatus == 10) {
                    // Entry types 40 and 50 only update the shared shop. Type 30 also opens the
                    // store shopping page with type 1. The default 10 and any other type update
                    // nothing but still close the page.
                    if (entryType == 40) {
                        StoreShopSource.getInstance().updateShop(shopDetailModel);
                    }else if (entryType == 30) {
                        StoreShopSource.getInstance().updateShop(shopDetailModel);
                        Bundle extras = new Bundle();
                        extras.putInt("type", 1);
                        openUrlWithExtras("xbl://stshopping", extras);
                    }else if (entryType == 50) {
                        StoreShopSource.getInstance().updateShop(shopDetailModel);
                    }
                    finish();
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        addressList.setAdapter(addressAdapter);
    }

    /**
     * The default 10 is overridden only by ACTION_VIEW intents carrying a type parameter. An
     * intent without an action keeps the default, and the parameter must be a decimal integer.
     */
    private void readEntryType() {
        Intent intent = getIntent();
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri data = intent.getData();
            if (data != null && data.getQueryParameter("type") != null) {
                entryType = Integer.parseInt(data.getQueryParameter("type"));
            }
        }
    }

    private void loadAddresses() {
        showBananaDialog();
        // The load uses whatever location the manager last stored; no new fix is requested here.
        JupiterLocation lastLocation = LocationManager.getInstance().getLocation();
        ((SelfPickUpDataSource)presenter).loadSelfPickUpAddress(lastLocation, new DataLoadAdapter() {
            @Override
            public void loadDataFinished(Object data) {
                handleAddressModel((SelfPickUpAddressModel) data);
            }

            public void handleAddressModel(SelfPickUpAddressModel model) {
                // The loading dialog and any earlier error view are cleared before the list is
                // redrawn.
                super.loadDataFinished(model);
                dismissDialogs();
                hideErrorView();
                addressAdapter.notifyDataSetChanged();
            }

            @Override
            public void loadDataFailed(ErrorMsg errorMsg) {
                super.loadDataFailed(errorMsg);
                dismissDialogs();
                // The retry calls loadAddresses again, which shows the loading dialog once more.
                showErrorView(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loadAddresses();
                    }
                });
            }

            @Override
            public void loadDataStart() {
                super.loadDataStart();
            }
        });
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_select_address;
    }

    protected SelfPickUpDataSource newDataSource() {
        return new SelfPickUpDataSource();
    }

    @Override
    public void finish() {
        super.finish();
        // Enter animation 0 leaves the revealed page still while this one slides down; it applies
        // to every close, including the one after a store is picked.
        overridePendingTransition(0,R.anim.activity_down_out);
    }
}

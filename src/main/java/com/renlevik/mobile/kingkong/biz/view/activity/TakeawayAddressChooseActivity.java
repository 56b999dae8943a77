/*
 * Lists the user's saved delivery addresses and lets them pick, add, edit, delete or search for
 * one. onCreate reads the mode from the launch URI, adjusts the UI for that mode, then asks
 * TakeawayAddressDataSource to load the list. The adapter and the data source share the same
 * addresses list, so every change made through the data source shows up after
 * notifyDataSetChanged. Addresses come back from the editor screen (request 1) or the search
 * screen (request 2) through onActivityResult. A picked address is returned to the caller as the
 * data extra. The int addressMode drives behaviour: 10 (default), 3 and 20 are the values the code
 * checks.
 */
package com.renlevik.mobile.kingkong.biz.view.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.renlaria.jupiter.mapi.entity.ErrorMsg;
import com.renlaria.jupiter.mapi.entity.JupiterResponse;
import com.renlaria.jupiter.statistics.ElementEventType;
import com.renlaria.jupiter.statistics.GAHelper;
import com.renlaria.jupiter.toolbox.c.Logger;
import com.renlevik.mobile.kingkong.R;
import com.renlevik.mobile.kingkong.base.JupiterBaseActivity;
import com.renlevik.mobile.kingkong.base.a.DataLoadAdapter;
import com.renlevik.mobile.kingkong.base.a.DataSource;
import com.renlevik.mobile.kingkong.biz.datasource.TakeawayAddressDataSource;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.BaseFuzzyAddressModel;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.TakeawayAddressModel;
import com.renlevik.mobile.kingkong.biz.view.adapter.TakeawayAddressAdapter;
import com.renlevik.mobile.kingkong.biz.view.widget.PromptPageEmptyKingKong;
import com.renlevik.mobile.kingkong.biz.view.widget.SearchBar;

public class TakeawayAddressChooseActivity extends JupiterBaseActivity {

    protected ListView addressListView;

    /**
     * Set from the launch URI in readIntentType, and must be set before setupModeUi runs.
     */
    private int addressMode = 10;
    protected SearchBar searchBar;
    protected PromptPageEmptyKingKong errorPage = null;
    protected TakeawayAddressAdapter addressAdapter;

    @Override
    protected DataSource createPresenter() {
        return newDataSource();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("选择收货地址");
        // The mode has to be parsed before setupModeUi and before any empty page is chosen, since
        // both branch on it.
        readIntentType();
        setupModeUi();
        // Pairs with dismissDialogs, which both load callbacks call.
        showBananaDialog();
        ((TakeawayAddressDataSource) presenter).loadAddressList(new DataLoadAdapter() {
            @Override
            public void loadDataFinished(Object data) {
                handleResponse((JupiterResponse) data);
            }

            public void handleResponse(JupiterResponse<TakeawayAddressModel> data) {
                dismissDialogs();
                // The result is judged by the shared list behind the adapter rather than by the
                // response, which the data source has already written into that list.
                if (addressAdapter.getCount() == 0) {
                    showEmptyPage();
                } else {
                    hideErrorPage();
                    addressAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void loadDataFailed(ErrorMsg errInfo) {
                super.loadDataFailed(errInfo);
                dismissDialogs();
                // Shows the server's error text; the list is left as it was.
                com.renlevik.mobile.kingkong.biz.util.ToastUtil.showToast(errInfo.content);
            }
        });
    }

    private void hideErrorPage() {
        if (errorPage != null) {
            errorPage.setVisibility(View.GONE);
        }
        // Hides both the mode-20 error page and the base class's empty view, so neither stays
        // visible once addresses exist.
        hideEmptyView();
    }

    private void showEmptyPage() {
        // Mode 20 uses the layout's own error page. Every other mode uses the base empty view,
        // whose button carries the same add action.
        if (addressMode == 20) {
            errorPage.setVisibility(View.VISIBLE);
        } else {
            showEmptyViewWithButton("朋友，你还没有添加收货地址哦", "添加地址", new AddressClickListener());
        }
    }

    @Override
    public String getPageName() {
        return "selectaddress";
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_takaway_choose_address;
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        titleBar.getRightContainer().removeAllViews();

        // Inflated without attaching and then added, so it gets layout params from the right
        // container; that container is emptied first so only this view remains.
        View addLayout = LayoutInflater.from(this).inflate(R.layout.view_address_add, titleBar.getRightContainer(), false);
        addLayout.setOnClickListener(new AddressClickListener());

        titleBar.getRightContainer().addView(addLayout);
    }

    /**
     * Shared by the title-bar add view, the empty-view button and the error page button. Only the
     * empty-view button id is tracked under its own event; the others share one. All three open
     * the editor with no address, which creates a new one.
     */
    class AddressClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.global_empty_btn) {
                GAHelper.trackEvent("selectaddress_add", ElementEventType.CLICK);
            } else {
                GAHelper.trackEvent("selectaddress_addplus", ElementEventType.CLICK);
            }
            openAddressEditor(null);
        }
    }


    protected TakeawayAddressDataSource newDataSource() {
        return new TakeawayAddressDataSource();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Tracked after super, so the event is still sent once the activity has started finishing.
        GAHelper.trackEvent("selectaddress_back", ElementEventType.CLICK);
    }

    /**
     * 初始化所有的ui方法
     */
    @Override
    protected void initPage() {
        super.initPage();
        addressListView = (ListView) findViewById(R.id.address_listview);
        errorPage = (PromptPageEmptyKingKong) findViewById(R.id.error_page);
        errorPage.setBtnListener(new AddressClickListener());
        // The adapter wraps the data source's list directly, so a list index is also a valid index
        // for the lookup in the item click.
        addressAdapter = new TakeawayAddressAdapter(this, ((TakeawayAddressDataSource) presenter).addresses);
        addressListView.setAdapter(addressAdapter);
        addressListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
                TakeawayAddressModel adressModel = ((TakeawayAddressDataSource) presenter).addresses.get(index);

                // In mode 10 a tap marks the model's addressType as 10 and closes without setting
                // a result. Other modes return the model to the caller.
                if (addressMode == 10) {
                    adressModel.addressType = 10;
                    finish();
                } else {
                    returnSelectedAddress(adressModel);
                }
                GAHelper.trackEvent("selectaddress_history", ElementEventType.CLICK);
            }
        });
        searchBar = (SearchBar) findViewById(R.id.searchbar);
        searchBar.replaceEdittextToTextview();
        searchBar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openSearch();
                GAHelper.trackEvent("selectaddress_search", ElementEventType.CLICK);
            }
        });
    }

    private void setupModeUi() {
        if (addressMode == 10) {
            hideViews(searchBar);
        } else if (addressMode == 3) {
            hideViews(searchBar);
            setTitle("收货地址");
            // Mode 3 shows the list for viewing only, with taps turned off.
            addressListView.setOnItemClickListener(null);
        } else if (addressMode == 20) {
            showViews(searchBar);
        }
    }

    private void readIntentType() {
        Intent intent = getIntent();
        // Only ACTION_VIEW launches with a type query value change the mode. For example, type=20
        // gives mode 20, while no type keeps the default 10.
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri ret = intent.getData();
            if (ret != null && ret.getQueryParameter("type") != null) {
                addressMode = Integer.parseInt(ret.getQueryParameter("type"));
            }
        }
    }

    private void returnSelectedAddress(TakeawayAddressModel addressModel) {
        Intent data = new Intent();
        // Sent under the key data with RESULT_OK, then the screen closes.
        data.putExtra("data", addressModel);
        setResult(RESULT_OK, data);
        finish();
    }

    public void openSearch() {
        Uri uri = Uri.parse("xbl://searchaddress");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.putExtra("source", 2);
        // Request code 2 routes the search result to the second branch of onActivityResult.
        startActivityForResult(intent, 2);

    }

    public void openAddressEditor(TakeawayAddressModel address) {
        try {
            Uri uri = Uri.parse("xbl://modifyaddress");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.putExtra("source", 4);

            // A null address opens the editor to create a new entry; otherwise the address is
            // passed in for editing.
            if (address != null) {
                intent.putExtra("ADDRESS", address);
            }
            startActivityForResult(intent, 1);
        } catch (Exception e) {
            // A failure to start the editor is only logged; the list screen stays open.
            Logger.error("TakeawayAddressChooseActivity", "start activity error.", e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results without data, including plain back presses from the child screen, are ignored.
        // resultCode is not checked.
        if (data != null) {
            TakeawayAddressModel addressModel = null;
            switch (requestCode) {
                case 1://新增或编辑退出
                    // The editor returns ADD_ADDRESS for a saved address; without it, the result
                    // is read as a deletion.
                    addressModel = data.getParcelableExtra("ADD_ADDRESS");
                    if (addressModel != null) {
                        ((TakeawayAddressDataSource) presenter).saveAddress(addressModel);
                        hideErrorPage();
                    } else {
                        addressModel = data.getParcelableExtra("DELETE_ADDRESS");
                        ((TakeawayAddressDataSource) presenter).removeAddress(addressModel);
                        if (addressAdapter.getCount() == 0) {
                            // Switches to the empty state as soon as the last address is removed.
                            showEmptyPage();
                        }
                    }
                    // Refreshes the list after either a save or a deletion, since both change the
                    // shared list.
                    addressAdapter.notifyDataSetChanged();
                    break;
                case 2://搜索退出
                    TakeawayAddressModel address = new TakeawayAddressModel();
                    BaseFuzzyAddressModel fuzzyAddressModel = data.getParcelableExtra("FUZZYADDRESS");
                    // Copies the five location fields of the search hit into a new address and
                    // returns it at once, closing this screen without saving to the list.
                    address.receiveAddress = fuzzyAddressModel.receiveAddress;
                    address.receiveContext = fuzzyAddressModel.receiveContext;
                    address.storeId = fuzzyAddressModel.storeId;
                    address.receiveLat = fuzzyAddressModel.receiveLat;
                    address.receiveLng = fuzzyAddressModel.receiveLng;
                    returnSelectedAddress(address);
                    break;
            }
        }
    }

}

/*
 * Lets the user type part of an address, shows matching suggestions in a list, and hands a chosen
 * one back to the page that opened it. Each non-empty edit in the search bar asks the
 * FuzzySearchAddressDataSource presenter to search near a location read once at setup. The request
 * callback refills the presenter's results list and refreshes the adapter built over that same
 * list, and the clear icon empties it too. Tapping an entry whose shop is available sets a result
 * chosen by the presenter's source value and closes the page.
 */
package com.renlevik.mobile.kingkong.biz.view.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.renlaria.jupiter.location.LocationManager;
import com.renlaria.jupiter.location.model.JupiterLocation;
import com.renlaria.jupiter.mapi.entity.ErrorMsg;
import com.renlaria.jupiter.statistics.ElementEventType;
import com.renlaria.jupiter.statistics.GAHelper;
import com.renlevik.mobile.kingkong.R;
import com.renlevik.mobile.kingkong.base.JupiterBaseActivity;
import com.renlevik.mobile.kingkong.base.a.DataLoadAdapter;
import com.renlevik.mobile.kingkong.base.a.DataSource;
import com.renlevik.mobile.kingkong.base.misc.baseadapter.MultiItemTypeAdapter;
import com.renlevik.mobile.kingkong.biz.datasource.FuzzySearchAddressDataSource;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.BaseFuzzyAddressModel;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.FuzzyAddressModel;
import com.renlevik.mobile.kingkong.biz.util.ToastUtil;
import com.renlevik.mobile.kingkong.biz.view.adapter.FuzzySearchAddressAdapter;
import com.renlevik.mobile.kingkong.biz.view.widget.SearchBar;
import com.renlevik.mobile.kingkong.biz.view.widget.divider.MydividerDecoration;

/**
 * 搜索地址页面
 */

public class FuzzySearchAddressActivity extends JupiterBaseActivity implements MultiItemTypeAdapter.OnItemClickListener {

    /**
     * Views bound by setupSearchBar and setupRecyclerView during initPage; they stay null before
     * that.
     */
    protected SearchBar searchBar = null;
    protected EditText searchEdit = null;
    protected RecyclerView recyclerView = null;
    protected FuzzySearchAddressAdapter adapter = null;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_fuzzy_search_address;
    }

    /**
     * The presenter comes from the createDataSource hook, and every later use casts presenter back
     * to FuzzySearchAddressDataSource, so an override must return that type or a subclass.
     */
    @Override
    protected DataSource createPresenter() {
        return createDataSource();
    }

    @Override
    protected void initPage() {
        super.initPage();
        getTitleBar().setTitle("搜索地址");
        setupRecyclerView();
    }

    protected FuzzySearchAddressDataSource createDataSource() {
        return new FuzzySearchAddressDataSource();
    }

    @Override
    public String getPageName() {
        return "searchaddress";
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        GAHelper.trackEvent("searchadderss_back", ElementEventType.CLICK);
    }

    /**
     * The search bar is bound first, so searchEdit and its listeners exist before the list is
     * built. The adapter is given the presenter's results list, which the search callbacks and the
     * clear icon change before calling notifyDataSetChanged.
     */
    private void setupRecyclerView() {
        setupSearchBar();
        recyclerView = (RecyclerView) findViewById(R.id.search_address_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        MydividerDecoration mydividerDecoration = new MydividerDecoration(this, LinearLayoutManager.VERTICAL);
        recyclerView.addItemDecoration(mydividerDecoration);
        adapter = new FuzzySearchAddressAdapter(this, ((FuzzySearchAddressDataSource) presenter).results);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);

    }

    private void setupSearchBar() {
        // The location is read once here and captured by the listener, so every later search uses
        // this same value even if the device moves.
        final JupiterLocation location = LocationManager.getInstance().getLocation();
        searchBar = (SearchBar) findViewById(R.id.searchbar);
        searchBar.getSearchClearImage().setVisibility(View.VISIBLE);
        searchEdit = searchBar.getSearchEdittext();
        searchBar.getSearchClearImage().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the text fires afterTextChanged, but its empty check skips the search,
                // so the explicit clear below is what empties the list.
                searchEdit.setText("");
                ((FuzzySearchAddressDataSource) presenter).results.clear();
                adapter.notifyDataSetChanged();
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text sends no request and leaves the last results on screen; any other
                // edit, for example each typed character, starts a new search.
                if (!TextUtils.isEmpty(s.toString())) {
                    ((FuzzySearchAddressDataSource) presenter).searchFuzzyAddress(location, s.toString(), new DataLoadAdapter() {
                        @Override
                        public void loadDataFinished(Object data) {
                            onFuzzyAddressLoaded((FuzzyAddressModel) data);
                        }

                        // The new entries replace the old ones, so a reply with 3 entries gives 3
                        // rows. A reply with 0 entries empties the list and shows the "no fuzzy
                        // address" toast. The base handler runs last, after the list is updated.
                        public void onFuzzyAddressLoaded(FuzzyAddressModel data) {
                            ((FuzzySearchAddressDataSource) presenter).results.clear();
                            ((FuzzySearchAddressDataSource) presenter).results.addAll(data.baseReceiveVos);
                            adapter.notifyDataSetChanged();

                            if (((FuzzySearchAddressDataSource) presenter).results.size() == 0) {
                                ToastUtil.showToast("当前没有模糊地址");
                            }

                            super.loadDataFinished(data);
                        }

                        @Override
                        public void loadDataFailed(ErrorMsg err) {
                            // After the base failure handling, the server's error text is shown to
                            // the user and the current list is kept.
                            super.loadDataFailed(err);
                            ToastUtil.showToast(err.content);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onItemClick(View view, RecyclerView.ViewHolder viewHolder, int i) {
        GAHelper.trackEvent("searchadderss_list", ElementEventType.CLICK);
        // The clicked position indexes the same results list that the adapter draws, so the two
        // stay aligned.
        BaseFuzzyAddressModel baseFuzzyAddressModel = ((FuzzySearchAddressDataSource) presenter).results.get(i);
        // An entry whose shop is unavailable is ignored and the page stays open.
        if (baseFuzzyAddressModel.isShopAvailable()) {
            // 按来源页面返回所选地址
            switch (((FuzzySearchAddressDataSource) presenter).source) {

                case 2:
                    setResultWithParcelable(2, "FUZZYADDRESS", baseFuzzyAddressModel);
                    break;

                case 3:
                    setResultWithParcelable(3, "FUZZYADDRESS", baseFuzzyAddressModel);
                    break;
            }
            finish();
        }
    }

    @Override
    public boolean onItemLongClick(View view, RecyclerView.ViewHolder viewHolder, int i) {
        // Long presses are not consumed and do nothing.
        return false;
    }
}

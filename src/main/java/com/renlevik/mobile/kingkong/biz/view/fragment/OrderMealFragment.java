/*
 * Shows an ordering screen with a category list and a commodity list for the selected category,
 * both backed by the lists of a CategoryDataSource presenter that the adapters share. The host
 * MallActivity hands over its sku result in onActivityCreated. Each category's loader then reports
 * back through onCategoryStatusChange, which switches between the list and the error view and
 * refreshes both adapters. selectedCategoryIndex carries a pending category id between
 * setSelectedCategory, onPause and scrollToSelectedCategory. The fragment observes the cart from
 * onActivityCreated until onDestroy, and commodity taps go out through actionListener.
 */
package com.renlevik.mobile.kingkong.biz.view.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renlaria.jupiter.statistics.ElementEventType;
import com.renlaria.jupiter.statistics.EventParams;
import com.renlaria.jupiter.statistics.GAHelper;
import com.renlaria.jupiter.toolbox.CollectionUtil;
import com.renlevik.mobile.kingkong.R;
import com.renlevik.mobile.kingkong.base.JupiterBaseFragment;
import com.renlevik.mobile.kingkong.base.a.DataSource;
import com.renlevik.mobile.kingkong.base.misc.baseadapter.MultiItemTypeAdapter;
import com.renlevik.mobile.kingkong.biz.businesslogic.cart.NativeCart;
import com.renlevik.mobile.kingkong.biz.datasource.CategoryDataSource;
import com.renlevik.mobile.kingkong.biz.datasource.cart.listener.CartListener;
import com.renlevik.mobile.kingkong.biz.datasource.entity.dataloader.ListCategoryDataLoader;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.DetailInput;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.GaCommodityModel;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.ListCategoryVO;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.ListSkuForOrderByFirstNewResult;
import com.renlevik.mobile.kingkong.biz.shop.LocationShopSource;
import com.renlevik.mobile.kingkong.biz.view.activity.MallActivity;
import com.renlevik.mobile.kingkong.biz.view.activity.callback.ItemActionListener;
import com.renlevik.mobile.kingkong.biz.view.adapter.OrderMealCategoryAdapter;
import com.renlevik.mobile.kingkong.biz.view.adapter.OrderMealCommodityAdapter;
import com.renlevik.mobile.kingkong.biz.view.adapter.click.CommodityAdapterListener;
import com.renlevik.mobile.kingkong.biz.view.dialog.ErrorView;

public class OrderMealFragment extends JupiterBaseFragment implements View.OnClickListener, MultiItemTypeAdapter.OnItemClickListener, CartListener, ListCategoryDataLoader.CategoryDataLoaderListener {

    protected TextView categoryNameView;
    protected TextView categoryDetailView;
    protected RecyclerView categoryRecyclerView = null;
    protected RecyclerView commodityRecyclerView = null;
    protected View categoryTitleLayout = null;
    protected ErrorView errorView = null;
    protected OrderMealCategoryAdapter categoryAdapter;
    protected OrderMealCommodityAdapter commodityAdapter;
    protected ItemActionListener actionListener;

    /**
     * Despite its name this holds a category id, not a list position: onPause stores categoryId
     * here and scrollToSelectedCategory passes it to findCategoryIndex and selectCategory. It is
     * reset to -1 once applied.
     */
    public int selectedCategoryIndex = -1;

    @Override
    protected DataSource createPresenter() {
        return ensureModel();
    }

    /**
     * The listener is set on the instance, not in arguments, so commodity taps only reach it on
     * the instance built here.
     */
    public static OrderMealFragment newInstance(ItemActionListener actionListener) {
        OrderMealFragment view = new OrderMealFragment();
        view.actionListener = actionListener;
        return view;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_order_meal, container, false);
    }

    protected CategoryDataSource ensureModel() {
        return presenter == null ? new CategoryDataSource() : (CategoryDataSource) this.presenter;
    }

    public CategoryDataSource getModel() {
        return ensureModel();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Title views must be bound first, because initListViews ends in scrollToSelectedCategory,
        // which writes into categoryNameView and categoryDetailView.
        initTitleViews(view);
        initListViews(view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here rather than in onViewCreated because it needs getActivity() cast to
        // MallActivity. Cart registration is undone in onDestroy.
        syncCategoriesFromActivity();
        NativeCart.getInstance().addObserver(this);
    }

    private void initListViews(View view) {
        categoryRecyclerView = (RecyclerView) view.findViewById(R.id.category_rv);
        // The adapter is given the presenter's own categories list, so later changes to that list
        // show after a notifyDataSetChanged without a new adapter.
        categoryAdapter = new OrderMealCategoryAdapter(getContext(), R.layout.item_order_meal_category, ((CategoryDataSource)presenter).categories);
        categoryAdapter.setOnItemClickListener(this);
        categoryRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        categoryRecyclerView.setAdapter(categoryAdapter);

        commodityRecyclerView = (RecyclerView) view.findViewById(R.id.commodity_rv);
        commodityAdapter = new OrderMealCommodityAdapter(getContext(), R.layout.item_order_meal_commodity, ((CategoryDataSource)presenter).commodityModels);
        commodityAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Bounds come from getSelectedItems(), the selected category's items, while the
                // item itself is read with getCommodityAt(position). Taps are dropped silently
                // when no actionListener is set.
                if (position >= 0 && position < ((CategoryDataSource)presenter).getSelectedItems().size()) {
                    if(actionListener != null) {
                        DetailInput detailInput = new DetailInput();
                        detailInput.storeId = LocationShopSource.getInstance().getShopId();
                        detailInput.biztype = "20";
                        detailInput.item = ((CategoryDataSource)presenter).getCommodityAt(position);
                        GaCommodityModel gaCommodityModel = new GaCommodityModel();
                        gaCommodityModel.elementId = "view_sku_info";
                        gaCommodityModel.position = ((CategoryDataSource)presenter).lastIndex;
                        gaCommodityModel.title = ((CategoryDataSource)presenter).getSelectedCategoryName();
                        gaCommodityModel.module = "categoryfloor";
                        gaCommodityModel.merchId = ((CategoryDataSource) presenter).pendingCount + "";
                        gaCommodityModel.skuId = ((CategoryDataSource) presenter).retryCount;
                        gaCommodityModel.spuId = ((CategoryDataSource) presenter).loadedCount + "";
                        actionListener.onDetailReady(detailInput,gaCommodityModel);
                    }
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        commodityRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The host activity must implement CommodityAdapterListener, or this cast throws a
        // ClassCastException.
        commodityAdapter.setListener((CommodityAdapterListener) getActivity());
        commodityRecyclerView.setAdapter(commodityAdapter);
        commodityRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // On the first vertical scroll, hide the activity's popup text after a delay
                if (dy != 0) {
                    final MallActivity activity = (MallActivity) getActivity();
                    if (activity != null && !activity.isFinishing()) {
                        commodityRecyclerView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                activity.popupText.setVisibility(View.GONE);
                            }
                        }, 3000);
                    }
                    // Removing the listener inside its first nonzero-dy callback means the hide is
                    // scheduled at most once per view. Later scrolls do nothing here.
                    commodityRecyclerView.removeOnScrollListener(this);
                }
            }
        });
        // Applies any id stored by an earlier setSelectedCategory call now that the lists and
        // adapters exist.
        scrollToSelectedCategory();
    }

    private void initTitleViews(View view) {
        categoryTitleLayout = view.findViewById(R.id.layout_category_title);
        categoryNameView = (TextView) view.findViewById(R.id.text_category_name);
        categoryDetailView = (TextView) view.findViewById(R.id.text_category_detail);
        errorView = (ErrorView) view.findViewById(R.id.category_errorview);
        // The error view's refresh button re-runs the load of every category flagged isSelected.
        // Results come back through onCategoryStatusChange.
        errorView.setOnRefreshClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadSelectedCategoryData();
            }
        });
    }

    /**
     * Attaches this fragment as listener before each loadData so that status changes for the
     * reload reach onCategoryStatusChange.
     */
    private void loadSelectedCategoryData() {
        for (ListCategoryVO category : ((CategoryDataSource)presenter).categories) {
            if (category.isSelected && category.getLoader() != null) {
                category.getLoader().setLoaderListener(this);
                category.getLoader().loadData();
            }
        }
    }

    public void setSelectedCategory(int id) {
        // The id is stored before the early returns, so when the presenter or its categories are
        // not ready yet, a later syncCategoriesFromActivity still applies it.
        selectedCategoryIndex = id;
        if (presenter == null) {
            return;
        }

        if (((CategoryDataSource)presenter).categories.size() == 0) {
            return;
        }

        scrollToSelectedCategory();
    }

    public void scrollToSelectedCategory() {
        int index = ((CategoryDataSource)presenter).findCategoryIndex(selectedCategoryIndex);
        // Fallback when the stored id is not found among the categories, which covers the default
        // -1. The first category's texts are shown and it is selected, then the list scrolls to
        // the top. The id is cleared only inside the non-empty branch.
        if (index == -1) {
            if (((CategoryDataSource)presenter).categories.size() > 0 && ((CategoryDataSource)presenter).categories.get(0) != null) {
                categoryDetailView.setText(((CategoryDataSource) presenter).categories.get(0).categoryDesc);
                categoryNameView.setText(((CategoryDataSource)presenter).categories.get(0).categoryName);
                ((CategoryDataSource)presenter).selectCategory(((CategoryDataSource)presenter).categories.get(0).categoryId);
                selectedCategoryIndex = -1;
            }
            categoryRecyclerView.scrollToPosition(0);
            categoryAdapter.notifyDataSetChanged();
            commodityAdapter.notifyDataSetChanged();
            return;
        }
        ((CategoryDataSource)presenter).selectCategory(selectedCategoryIndex);
        loadSelectedCategoryData();
        categoryRecyclerView.scrollToPosition(index);
        categoryAdapter.notifyDataSetChanged();
        commodityAdapter.notifyDataSetChanged();
        selectedCategoryIndex = -1;
    }

    public void syncCategoriesFromActivity() {
        // Returns without change when there is no activity, data source, sku result, or when the
        // result has no categories. The pending id then stays in selectedCategoryIndex.
        if (getActivity() == null || ((MallActivity)getActivity()).getDataSource() == null || ((MallActivity)getActivity()).getDataSource().skuResult == null) {
            return;
        }
        if (CollectionUtil.isEmpty(((MallActivity) getActivity()).getDataSource().skuResult.categoryVOs)) {
            return;
        }

        ListSkuForOrderByFirstNewResult skuResult = ((MallActivity) getActivity()).getDataSource().skuResult;
        ((CategoryDataSource)presenter).setSkuResult(skuResult);
        ((CategoryDataSource)presenter).refreshCommodityModels();
        // Presenter data must be set and commodity models rebuilt before the scroll, because
        // scrollToSelectedCategory searches the presenter's categories.
        scrollToSelectedCategory();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (((CategoryDataSource)presenter).getSelectedCategory() != null) {
            // Saving the current category id lets the next scrollToSelectedCategory restore the
            // same selection instead of falling back to the first category.
            selectedCategoryIndex = ((CategoryDataSource)presenter).getSelectedCategory().categoryId;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NativeCart.getInstance().removeObserver(this);
    }

    /**
     * Cart callback: commodity models are rebuilt from the presenter so the rows reflect the new
     * cart contents.
     */
    @Override
    public void onChanged() {
        ((CategoryDataSource)presenter).refreshCommodityModels();
        commodityAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_tv:
                getActivity().finish();
                break;
        }
    }

    @Override
    public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
        // Out-of-range positions are ignored. Otherwise the tap is logged, the header texts are
        // switched and the category is selected before its loader starts.
        if (position >= 0 && position < ((CategoryDataSource)presenter).categories.size()) {
            GAHelper.trackEvent(
                    "categorytab",
                    new EventParams().put("index", position).put("categoryName", ((CategoryDataSource)presenter).categories.get(position).categoryName),
                    ElementEventType.CLICK);
            ListCategoryVO category = ((CategoryDataSource)presenter).categories.get(position);
            categoryDetailView.setText(category.categoryDesc);
            categoryNameView.setText(category.categoryName);
            ((CategoryDataSource)presenter).selectCategory(category.categoryId);
            // The listener is set before loadData so the loader's status changes reach this
            // fragment.
            category.getLoader().setLoaderListener(this);
            category.getLoader().loadData();
        }
    }

    @Override
    public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
        return false;
    }

    @Override
    public void onCategoryStatusChange(ListCategoryDataLoader loader) {
        final ListCategoryVO category = loader.getCategoryModel();
        // Callbacks from loaders whose category is no longer selected are dropped, so a late
        // result for an earlier tab cannot replace the current list.
        if (!category.isSelected) {
            return;
        }
        switch (loader.getCurrentStatus()) {
            // Status 1 shows the list filled with placeholder models. Status 2 rebuilds real
            // models, matches coupons and updates the header texts. Status 3 shows the error view
            // with its refresh button. Any other value only reaches the refresh steps below.
            case 1:
                errorView.setVisibility(View.GONE);
                commodityRecyclerView.setVisibility(View.VISIBLE);
                ((CategoryDataSource)presenter).fillPlaceholderModels();
                break;
            case 2:
                ((CategoryDataSource)presenter).refreshCommodityModels();
                ((CategoryDataSource)presenter).matchCoupons();
                categoryDetailView.setText(category.categoryDesc);
                categoryNameView.setText(category.categoryName);
                errorView.setVisibility(View.GONE);
                commodityRecyclerView.setVisibility(View.VISIBLE);
                break;
            case 3:
                errorView.setVisibility(View.VISIBLE);
                commodityRecyclerView.setVisibility(View.GONE);
                break;
        }
        // Every status, handled or not, refreshes both adapters and scrolls the commodity list
        // back to the top.
        commodityAdapter.notifyDataSetChanged();
        commodityRecyclerView.smoothScrollToPosition(0);
        categoryAdapter.notifyDataSetChanged();
    }
}

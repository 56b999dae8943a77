/*
 * Shows a titled horizontal commodity strip built from one media model of the home page data
 * source: the banner model when blockType is 1, the image model otherwise. onMessage copies the
 * items of the first resource detail into commodityItems and its title, subtitle, id and jump URL
 * into the views and the adapter. sortCommodities then turns those items into view models ordered
 * by sort. The same rebuild runs on every cart change, so counts and order stay in step with the
 * cart. Tapping the title row follows the jump URL, and tapping an item opens its detail through
 * HomeFragment.
 */
package com.renlevik.mobile.kingkong.biz.view.block;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlaria.jupiter.statistics.ElementEventType;
import com.renlaria.jupiter.statistics.EventParams;
import com.renlaria.jupiter.statistics.GAHelper;
import com.renlaria.jupiter.toolbox.CollectionUtil;
import com.renlevik.mobile.kingkong.R;
import com.renlevik.mobile.kingkong.base.block.BaseBlock;
import com.renlevik.mobile.kingkong.base.block.BlockMessage;
import com.renlevik.mobile.kingkong.base.misc.baseadapter.MultiItemTypeAdapter;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.commodityviewmodel.CommodityListViewModel;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item.BaseItem;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item.ItemAdapter;
import com.renlevik.mobile.kingkong.biz.datasource.HomePageDataSource;
import com.renlevik.mobile.kingkong.biz.datasource.cart.CartManager;
import com.renlevik.mobile.kingkong.biz.datasource.cart.listener.CartListener;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.DetailInput;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.MediaModelVO;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.MediaResourceBaseVO;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.StoreMediaItemQueryResult;
import com.renlevik.mobile.kingkong.biz.shop.ShopManager;
import com.renlevik.mobile.kingkong.biz.view.adapter.RecommendAdapter;
import com.renlevik.mobile.kingkong.biz.view.adapter.click.CommodityAdapterListener;
import com.renlevik.mobile.kingkong.biz.view.fragment.HomeFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * 首页推荐栏目
 */
public class RecommendBlock extends BaseBlock implements View.OnClickListener, MultiItemTypeAdapter.OnItemClickListener, CartListener {

    protected ArrayList<CommodityListViewModel> commodityModels = new ArrayList<>();
    protected List<BaseItem> commodityItems = new LinkedList<>();
    protected TextView titleView;
    protected TextView subTitleView;
    protected View moreView;
    protected String linkUrl;

    protected RecommendAdapter recommendAdapter;
    /**
     * 1 selects the banner model; any other value selects the image model and logs a view event
     * per message. It is read in onMessage, so it must be set before the first message arrives.
     */
    protected int blockType = 1;

    protected RelativeLayout titleLayout;

    public void setBlockType(int blockType) {
        this.blockType = blockType;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.block_recommend;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        registerType(1000);
        CartManager.getInstance().addObserver(this);

        initViews();
    }

    private void initViews() {
        titleView = (TextView) view.findViewById(R.id.title_tv);
        titleView.getPaint().setFakeBoldText(true);
        subTitleView = (TextView) view.findViewById(R.id.sub_title_tv);
        moreView = view.findViewById(R.id.tv_more);
        CartManager.getInstance().addObserver(this);
        RecyclerView commodityRV = (RecyclerView) view.findViewById(R.id.commodity_rv);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(fragment.getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        commodityRV.setLayoutManager(linearLayoutManager);
        titleLayout = (RelativeLayout) view.findViewById(R.id.title_rl);
        titleLayout.setOnClickListener(this);
        recommendAdapter = new RecommendAdapter(fragment.getContext(), R.layout.item_recommend_child, commodityModels);
        // The hosting fragment must implement CommodityAdapterListener, or this cast throws
        // ClassCastException.
        recommendAdapter.setListener((CommodityAdapterListener) fragment);
        recommendAdapter.setOnItemClickListener(this);
        commodityRV.setAdapter(recommendAdapter);
    }

    @Override
    protected void onMessage(BlockMessage message) {
        super.onMessage(message);

        MediaModelVO mediaModel = blockType == 1 ? ((HomePageDataSource) getDataSource()).getMediaBanner() : ((HomePageDataSource) getDataSource()).getMediaImage();
        // The view event is logged before the null check, so it fires even when the model is
        // missing.
        if (blockType != 1)
            GAHelper.trackEvent("newmember_view", ElementEventType.VIEW);
        if (mediaModel == null) {
            hide();
            return;
        }
        show();
        // Items are rebuilt on every message; with empty query results commodityItems stays empty,
        // but the title and subtitle still update.
        commodityItems.clear();
        // Only the first resource detail is used, which requires the details list to hold at least
        // one entry.
        List<StoreMediaItemQueryResult> storeMediaItemQueryResultList = mediaModel.mediaResourceDetails.get(0).itemQueryResult;
        if (!CollectionUtil.isEmpty(storeMediaItemQueryResultList)) {
            StoreMediaItemQueryResult itemQueryResult = storeMediaItemQueryResultList.get(0);
            commodityItems.addAll(ItemAdapter.adapter(itemQueryResult));
        }
        MediaResourceBaseVO mediaResourceBaseVO = mediaModel.mediaResourceDetails.get(0).mediaResourceBase;
        // An empty or missing jump URL hides the more label, and a title row click then does
        // nothing beyond the blockType 1 tracking.
        linkUrl = mediaModel.mediaResourceDetails.get(0).mediaResourceBase.resourceJumpUrl;
        moreView.setVisibility(TextUtils.isEmpty(linkUrl) ? View.GONE : View.VISIBLE);
        titleView.setText(mediaResourceBaseVO.resourceTitle);
        recommendAdapter.title = mediaResourceBaseVO.resourceTitle;
        // The numeric resourceId is turned into a string for the adapter's activityId.
        recommendAdapter.activityId = mediaResourceBaseVO.resourceId + "";
        subTitleView.setText(mediaResourceBaseVO.resourceSubTitle);
        sortCommodities();
        recommendAdapter.notifyDataSetChanged();
    }

    /**
     * 由 commodityItems 重建 commodityModels，按 sort 升序排列，并同步购物车中的数量
     */
    public void sortCommodities() {
        commodityModels.clear();
        for (BaseItem baseItem : commodityItems) {
            commodityModels.add(baseItem.getlistviewmodel());
        }
        // Collections.sort is stable, so items with equal sort values keep their order from
        // commodityItems.
        Collections.sort(commodityModels, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareModels((CommodityListViewModel) o1, (CommodityListViewModel) o2);
            }

            public int compareModels(CommodityListViewModel o1, CommodityListViewModel o2) {
                // Sorts ascending: sort values 3, 1, 2 come out as 1, 2, 3.
                return o1.sort > o2.sort ? 1 : (o1.sort < o2.sort ? -1 : 0);
            }
        });
        CartManager.getInstance().accumulateSelectedCounts(commodityModels);
    }

    @Override
    public void onChanged() {
        // The models are rebuilt from the items rather than only re-counted, so a cart change also
        // reapplies the sort order.
        sortCommodities();
        recommendAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CartManager.getInstance().removeObserver(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_rl:
                // For blockType 1 the click is logged with the banner's title, its id and the link
                // URL; the banner model is read again from the data source here.
                if (blockType == 1) {  //点击埋点
                    MediaModelVO mediaModel = ((HomePageDataSource) getDataSource()).getMediaBanner();
                    GAHelper.trackEvent("time", new EventParams()
                            .put("note", mediaModel.mediaResourceDetails.get(0).mediaResourceBase.resourceTitle)
                            .put("activityid", mediaModel.mediaResourceDetails.get(0).mediaResourceBase.resourceId)
                            .put("linkurl", linkUrl), ElementEventType.CLICK);
                }
                if (!TextUtils.isEmpty(linkUrl)) {
                    navigate(linkUrl);
                    GAHelper.trackEvent("timesku_more", ElementEventType.CLICK);
                }
                break;
        }
    }

    @Override
    public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
        // commodityItems and commodityModels have the same size because sortCommodities builds one
        // model per item, so this bound also covers the model lookup.
        if (position >= 0 && position < commodityItems.size()) {
            DetailInput input = new DetailInput();
            input.storeId = ShopManager.getInstance().getActiveShopId();
            input.biztype = ShopManager.getInstance().getPriority() + "";
            // The position refers to the sorted models, so the item is found by matching ids. If
            // several items share an id the last one wins, and with no match input.item stays
            // unset.
            for (BaseItem baseItem : commodityItems) {
                if (baseItem.id == commodityModels.get(position).id) {
                    input.item = baseItem;
                }
            }
            ((HomeFragment) fragment).showCommodityDetail(input);
        }
    }

    @Override
    public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
        return false;
    }

}

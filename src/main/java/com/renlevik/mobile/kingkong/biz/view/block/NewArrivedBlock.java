/*
 * Shows a horizontal strip of commodities split into two sections, each with a header tab that is
 * highlighted while its section is in view. onMessage rebuilds commodityModels from the home page
 * data source's mediaExtra. Items from a detail whose resourceType is "160" are flagged
 * isNewArrived, items from "170" are not, and newArrivedCount records where the second section
 * starts. The scroll listener and the two tab clicks set up in onCreate read newArrivedCount and
 * the two spanned titles to move the highlight and jump between sections. As a cart observer, the
 * block re-syncs item counts on cart changes until onDestroy unregisters it.
 */
package com.renlevik.mobile.kingkong.biz.view.block;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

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
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.MediaResourceDetailsVO;
import com.renlevik.mobile.kingkong.biz.shop.ShopManager;
import com.renlevik.mobile.kingkong.biz.util.ResourceUtil;
import com.renlevik.mobile.kingkong.biz.view.adapter.RecommendAdapter;
import com.renlevik.mobile.kingkong.biz.view.adapter.click.CommodityAdapterListener;
import com.renlevik.mobile.kingkong.biz.view.fragment.HomeFragment;
import com.renlevik.mobile.kingkong.biz.view.widget.BorderSpan;
import com.renlevik.mobile.kingkong.biz.view.widget.GANewArrivedBlockCSLayout;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class NewArrivedBlock extends BaseBlock implements MultiItemTypeAdapter.OnItemClickListener,CartListener{
    protected TextView textSpecialDiscount;

    /**
     * Titles with the border and bold spans applied; the tab for the section in view shows the
     * spanned version and the other tab shows plain text.
     */
    protected SpannableString newArrivedTitle;
    protected SpannableString specialDiscountTitle;

    /**
     * The same list instance is passed to the RecommendAdapter in onCreate, so it is cleared and
     * refilled in place rather than replaced.
     */
    protected ArrayList<CommodityListViewModel> commodityModels=new ArrayList<>();
    protected LinkedList<BaseItem> commodityItems=new LinkedList<>();

    protected RecommendAdapter recommendAdapter;
    protected RecyclerView      recyclerView;
    protected TextView          textNewArrived;
    protected GANewArrivedBlockCSLayout rootLayout;
    /**
     * Number of items in the "160" section, used as the adapter position where the "170" section
     * begins; with 4 new items, position 4 is the first discounted item.
     */
    protected int newArrivedCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and removed in onDestroy, so onChanged can re-sync counts while the
        // block is alive.
        CartManager.getInstance().addObserver(this);
        registerType(1000);
        textNewArrived=((TextView)view.findViewById(R.id.text_newarrived));
        rootLayout=(GANewArrivedBlockCSLayout)view.findViewById(R.id.root_newarrived);
        textSpecialDiscount=(TextView)view.findViewById(R.id.text_specialdiscount);
        recyclerView=(RecyclerView)view.findViewById(R.id.rv_commodity);
        recommendAdapter=new RecommendAdapter(fragment.getContext(),R.layout.item_recommend_child,commodityModels);
        // The hosting fragment must implement CommodityAdapterListener, or this cast throws
        // ClassCastException.
        recommendAdapter.setListener((CommodityAdapterListener) fragment);
        recommendAdapter.setOnItemClickListener(this);
        final LinearLayoutManager layoutManager=new LinearLayoutManager(fragment.getContext(),LinearLayoutManager.HORIZONTAL,false);
        recyclerView.setAdapter(recommendAdapter);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only horizontal movement can change which section is in view, so callbacks with
                // no horizontal change are ignored.
                if(dx!=0){
                    int spk= layoutManager.findLastVisibleItemPosition();
                    // The highlight moves once the last visible position reaches the second
                    // section. With newArrivedCount 4, positions 0 to 3 keep the first tab
                    // highlighted and showing position 4 switches to the second. toString() drops
                    // the spans so the other tab falls back to plain text.
                    if(spk>=newArrivedCount){
                        textNewArrived.setText(textNewArrived.getText().toString());
                        textSpecialDiscount.setText(specialDiscountTitle);
                        rootLayout.isNewArrived = false;
                    }else {
                        textNewArrived.setText(newArrivedTitle);
                        textSpecialDiscount.setText(textSpecialDiscount.getText().toString());
                        rootLayout.isNewArrived = true;
                    }
                }
            }
        });
        textNewArrived.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recyclerView.smoothScrollToPosition(0);
            }
        });
        textSpecialDiscount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Jumps to the first item after the new-arrived items, which is the start of the
                // second section; the first tab jumps to position 0.
                recyclerView.smoothScrollToPosition(newArrivedCount);
            }
        });
    }

    protected void setNewArrivedTitle(String title){
        newArrivedTitle=new SpannableString(title);
        // The span covers the whole string, and INCLUSIVE_INCLUSIVE makes it also cover text
        // inserted at either end.
        newArrivedTitle.setSpan(new BorderSpan(ResourceUtil.getColor(R.color.main_color)),0,newArrivedTitle.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        newArrivedTitle.setSpan(new StyleSpan(Typeface.BOLD),0,newArrivedTitle.length(),Spanned.SPAN_INCLUSIVE_INCLUSIVE);
    }

    protected void setSpecialDiscountTitle(String title){
        specialDiscountTitle=new SpannableString(title);
        specialDiscountTitle.setSpan(new BorderSpan(ResourceUtil.getColor(R.color.main_color)),0,specialDiscountTitle.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        specialDiscountTitle.setSpan(new StyleSpan(Typeface.BOLD),0,specialDiscountTitle.length(),Spanned.SPAN_INCLUSIVE_INCLUSIVE);
    }

    @Override
    protected void onMessage(BlockMessage message) {

        // Only messages of type 1000, the type registered in onCreate, are handled.
        if (message.getType() == 1000) {
            MediaModelVO mediaModel = ((HomePageDataSource) getDataSource()).mediaExtra;
            // Without mediaExtra the block hides and returns before any state is reset, so the
            // previous list stays in place.
            if (mediaModel == null) {
                hide();
                return;
            }
            ((HomeFragment) fragment).scrollView.addGAViews(rootLayout);
            // Both tabs start hidden and are shown again only by a detail that yields at least one
            // item, so a missing section leaves its tab gone.
            textNewArrived.setVisibility(View.GONE);
            textSpecialDiscount.setVisibility(View.GONE);
            newArrivedCount=0;
            commodityModels.clear();
            // commodityItems gets a fresh list, while commodityModels is cleared in place because
            // that list was handed to the adapter.
            commodityItems=new LinkedList<>();
            for (MediaResourceDetailsVO detail : mediaModel.getMediaResourceDetails()) {
                // Details without query results contribute nothing, and only the first query
                // result of each detail is converted.
                if (CollectionUtil.isEmpty(detail.itemQueryResult)) {
                    continue;
                }
                List<BaseItem> tmp=ItemAdapter.adapter(detail.itemQueryResult.get(0));
                // Only details with a mediaResourceBase add models to the adapter, yet every
                // detail's items are still appended to commodityItems below.
                if (detail.mediaResourceBase != null) {
                    if(detail.resourceType.equals("160")){
                        // If several "160" details appear, the size of the last one wins.
                        newArrivedCount=tmp.size();
                        if (!TextUtils.isEmpty(detail.resourceName)) {
                            setNewArrivedTitle(detail.resourceName);
                            textNewArrived.setText(newArrivedTitle);
                            rootLayout.isNewArrived = true;
                        }
                        if (tmp.size() == 0) {
                            textNewArrived.setVisibility(View.GONE);
                            rootLayout.isNewArrived = false;
                        } else {
                            rootLayout.isNewArrived = true;
                            textNewArrived.setVisibility(View.VISIBLE);
                        }
                        for (BaseItem item : tmp) {
                            CommodityListViewModel model=item.getlistviewmodel();
                            model.isNewArrived=true;
                            commodityModels.add(model);
                        }
                    }
                    else if(detail.resourceType.equals("170")){
                        if (!TextUtils.isEmpty(detail.resourceName)) {
                            // The plain text is set first; setSpecialDiscountTitle only prepares
                            // the spanned version that the scroll listener shows when this section
                            // comes into view.
                            textSpecialDiscount.setText(detail.resourceName);
                            setSpecialDiscountTitle(detail.resourceName);
                        }
                        if (tmp.size() == 0) {
                            textSpecialDiscount.setVisibility(View.GONE);
                        } else {
                            textSpecialDiscount.setVisibility(View.VISIBLE);
                        }
                        for (BaseItem item : tmp) {
                            CommodityListViewModel model=item.getlistviewmodel();
                            model.isNewArrived=false;
                            commodityModels.add(model);
                        }
                    }
                }
                commodityItems.addAll(tmp);
            }
            // Applies the cart's selected counts to the freshly built models before the adapter
            // redraws.
            CartManager.getInstance().accumulateSelectedCounts(commodityModels);
            // The block hides when no detail produced a model, even though mediaExtra was present.
            if (commodityModels.isEmpty()) {
                hide();
            } else {
                recommendAdapter.notifyDataSetChanged();
                show();
            }
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.layout_newarrivedandspecialdiscount_block;
    }

    @Override
    public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
        // Ignores positions outside the current model list.
        if (position >= 0 && position < commodityModels.size()) {
            DetailInput input = new DetailInput();
            // The detail request carries the active shop id, the shop priority converted to a
            // string, and the clicked model's item.
            input.storeId = ShopManager.getInstance().getActiveShopId();
            input.biztype = ShopManager.getInstance().getPriority() + "";
            input.item = commodityModels.get(position).item;
            ((HomeFragment) fragment).showCommodityDetail(input);
        }
    }

    @Override
    public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
        return false;
    }

    @Override
    public void onChanged() {
        for (final CommodityListViewModel t : commodityModels) {
            // Counts are zeroed first so accumulateSelectedCounts rebuilds them from the cart
            // instead of adding onto the previous values.
            t.count = 0;
        }
        CartManager.getInstance().accumulateSelectedCounts(commodityModels);
        recommendAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with addObserver in onCreate so the cart manager stops calling this block once it
        // is destroyed.
        CartManager.getInstance().removeObserver(this);
    }
}

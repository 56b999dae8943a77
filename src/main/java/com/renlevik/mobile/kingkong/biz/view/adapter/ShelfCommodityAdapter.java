/*
 * List adapter for products grouped into floors. Each row binds one view model and looks up its
 * floor's media resource by floorIndex. The floor banner shows only above the first row of each
 * floor. Plus and minus taps on a row's amount button build a tracking record and pass the change
 * to the cart listener, while banner taps go to the floor jump listener. setMediaResources must
 * fill the floor map before rows bind, because binding and the click handlers read fields of the
 * looked-up resource.
 */
package com.renlevik.mobile.kingkong.biz.view.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlaria.jupiter.statistics.ElementEventType;
import com.renlaria.jupiter.statistics.GAHelper;
import com.renlaria.jupiter.statistics.EventParams;
import com.renlaria.jupiter.toolbox.CollectionUtil;
import com.renlevik.mobile.kingkong.R;
import com.renlevik.mobile.kingkong.base.misc.baseadapter.CommonAdapter;
import com.renlevik.mobile.kingkong.base.misc.baseadapter.ViewHolder;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.commodityviewmodel.CommodityListViewModel;
import com.renlevik.mobile.kingkong.biz.util.ToastUtil;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.GaCommodityModel;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.MediaResourceBaseVO;
import com.renlevik.mobile.kingkong.biz.view.adapter.listener.CartChangeListener;
import com.renlevik.mobile.kingkong.biz.view.block.shelfblock.GAShelfItemView;
import com.renlevik.mobile.kingkong.biz.view.widget.AmountButton;
import com.renlevik.mobile.kingkong.biz.view.widget.listener.IOnAddDelListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 楼层商品列表Adapter
 */
public class ShelfCommodityAdapter extends CommonAdapter<CommodityListViewModel> {

    /** GA **/
    public ArrayList<View>                itemViews = new ArrayList<>();
    /**
     * Row position of the latest plus tap that reached the cart listener. It is set before the
     * listener is called.
     */
    public int                            clickedPosition;

    private CartChangeListener            cartChangeListener;
    private FloorJumpListener             floorJumpListener;

    /**
     * Maps floor index to media resource and is filled only through setMediaResources. A floor
     * with no entry yields null from get.
     */
    private Map<Integer, MediaResourceBaseVO> mediaResourceMap=new HashMap<>();
    /**
     * 楼层跳转监听
     */
    public interface FloorJumpListener {
        /**
         * Receives the floor index plus the resource's jump URL, title and id when a floor banner
         * is tapped.
         */
        void onFloorJump(int index, String action, String title, int id);
    }

    public ShelfCommodityAdapter(Context context, int layoutId, List<CommodityListViewModel> datas) {
        super(context, layoutId, datas);
    }

    @Override
    protected void convert(ViewHolder holder, final CommodityListViewModel commodityListViewModel, final int position) {

        // Looked up once per bind and captured by the handlers below, so taps use the resource
        // that was present when the row was bound.
        final MediaResourceBaseVO mediaResource = mediaResourceMap.get(commodityListViewModel.floorIndex);

        /**
         * GA
         */
        GAShelfItemView gaShelfItemView = (GAShelfItemView) holder.getView(R.id.ga_shelf_root_view);
        // The tracking view gets this row's position, floor resource and item, so its tracking
        // parameters describe the row it currently shows.
        gaShelfItemView.position = position;
        gaShelfItemView.floorResource = mediaResource;
        gaShelfItemView.item = commodityListViewModel.item;
        itemViews.add(gaShelfItemView);

        holder.setText(R.id.name_tv, commodityListViewModel.title);
        holder.setText(R.id.desc_tv, commodityListViewModel.subTitle);
        holder.setText(R.id.text_front_price, commodityListViewModel.priceInFront);
        holder.setText(R.id.text_back_price, commodityListViewModel.priceAtBack);

        holder.setImageUrl(R.id.img, commodityListViewModel.imageUrl, R.mipmap.ic_def_commdity_bg,
                R.mipmap.ic_def_commdity_bg, 4);

        final AmountButton amountButton = (AmountButton) holder.getView(R.id.amount_btn);
        // The count comes from the view model. The listener is replaced on every bind, so a
        // recycled button acts on this row's item.
        amountButton.setCount(commodityListViewModel.count);
        amountButton.setOnAddDelListener(new IOnAddDelListener() {
            @Override
            public void onAddSuccess() {
                if (cartChangeListener != null) {
                    clickedPosition = position;
                    GaCommodityModel gaCommodityModel = new GaCommodityModel();
                    gaCommodityModel.activityId = mediaResource.resourceId + "";
                    gaCommodityModel.merchId = commodityListViewModel.merchId + "";
                    gaCommodityModel.spuId = commodityListViewModel.item.id + "";
                    gaCommodityModel.module = "floor";
                    gaCommodityModel.source = 3;
                    gaCommodityModel.eventSource = "list_plus";
                    gaCommodityModel.pageSource = "home";
                    gaCommodityModel.position = position;
                    gaCommodityModel.title = mediaResource.resourceTitle;

                    // A delta of 1 adds one unit. The button itself is passed along, unlike the
                    // minus path, which passes null.
                    cartChangeListener.onCartChange(commodityListViewModel.item, 1, amountButton, gaCommodityModel);

                    GAHelper.trackEvent("list_plus", new EventParams().put("merchId", commodityListViewModel.merchId),
                            ElementEventType.CLICK);
                }
            }

            @Override
            public void onDelSuccess() {
                if (cartChangeListener != null) {
                    GaCommodityModel gaCommodityModel = new GaCommodityModel();
                    gaCommodityModel.merchId = commodityListViewModel.merchId + "";
                    gaCommodityModel.spuId = commodityListViewModel.item.id + "";
                    gaCommodityModel.module = "floor";
                    gaCommodityModel.source = 3;
                    gaCommodityModel.eventSource = "list_plus";
                    gaCommodityModel.title = mediaResource.resourceTitle;
                    // The minus event is tracked before the canDeleteInList check, so it is
                    // recorded even when the removal is refused.
                    GAHelper.trackEvent("list_minus", new EventParams().put("merchId", commodityListViewModel.merchId),
                            ElementEventType.CLICK);
                    // When removal from the list is not allowed, the cart is left unchanged and a
                    // toast says the item can only be deleted in the cart.
                    if (commodityListViewModel.canDeleteInList) {
                        cartChangeListener.onCartChange(commodityListViewModel.item, -1, null, gaCommodityModel);
                    } else {
                        ToastUtil.showToast("这个商品只能去购物车删除哦");
                    }

                }
            }
        });

        TextView emptyTv = (TextView) holder.getView(R.id.empty_tv);
        // Only the last row shows the trailing empty text view. For example, with 5 rows, position
        // 4 shows it and positions 0 to 3 hide it.
        if (position == data.size() - 1) {
            emptyTv.setVisibility(View.VISIBLE);
        } else {
            emptyTv.setVisibility(View.GONE);
        }

        TextView tagTv = (TextView) holder.getView(R.id.tag_tv);
        // Only the first mark's text is shown; any further marks are ignored.
        if (!CollectionUtil.isEmpty(commodityListViewModel.marks)) {
            tagTv.setVisibility(View.VISIBLE);
            tagTv.setText(commodityListViewModel.marks.get(0).getTagText());
        } else {
            tagTv.setVisibility(View.GONE);
        }

        ImageView floorImg = (ImageView) holder.getView(R.id.floor_img);
        // The banner shows on each floor's first row. With floorIndex values 0, 0, 1 at positions
        // 0 to 2, it appears at 0 and 2 and is hidden at 1.
        if (position == 0 || data.get(position - 1).floorIndex != commodityListViewModel.floorIndex) {// 是第一个或者不和上面的楼层一致
            holder.loadImage(floorImg, mediaResource.resourcePic, R.mipmap.ic_def_news_bg,
                    R.mipmap.ic_def_news_bg, 4);
            floorImg.setVisibility(View.VISIBLE);
        } else {
            floorImg.setVisibility(View.GONE);
        }

        // The click listener is attached even when the banner is hidden, and the jump uses this
        // row's floor resource.
        floorImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (floorJumpListener != null) {
                    floorJumpListener.onFloorJump(commodityListViewModel.floorIndex, mediaResource.resourceJumpUrl, mediaResource.resourceTitle, mediaResource.resourceId);
                }
            }
        });
    }

    public void setCartChangeListener(CartChangeListener cartChangeListener) {
        this.cartChangeListener = cartChangeListener;
    }

    public void setFloorJumpListener(FloorJumpListener floorJumpListener) {
        this.floorJumpListener = floorJumpListener;
    }

    /**
     * A null map leaves the current resources in place. Otherwise the stored map's entries are
     * replaced by those of the given map.
     */
    public void setMediaResources(Map<Integer,MediaResourceBaseVO> resources){
        if(resources!=null){
            mediaResourceMap.clear();
            mediaResourceMap.putAll(resources);
        }
    }

}

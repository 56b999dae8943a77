/*
 * Backs the home page. It loads page data, videos and order queue polls over GET, and keeps the
 * parsed page state in public fields that views read. loadHomeData sends the active shop id, the
 * location and a biztype, stores the shop detail for biztype 40 or 0, and pulls out two comment
 * texts. classifyMedia sorts a media list into named slots by modelType. Coupons are linked to
 * items by attachCoupon and checked against the cart when buildPackageDialog runs. reportClick
 * sends analytics built from gaCommodity, and loadShopInfo creates a nearby-shop loader on first
 * use, which attach then forwards to.
 */
package com.renlevik.mobile.kingkong.biz.datasource;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.renlaria.jupiter.location.LocationManager;
import com.renlaria.jupiter.location.model.JupiterLocation;
import com.renlaria.jupiter.mapi.entity.ErrorMsg;
import com.renlaria.jupiter.mapi.entity.JupiterRequest;
import com.renlaria.jupiter.mapi.entity.JupiterResponse;
import com.renlaria.jupiter.mapi.entity.Request;
import com.renlaria.jupiter.mapi.entity.Response;
import com.renlaria.jupiter.statistics.ElementEventType;
import com.renlaria.jupiter.statistics.EventParams;
import com.renlaria.jupiter.statistics.GAHelper;
import com.renlaria.jupiter.toolbox.CollectionUtil;
import com.renlaria.jupiter.toolbox.MapBuilder;
import com.renlevik.mobile.kingkong.base.a.AbstractDataSource;
import com.renlevik.mobile.kingkong.base.a.DataLoadAdapter;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item.BaseItem;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item.SelfSelectionItem;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.itemdialoghelper.ItemDialogHelper;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.itemdialoghelper.PackageDialogHelper;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.itemwrap.BaseItemWrap;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.itemwrap.SelfSelectionItemWrap;
import com.renlevik.mobile.kingkong.biz.config.AppUrls;
import com.renlevik.mobile.kingkong.biz.datasource.cart.CartManager;
import com.renlevik.mobile.kingkong.biz.datasource.entity.dataloader.HomePageDataLoader;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.CommentModel;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.GaCommodityModel;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.HomePageDataModel;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.HuiCouponDetailVO;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.MediaModelVO;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.MediaResourceDetailsVO;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.OperateArticleModel;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.OrderQueueModel;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.OrderSelfModel;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.OrderVerifyModel;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.PackageDialogModel;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.ShopInfoModel;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.SpecialResourceVo;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.VideoModel;
import com.renlevik.mobile.kingkong.biz.shop.DefaultShopSource;
import com.renlevik.mobile.kingkong.biz.shop.ShopDetailSource;
import com.renlevik.mobile.kingkong.biz.shop.ShopManager;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class HomePageDataSource extends AbstractDataSource {

    /**
     * Returned by getOrderQueues. loadOrderQueues does not fill it; its results go only to the
     * adapter.
     */
    public List<OrderQueueModel> orderQueues = new LinkedList<OrderQueueModel>();

    public List<OrderSelfModel> orderSelfModels = new ArrayList<OrderSelfModel>();

    public List<OperateArticleModel> operateArticles = new ArrayList<OperateArticleModel>();

    /**
     * Has no initial value, so it stays null until a caller assigns it.
     */
    public ArrayList<SpecialResourceVo> specialResources;

    /**
     * Value of the last type-10 comment seen by updateComments; null until one arrives.
     */
    private String primaryComment;

    /**
     * Value of the last type-20 comment seen by updateComments; null until one arrives.
     */
    private String secondaryComment;

    //优惠券列表
    public ArrayList<HuiCouponDetailVO> huiCoupons = new ArrayList<HuiCouponDetailVO>();

    public OrderVerifyModel orderVerify;

    public MediaModelVO mediaImage;

    public MediaModelVO mediaVideoCover;

    public MediaModelVO mediaBanner;

    public MediaModelVO mediaSlot;

    public MediaModelVO  mediaTag;

    /**
     * primaryMedia and secondaryMedia are the first and second entries with modelType 10, set by
     * classifyMedia.
     */
    public MediaModelVO primaryMedia;

    public MediaModelVO secondaryMedia;

    public MediaModelVO  mediaStory;

    public MediaModelVO  mediaExtra;

    /**
     * Built in the constructor with this source, so loadHomePageData has a loader from the start.
     */
    public HomePageDataLoader homePageLoader = null;

    public String pendingText;

    public boolean initialized = true;

    private List<MediaResourceDetailsVO> mediaResourceDetails = new LinkedList<MediaResourceDetailsVO>();

    /**
     * Created on the first loadShopInfo call; attach reaches it only after that.
     */
    private NearbyShopDataSource shopInfoLoader = null;

    public ItemDialogHelper itemDialogHelper = new ItemDialogHelper();

    public GaCommodityModel gaCommodity = new GaCommodityModel();

    public int selectedIndex = -1;

    public HomePageDataSource(){
        homePageLoader = new HomePageDataLoader(this);
    }


    /**
     * Builds the dialog model from the item, then sets couponValid from the item's own coupon and
     * the quantity of that item already in the cart.
     */
    public PackageDialogModel buildPackageDialog(SelfSelectionItem item){
        PackageDialogModel model = PackageDialogHelper.adapter(item);
        model.couponValid = isCouponAvailable(item.id, item.huiCouponDetailVO);
        return model;
    }

    /**
     * True only when the coupon, its base and its post rule all exist and couponStatus is 10. A
     * limitCount of 0 means no limit; otherwise the cart must hold fewer units of this item than
     * limitCount. Example: limitCount 2 with two wraps of this item at count 1 each gives 2, so
     * the result is false.
     */
    private boolean isCouponAvailable(int itemId, HuiCouponDetailVO coupon){
        boolean result = false;
        if(coupon != null && coupon.huiCouponBase != null && coupon.huiPostRule != null) {

            if(coupon.huiCouponBase.couponStatus == 10) {
                if (coupon.huiPostRule.limitCount == 0) {
                    result = true;
                } else {
                    int count = 0;
                    // Sums the counts over all self-selection wraps whose item has this id, since
                    // the same item can sit in more than one wrap. Each wrap is cast to
                    // SelfSelectionItemWrap.
                    List<BaseItemWrap> wraps = CartManager.getInstance().getSelfSelectionItemWraps();
                    for (BaseItemWrap wrap : wraps) {
                        if (((SelfSelectionItemWrap) wrap).item.id == itemId) {
                            count += wrap.count;
                        }
                    }

                    if (count < coupon.huiPostRule.limitCount) {
                        result = true;
                    }
                }
            }
        }

        return result;
    }


    public List<OrderQueueModel> getOrderQueues() {
        return orderQueues;
    }

    public List<OperateArticleModel> getOperateArticles() {
        return operateArticles;
    }

    public OrderVerifyModel getOrderVerify() {
        return orderVerify;
    }

    public MediaModelVO getPrimaryMedia() { return primaryMedia; }

    public MediaModelVO getMediaImage() {
        return mediaImage;
    }

    public MediaModelVO getMediaVideoCover() {
        return mediaVideoCover;
    }

    public MediaModelVO getMediaBanner() {
        return mediaBanner;
    }

    public MediaModelVO getMediaSlot() {
        return mediaSlot;
    }

    public List<OrderSelfModel> getOrderSelfModels() {
        return orderSelfModels;
    }

    public MediaModelVO getMediaTag() {
        return mediaTag;
    }

    public MediaModelVO getMediaStory() {
        return mediaStory;
    }

    public String getPrimaryComment(){
        return primaryComment;
    }
    public String getSecondaryComment() {
        return secondaryComment;
    }



    /**
     * Delegates to the loader built in the constructor.
     */
    public void loadHomePageData(DataLoadAdapter<HomePageDataModel> adapter){

        homePageLoader.loadHomePageData(adapter);

    }


    /**
     * 获取视频信息
     *
     * @param videoId  视频资源ID
     * @param adapter  视频数据适配器
     */
    public void loadVideo(String videoId, final DataLoadAdapter<VideoModel> adapter){
        MapBuilder builder = MapBuilder.create();
        builder.put("videoid", videoId);

        // A reply without data becomes a failure that carries the server's status code and
        // message.
        JupiterRequest<VideoModel> request = new JupiterRequest<VideoModel>(Request.GET, AppUrls.ApiEndpoints.videoInfoUrl, builder.getMap(), VideoModel.class, new Response.Listener<JupiterResponse<VideoModel>>() {
            @Override
            public void onResponse(JupiterResponse<VideoModel> response) {
                if (response.getData() != null) {
                    adapter.loadDataFinished(response.getData());
                } else {
                    adapter.loadDataFailed(ErrorMsg.build(response.getStatusCode(), response.getMessage()));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(ErrorMsg error) {
                adapter.loadDataFailed(error);
            }
        });

        sendRequest(request,adapter);
    }

    /**
     * 获取服务端的首页数据结果
     *
     * @param dataLoadAdapter
     */
    public void loadHomeData(final DataLoadAdapter<HomePageDataModel> dataLoadAdapter) {
        MapBuilder builder = MapBuilder.create();

        // Parameters: the active shop id always; latitude, longitude and city code only when a
        // location is known; and biztype taken from the shop priority.
        int shopId = ShopManager.getInstance().getActiveShopId();
        builder.put("storeid", "" + shopId);

        JupiterLocation location = LocationManager.getInstance().getLocation();
        if(location != null) {
            builder.put("userlat", "" + location.getLatitude());
            builder.put("userlng", "" + location.getLongitude());
            builder.put("cityid",  location.getCityCode());
        }

        // Kept in a final local so the callback decides where to store the shop detail by the
        // value sent in the request, not by the priority when the reply arrives.
        final int biztype = ShopManager.getInstance().getPriority();
        builder.put("biztype", "" + biztype);

        JupiterRequest<HomePageDataModel> request = new JupiterRequest<HomePageDataModel>(
                Request.GET, AppUrls.ApiEndpoints.firstPageUrl, builder.getMap(), HomePageDataModel.class, new Response.Listener<JupiterResponse<HomePageDataModel>>() {
            @Override
            public void onResponse(JupiterResponse<HomePageDataModel> response) {
                HomePageDataModel data = response.getData();
                if (data != null) {
                    // biztype 40 stores shopDetail in DefaultShopSource and 0 stores it in
                    // ShopDetailSource; any other value stores it nowhere.
                    if(biztype == 40){
                        DefaultShopSource.getInstance().setShop(data.shopDetail);
                    }
                    else if(biztype == 0){
                        ShopDetailSource.getInstance().setShop(data.shopDetail);
                    }

                    // Comments are parsed before the adapter runs, so the comment getters already
                    // return the new values inside loadDataFinished.
                    updateComments(data.comments);
                    dataLoadAdapter.loadDataFinished(data);
                } else {
                    // A reply without data is turned into code -1 with a fixed message.
                    dataLoadAdapter.loadDataFailed(ErrorMsg.build(-1, "首页数据获取失败"));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(ErrorMsg error) {
                dataLoadAdapter.loadDataFailed(error);
            }
        });

        sendRequest(request, null);
    }

    /**
     * A later comment of the same type overwrites an earlier one. Types other than 10 and 20 are
     * ignored, and a null list changes nothing, so the previous values stay.
     */
    public void updateComments(List<CommentModel> comments){
        if(comments != null){
            for(CommentModel model : comments) {
                if(model.getType() == 10) {
                    primaryComment = model.getValue();
                }
                else if(model.getType() == 20) {
                    secondaryComment = model.getValue();
                }
            }
        }
    }


    public void loadOrderQueues(List<String> viewIds,final DataLoadAdapter<List<OrderQueueModel>> adapter){
        MapBuilder builder = MapBuilder.create();

        // The id list is sent as one JSON array string; for example, ids a and b become ["a","b"].
        builder.put("orderViewIds", JSON.toJSONString(viewIds));
        JupiterRequest<HomePageDataModel> request = new JupiterRequest<HomePageDataModel>(
                Request.GET, AppUrls.ApiEndpoints.pollPairQueueUrl, builder.getMap(), HomePageDataModel.class, new Response.Listener<JupiterResponse<HomePageDataModel>>() {
            @Override
            public void onResponse(JupiterResponse<HomePageDataModel> response) {
                HomePageDataModel data = response.getData();
                // A missing or empty queue list is reported as a failure with code -1, not as an
                // empty success.
                if(data != null && !CollectionUtil.isEmpty(data.baseOrderQueues) ){
                    adapter.loadDataFinished(data.baseOrderQueues);
                }
                else{
                    adapter.loadDataFailed(ErrorMsg.build(-1, "参数错误"));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(ErrorMsg error) {
                adapter.loadDataFailed(error);
            }
        });
        sendRequest(request, null);
    }


    /**
     * Every slot is cleared first, so a media type missing from the new list does not keep its old
     * entry.
     */
    public void classifyMedia(List<MediaModelVO> resources){
        mediaImage = null;
        mediaVideoCover = null;
        mediaBanner = null;
        mediaSlot = null;
        mediaTag = null;
        mediaStory = null;
        primaryMedia = null;
        secondaryMedia = null;
        mediaExtra = null;

        if(resources != null) {

            List<MediaModelVO> sourceResource = new LinkedList<MediaModelVO>();

            for(MediaModelVO resource : resources){
                if(resource.modelType == 10){
                    sourceResource.add(resource);
                }
            }

            // Only the first two modelType-10 entries are used, in list order; a third is dropped.
            if(sourceResource.size() > 0){
                primaryMedia = sourceResource.get(0);
            }

            if(sourceResource.size() > 1){
                secondaryMedia = sourceResource.get(1);
            }


            // For each other type, the last matching entry in the list wins; model types not
            // listed here are ignored.
            for (MediaModelVO resource : resources) {
                switch (resource.modelType) {
                    case 20:
                        mediaImage = resource;
                        break;
                    case 30:
                        mediaVideoCover = resource;
                        break;
                    case 40:
                        mediaBanner = resource;
                        break;
                    case 50:
                        mediaSlot = resource;
                        break;
                    case 70:
                        mediaTag = resource;
                        break;
                    case 150:
                        mediaStory = resource;
                        break;
                    case 160:
                        mediaExtra = resource;
                    default:
                        break;
                }

            }
        }
    }


    /**
     * Matches the item id against each coupon's couponId. With several matches the last one in
     * huiCoupons is kept; with none, the item's coupon is left as it was.
     */
    public void attachCoupon(BaseItem item){
        for(HuiCouponDetailVO coupon : huiCoupons){
            if(coupon.huiCouponBase != null && item.id == coupon.huiCouponBase.couponId) {
                item.huiCouponDetailVO = coupon;
            }
        }
    }

    public void reportClick(){
        EventParams params = new EventParams();
        // A missing element id is replaced by "list_plus" and stays in gaCommodity, so later
        // reports reuse it.
        if(TextUtils.isEmpty(gaCommodity.elementId)){
            gaCommodity.elementId = "list_plus";
        }

        params.put("event_source", gaCommodity.eventSource)
                .put("merchid", gaCommodity.merchId)
                .put("position", gaCommodity.position)
                .put("activityid", gaCommodity.activityId)
                .put("title", gaCommodity.title)
                .put("event_id", gaCommodity.eventId)
                .put("module", gaCommodity.module);

        // Sends skuid when one is set and spuid otherwise; a skuId of 0 counts as unset.
        if(gaCommodity.skuId != 0) {
            params.put("skuid", gaCommodity.skuId);
        }
        else {
            params.put("spuid", gaCommodity.spuId);
        }

        GAHelper.trackEvent(gaCommodity.elementId, params, ElementEventType.CLICK);
    }


    /**
     * Creates the nearby-shop loader on first use and reuses it for later calls.
     */
    public void loadShopInfo(DataLoadAdapter<ShopInfoModel> adapter){
        if(shopInfoLoader == null){
            shopInfoLoader  = new NearbyShopDataSource();
        }

        shopInfoLoader.loadShopInfo(adapter);
    }

    @Override
    public void attach(){
        super.attach();
        // Only a loader already created by loadShopInfo is attached; one created after this call
        // is not attached here.
        if(shopInfoLoader != null){
            shopInfoLoader.attach();
        }
    }
}

/*
 * Aggregates the data for the home page of one store: special resources, store details, the recent
 * cart, orders, articles, coupons, media and comments, plus entrance switches.
 */
package com.renlevik.mobile.kingkong.biz.datasource.entity.mapi;

import java.util.ArrayList;
import java.util.List;

public class HomePageDataModel {
    /**
     * specialResources, comments and shopSelfOrders start as empty lists, so they stay non-null
     * unless overwritten; the other lists start null.
     */
    public ArrayList<SpecialResourceVo> specialResources = new ArrayList<SpecialResourceVo>(); // 特殊配置列表
    public String bizType; // 业务线类型
    public ShopDetailVO shopDetail; // 默认门店信息
    public String portrait; // 门店头像

    public RecentShoppingCart recentShoppingCart; // 最近的购物车
    public OrderVerifyModel orderVerify;
    public List<OperateArticleModel> operateArticles;
    public ArrayList<HuiCouponDetailVO> huiCouponDetails = null;// 汇券列表
    public List<MediaModelVO> mediaModels; // 基础营销位
    public List<CommentModel> comments = new ArrayList<CommentModel>(); // 顾客评论
    public String redPacketUrl;
    public List<OrderQueueModel> baseOrderQueues;
    public List<OrderSelfModel> shopSelfOrders = new ArrayList<OrderSelfModel>();

    public int selfPickUpEntrance; // 自提入口开关
    public int takeOutEntrance; // 外卖入口开关
}

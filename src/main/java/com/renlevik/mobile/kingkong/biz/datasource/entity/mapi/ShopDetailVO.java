/*
 * Describes one shop entry for a list, with location, name, status codes, tags and distance, plus
 * client-side flags for the divider and selection state; getShopId exposes storeId so the shop can
 * be handled as a ShopIdentifiable.
 */
package com.renlevik.mobile.kingkong.biz.datasource.entity.mapi;

import com.renlevik.mobile.kingkong.biz.shop.ShopIdentifiable;

import java.io.Serializable;
import java.util.ArrayList;

public class ShopDetailVO implements ShopIdentifiable, Serializable {

    /**
     * Coordinates are strings, so they must be parsed before any numeric use.
     */
    public String lat;
    public String lng;
    public String storeAddress;
    public String storeName;
    public int storeId;

    /**
     * 0:普通商铺、1:智能门店 2:品牌入驻
     */
    public int status;
    /**
     * 商铺类型
     */
    public int selfPickUpStatus;
    /**
     * 商铺成交类型； m-外卖；o-自提
     */
    public String sourceType;
    /**
     * 商铺标签
     */
    public ArrayList<String> shopTags;
    /**
     * 距离说明
     */
    public String distanceDesc;
    /**
     * 商家距离
     */
    public double distance;

    /**
     * 该店铺是否是一个预约了2000单以上的外卖小哥，与用户位置相关
     */
    public boolean isAShopWhichOrderedAround2000Only;

    /**
     * 是否需要去掉分割线
     */
    public boolean isNeedDividerLine = false;

    /**
     * 店铺状态对象
     */
    public BizShopStatusVo shopStatusVo;

    /**
     * 按钮状态
     */
    public boolean beSelected = false;

    /**
     * Identity comes from storeId, so changing storeId also changes what ShopIdentifiable callers
     * see.
     */
    @Override
    public int getShopId() {
        return storeId;
    }
}

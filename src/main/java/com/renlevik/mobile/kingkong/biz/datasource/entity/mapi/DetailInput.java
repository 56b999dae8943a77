/*
 * Carries the inputs for opening a commodity detail view. When a BaseItem is attached, its ID and
 * type take precedence over the plain itemId and itemtype strings.
 */
package com.renlevik.mobile.kingkong.biz.datasource.entity.mapi;

import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item.BaseItem;

public class DetailInput {
    public String biztype;
    public String itemtype;
    public String itemId;
    public BaseItem item;
    public int storeId;  // 门店id

    public boolean fromHomeMenuTopBannerCommodityDetail = false; // 是否来自首页金刚区顶部广告栏商品详情
    public boolean isSelfPickClosed; // 自提门店是否封店

    /**
     * Only biztype "20" opts out of full screen; biztype must be non-null here because equals is
     * called on it.
     */
    public boolean needFullSreen() {
        return !biztype.equals("20");
    }

    /**
     * Single items are identified by merchId, and all other item types by id, both turned into
     * text.
     */
    public String getItemId() {
        if (null == item) {
            return itemId;
        }

        return item.getItemType() == BaseItem.ITEMTYPE.SINGLEITEM_TYPE ? ("" + item.merchId) : ("" + item.id);
    }

    /**
     * Single and multiple items report their own type as text; any other type maps to "30".
     */
    public String getItemType() {
        if (null == item) {
            return itemtype;
        }

        return (item.getItemType() == BaseItem.ITEMTYPE.SINGLEITEM_TYPE ||
                item.getItemType() == BaseItem.ITEMTYPE.MULTIPLE_TYPE)
                ? ("" + item.getItemType()) : "30";
    }
}

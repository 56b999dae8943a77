/*
 * Result of the first load of a shop's order page: shop info, categorised items, coupon and
 * discount data, point limits and point rules.
 */
package com.renlevik.mobile.kingkong.biz.datasource.entity.mapi;

import java.util.ArrayList;

public class ListSkuForOrderByFirstNewResult {
    public ShopInfoModel shopInfoVO = null;
    public ListItemCategoryVO itemCategoryVO;
    public String couponsJson;
    public String discountJs;
    public ScoreLimit userPointObtainLimitVO;
    public ArrayList<OrderScore> pointRuleVOs;
    public int isLocationShop;
    public ArrayList<HuiCouponDetailVO> huiCouponDetails = null;
    public ArrayList<ListCategoryVO> categoryVOs;

    /**
     * Only shopInfoVO decides emptiness, so a result that has items but no shop info still counts
     * as empty.
     */
    public boolean isEmpty() {
        return shopInfoVO == null;
    }
}

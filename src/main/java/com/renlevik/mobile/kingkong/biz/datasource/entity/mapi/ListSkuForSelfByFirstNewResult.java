/*
 * Result of the first load of a self-pickup shop: shop detail and status, coupons, the discountJs
 * string, categories and categorised items.
 */
package com.renlevik.mobile.kingkong.biz.datasource.entity.mapi;

import java.util.ArrayList;
import java.util.List;

public class ListSkuForSelfByFirstNewResult {
    public ShopDetailVO shopDetailVo;                         // 自提门店VO
    public BizShopStatusVo shopStatusVo;
    public ArrayList<HuiCouponDetailVO> huiCouponDetails = null;
    public String couponsJson;
    public String discountJs;
    public List<ListCategoryVO> categoryVOs;
    public ListItemCategoryVO itemCategoryVO;
}

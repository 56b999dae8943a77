/*
 * Data holder for a commodity list: coupon details, categories, SPUs, and the discount and coupon
 * payload strings.
 */
package com.renlevik.mobile.kingkong.biz.datasource.entity.mapi;

import java.util.ArrayList;
import java.util.List;

public class CommodityListModel {
    public ArrayList<HuiCouponDetailVO> huiCouponDetails = null;
    public List<CategoryModel> categoryVOs;
    public List<SpuVOModel> spuVOs;
    public String discountJs;
    public String couponsJson;
}

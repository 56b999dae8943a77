/*
 * Data holder grouping categories, SPUs, coupon and discount payload strings, and shop detail and
 * status for one commodity listing.
 */
package com.renlevik.mobile.kingkong.biz.datasource.entity.mapi;

import java.util.List;

public class AllSelfCommodityModel {
    public String couponsJson;
    public List<CategoryModel> categoryVOs;
    public List<SpuVOModel> spuVOs;
    public String discountJs;
    public ShopDetailVO shopDetailVo;
    public ShopStatusVO shopStatusVo;
}

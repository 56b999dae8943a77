/*
 * Data holder for the take-away commodity listing: categories, SPUs, coupon and discount strings,
 * shop status, take-out conditions and selected address.
 */
package com.renlevik.mobile.kingkong.biz.datasource.entity.mapi;

import java.util.List;

/**
 * 外卖模型
 */

public class AllTakeAwayCommodityModel {
    public String couponsJson;
    public List<CategoryModel> categoryVOs;
    public List<SpuVOModel> spuVOs;
    public String discountJs;
    public ShopStatusVO shopStatusVo;
    public TakeOutConditionVOModel takeOutConditionVo;
    public TakeOutSelectAddressModel takeOutSelectAddressResult;
}

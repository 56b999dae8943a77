/*
 * Describes one package offer: its identity, type, status, display prices as strings, category
 * ids, video and detail media, and the SPUs and SKUs it contains. actualPrice is originalPrice
 * less the discount, so an original of 30.00 with 5.00 off shows 25.00.
 */
package com.renlevik.mobile.kingkong.biz.datasource.entity.mapi;

import java.util.ArrayList;

public class ListPackageItemVO {
    public int packageId;                           // 套餐id
    public String packageName;                      // 套餐名称
    public String packageDesc;                      // 套餐描述
    public String packageThumb;                     // 套餐图片
    public int packageType;                         // 套餐类型， 1：单品自由搭 2：组合搭配自由换
    public int packageStatus;                       // 套餐状态,  1: 有货 2: 下架
    public boolean priceInequality;                 // true: 不一致 false: 一致
    public String actualPrice;                      // 套餐编辑的实际售价(原价 - 减去的钱数),用于展示
    public String originalPrice;                    // 套餐编辑的原价 (sku_actual_price总和),用于展示
    public ArrayList<Integer> backCategoryIds;      // 后台分类id集合
    public String discountDesc;                     // 套餐的优惠描述
    public String netContent;                       // 包含商品的净重
    public String shelfLifeDays;                    // 保质期
    public int itemSort;                            // 商品排序

    //视频相关属性
    public String videoId;                          // 视频id
    public String hDThumb;                          // 视频拉伸图的高清缩略图的access_code
    public String videoImg;
    public String detailDesc;
    public String detailImageUrl;

    public String spuUnit;

    /**
     * SPUs and SKUs are kept in separate lists, and nothing in this class ties a SKU to its SPU.
     */
    public ArrayList<PackageSpuViewVO> spuViews;

    public ArrayList<BaseCommodityMarkListVo> itemMarks;

    public ArrayList<SkuModel> skuViews;


}

/*
 * Describes one sellable SKU: merchant, units, original and discounted prices, back-end category
 * ids, media, short name, features and marks. Prices are strings, so any arithmetic must parse
 * them first.
 */
package com.renlevik.mobile.kingkong.biz.datasource.entity.mapi;

import java.util.ArrayList;

public class ListSingleItemVO {
    public int skuId;
    public String skuName;                          // SKU商品名称
    public String skuDesc;                          // SKU文字描述
    public String skuThumb;                         // SKU图片缩略图地址
    public int skuStatus;                           // SKU状态, 1: 上架(在售) 2:下架(已被删除)

    public int merchId; //商户ID
    public String skuUnit;                          // sku主单位
    public String spuUnit;
    public String skuOriginalPrice;                 // SKU原始价格
    public String skuActualPrice;                   // SKU优惠价
    public String netContent;                       // 商品净含量
    public String shelfLifeDays;                    // 保质期
    public int itemSort;                            // 商品排序
    public String unitName;

    public ArrayList<Integer> backCategoryIds;      // 后台分类id集合
    //视频相关属性
    public String videoId;                          // 视频id
    public String hDThumb;
    public String videoImg;
    public String detailDesc;
    public String detailImageUrl;
    public String skuShortName;

    /**
     * Feature entries of the SKU; null when the response omits them, since no default is assigned.
     */
    public ArrayList<BaseFeaturesVO> featuresVOs;

    public ArrayList<BaseCommodityMarkListVo> itemMarks;

}

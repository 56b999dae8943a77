/*
 * Describes one SPU that offers several SKUs: display text, string prices, video and detail media,
 * sort order and item marks. When priceInequality is true the SKUs in skuViews differ in price, so
 * spuActualPrice alone cannot stand for every SKU.
 */
package com.renlevik.mobile.kingkong.biz.datasource.entity.mapi;

import java.util.ArrayList;

public class ListMultiItemVO {
    public int spuId;
    public String spuName;                          // SPU商品名称
    public String spuDesc;                          // SPU文字描述
    public String spuThumb;                         // SPU图片缩略图地址
    public int spuStatus;                           // SPU状态, 1: 上架(在售) 2:下架(已被删除)
    public boolean priceInequality;                 // SKU的价格是否不一致，true: 不一致 false: 一致

    public int merchId;

    public String spuUnit;                          // sku主单位
    public String spuOriginalPrice;                 // SPU原始价格
    public String spuActualPrice;                  // SPU价格
    public String netContent;                       // 商品净含量
    public String shelfLifeDays;                    // 保质期
    public int itemSort;                            // 商品排序

    //视频相关属性
    public String videoId;                          // 视频id
    public String hDThumb;                          // 视频拉伸图的高清缩略图的access_code
    public String videoImg;

    public String detailDesc;
    public String detailImageUrl;

    //一个单品对应多个Sku
    public ArrayList<SkuModel> skuViews;

    /**
     * Display marks for this item; null when the response omits them, since no default is
     * assigned.
     */
    public ArrayList<BaseCommodityMarkListVo> itemMarks;
}

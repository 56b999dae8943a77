package com.renlevik.mobile.kingkong.biz.datasource.entity.mapi;

import java.util.ArrayList;

/**
 * Spu列表model
 */
public class SpuModel {

    /**
     * id
     */
    public int spuId;
    /**
     * 状态
     */
    public int spuStatus;
    /**
     * 名
     */
    public String spuName;
    /**
     * 缩略图
     */
    public String spuThumb;
    /**
     * 描述
     */
    public String spuDesc;
    /**
     * 实际价格
     */
    public String spuActualPrice;
    /**
     * 原价
     */
    public String spuOriginalPrice;
    /**
     * sku上方标签
     */
    public ArrayList<BaseCommodityMarkListVo> itemMarks;
    /**
     * spu下sku列表
     */
    public ArrayList<SkuModel> skuViews;
    /**
     * spu下sku价格不等
     */
    public boolean priceInequality;
}

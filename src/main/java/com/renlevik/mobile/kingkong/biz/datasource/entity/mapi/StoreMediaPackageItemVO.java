/*
 * Extends ListPackageItemVO with the contained SKUs, a short note and the two price strings.
 */
package com.renlevik.mobile.kingkong.biz.datasource.entity.mapi;

import java.util.ArrayList;

public class StoreMediaPackageItemVO extends ListPackageItemVO {

    /**
     * 包含SKU列表
     */
    public ArrayList<HomeFragmentSku> skuViews;


    public String spuBrief;   // spu备注

    public String originalPrice;     // 市场价格
    public String actualPrice;   // 折扣价
}

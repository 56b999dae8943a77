/*
 * Extends ListSingleItemVO with feature tags, discount and original price strings, and a short
 * note.
 */
package com.renlevik.mobile.kingkong.biz.datasource.entity.mapi;

import java.util.ArrayList;

public class StoreMediaSingleItemVO extends ListSingleItemVO {

    //sku 标签
    public ArrayList<BaseFeaturesVO> features;
    //折扣价
    public String actualPrice;
    //原价
    public String originalPrice;
    //sku 备注
    public String skuBrief;
}

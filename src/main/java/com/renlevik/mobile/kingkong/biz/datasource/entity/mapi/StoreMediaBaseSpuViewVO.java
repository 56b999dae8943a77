package com.renlevik.mobile.kingkong.biz.datasource.entity.mapi;

import java.util.ArrayList;

/**
 * 来自《店铺媒体信息列表::多 型正餐SPU aka 套餐（Spu下有sku）》 对应字段，请谨慎修改字段值
 */
public class StoreMediaBaseSpuViewVO extends ListMultiItemVO {
    // 市场价格
    public String originalPrice;
    // 折扣价
    public String actualPrice;
    // 包含sku列表
    public ArrayList<HomeFragmentSku> skuViews;
    // spu备注
    public String spuBrief;
}

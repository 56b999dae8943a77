/*
 * Holds a flat, publicly mutable snapshot of one SKU (id, count, name, image, prices as strings,
 * unit, description, status) for coupon submit payloads. The no-argument constructor leaves every
 * field at its default, while the wrapper constructor fills them all from a SkuWrapper.
 */
package com.renlevik.mobile.kingkong.biz.datasource.entity.presenter;

import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.itemwrap.SkuWrapper;

public class CouponSku {
    /** 商品名称 */
    public String skuName;
    /** 商品id*/
    public int skuId;
    /** 商品个数*/
    public int count;
    /** 商品主图*/
    public String skuThumb;
    /** 商品原始价格*/
    public String skuOriginalPrice;
    /** 商品实际价格*/
    public String skuActualPrice;
    /** 商品单位*/
    public String skuUnit;

    public String skuDesc;

    //套餐子项名称
    public String spuName;

    // 状态
    public int status;

    public CouponSku(){

    }



    /**
     * Takes count from the wrapper itself and every other field from wrap.skuModel, so a null wrap
     * or skuModel throws NullPointerException.
     */
    public CouponSku(SkuWrapper wrap){
        this.skuId = wrap.skuModel.skuId;
        this.count = wrap.count;
        this.skuName = wrap.skuModel.skuName;
        this.skuThumb = wrap.skuModel.skuThumb;
        this.skuOriginalPrice = wrap.skuModel.skuOriginalPrice;
        this.skuActualPrice = wrap.skuModel.skuActualPrice;
        this.skuUnit = wrap.skuModel.skuUnit;
        this.spuName = wrap.skuModel.skuName;
        this.status = wrap.skuModel.skuStatus;

        this.skuDesc = wrap.skuModel.skuDesc;

    }
}

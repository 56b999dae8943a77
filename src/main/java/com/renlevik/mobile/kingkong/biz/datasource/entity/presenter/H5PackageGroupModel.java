/*
 * Carries a package-group (gift list) product in the shape used by the H5 layer. It is built from
 * a SpuVOModel by copying its id, count, prices, coupon fields and local id, and by turning each
 * sku into a CouponSku. SpuVOModel's own constructor converts such a model back, so localSpuId
 * travels both ways and equality survives the round trip.
 */
package com.renlevik.mobile.kingkong.biz.datasource.entity.presenter;

import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.SkuVOModel;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.SpuVOModel;

import java.util.ArrayList;
import java.util.List;

public class H5PackageGroupModel {

    public static final int OVER_LIMIT_EXCEED = 10; //超过限购次数
    public static final int OVER_LIMIT_NOT_EXCEED = 20; //未超过限购次数

    public int spuId;
    /**
     * Starts as an empty list, so the converting constructor can append directly and the no-arg
     * constructor leaves no null list.
     */
    public List<CouponSku> couponSkus = new ArrayList<>();
    public int count;
    public int localSpuId;

    public String actualPrice;
    public String originPrice;
    /**
     * Holds OVER_LIMIT_EXCEED or OVER_LIMIT_NOT_EXCEED; the converting constructor does not set
     * it, so it stays 0 there.
     */
    public int overLimit;
    public int limitCount;
    public String couponPrice;
    public String spuName;
    public String spuThumb;
    public String desc; // 描述
    public int couponStatus; // 使用 COUPON_STATUS_DISABLE 或者 COUPON_STATUS_ENABLE 进行判断
    public int totalCount;


    public H5PackageGroupModel(SpuVOModel spuVOModel) {
        this.spuId = spuVOModel.spuId;
        this.count = spuVOModel.count;
        // spuVOModel.skuVOs must be non-null; the sku order is kept.
        for (SkuVOModel skuVOModel : spuVOModel.skuVOs) {
            CouponSku couponSku = new CouponSku(skuVOModel);
            couponSkus.add(couponSku);
        }
        localSpuId = spuVOModel.localSpuId;
        actualPrice = spuVOModel.spuNewActualPrice;
        originPrice = spuVOModel.spuOriginalPrice;
        couponPrice = spuVOModel.couponPrice;
        spuName = spuVOModel.spuName;
        spuThumb = spuVOModel.spuThumb;
        limitCount = spuVOModel.couponLimitCount;
        couponStatus = spuVOModel.couponStatus;
        totalCount = spuVOModel.totalCount;
        desc = spuVOModel.spuDesc;
    }

    public H5PackageGroupModel() {
    }

    /**
     * sku for package group sku
     */
    public static class CouponSku {
        public String skuName;
        public String skuUnit;
        public int skuId;
        public String skuOriginalPrice;
        public String skuActualPrice;
        public String skuThumb;
        public int count;
        public String spuName;
        public int status;
        public String skuDesc;

        /**
         * Copies the sku's fields one to one, with skuNewActualPrice stored as skuActualPrice.
         */
        public CouponSku(SkuVOModel skuVOModel) {
            this.skuId = skuVOModel.skuId;
            this.count = skuVOModel.count;
            this.skuName = skuVOModel.skuName;
            this.skuThumb = skuVOModel.skuThumb;
            this.skuOriginalPrice = skuVOModel.skuOriginalPrice;
            this.skuActualPrice = skuVOModel.skuNewActualPrice;
            this.skuUnit = skuVOModel.skuUnit;
            this.spuName = skuVOModel.spuName;
            this.status = skuVOModel.status;
            this.skuDesc = skuVOModel.skuDesc;
        }

        public CouponSku() {
        }
    }

}

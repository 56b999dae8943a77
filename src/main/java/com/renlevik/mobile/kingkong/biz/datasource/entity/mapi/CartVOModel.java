/*
 * One cart line built from either an SKU or an SPU model, with prices kept as decimal strings and
 * summed through BigDecimal. getActualPriceSum charges up to couponLimitCount units at couponPrice
 * and the remaining units at the actual or original price, while getOriginalPriceSum ignores
 * coupons. The class also serves as a Comparator that orders lines by descending original price.
 * Two lines are equal when their id matches.
 */
package com.renlevik.mobile.kingkong.biz.datasource.entity.mapi;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.util.Comparator;

public class CartVOModel implements Comparator<CartVOModel> {
    public String thumb;
    public String name;
    public String desc;
    public String originalPrice;
    public String actualPrice;
    public int status;
    public int count;
    public boolean check;
    public int skuId;
    public int spuId;
    public int type;
    public int id;
    /**
     * A default of 0 with couponPrice "0" means lines built from an SKU carry no coupon portion in
     * getActualPriceSum.
     */
    public int couponLimitCount = 0;
    public String couponPrice = "0";

    public CartVOModel(SkuVOModel skuVOModel) {
        // id takes the local SKU id, which equals compares; spuId stays 0 and the coupon fields
        // keep their defaults.
        id = skuVOModel.localSkuId;
        name = skuVOModel.skuName;
        thumb = skuVOModel.skuThumb;
        desc = skuVOModel.getDesc();
        originalPrice = skuVOModel.skuOriginalPrice;
        actualPrice = skuVOModel.skuNewActualPrice;
        status = skuVOModel.status;
        count = skuVOModel.count;
        check = skuVOModel.check;
        skuId = skuVOModel.skuId;
        type = skuVOModel.spuType;
    }

    public CartVOModel(SpuVOModel spuVOModel) {
        // id takes the local SPU id; only this constructor copies the coupon limit and coupon
        // price.
        id = spuVOModel.localSpuId;
        name = spuVOModel.spuName;
        thumb = spuVOModel.spuThumb;
        desc = spuVOModel.spuDesc;
        originalPrice = spuVOModel.spuOriginalPrice;
        actualPrice = spuVOModel.spuNewActualPrice;
        status = spuVOModel.status;
        count = spuVOModel.count;
        check = spuVOModel.check;
        spuId = spuVOModel.spuId;
        type = spuVOModel.spuType;
        couponLimitCount = spuVOModel.couponLimitCount;
        couponPrice = spuVOModel.couponPrice;
    }

    public BigDecimal getActualPriceSum() {

        BigDecimal couponPriceSum = new BigDecimal(0);
        BigDecimal actualPriceSum = new BigDecimal(0);
        // Coupon units are capped at count: count 3, limit 5 and couponPrice "2" give 3*2 = 6.
        if (couponLimitCount >= count) {
            couponPriceSum = new BigDecimal(count).multiply(new BigDecimal(couponPrice));
        } else {
            couponPriceSum = new BigDecimal(couponLimitCount).multiply(new BigDecimal(couponPrice));
        }

        // This is negative when the coupon limit exceeds count; the branches below then add
        // nothing.
        int unCouponCount = count - couponLimitCount;

        // 没有实际价格时取原价
        if (TextUtils.isEmpty(actualPrice)) {
            if (unCouponCount > 0) {
                actualPriceSum = new BigDecimal(unCouponCount).multiply(new BigDecimal(originalPrice));
            }
        } else {
            // Types 10, 20 and 30 charge the remaining units at the original price even when an
            // actual price exists. For example, count 3, limit 1, couponPrice "5" and
            // originalPrice "10" give 5 + 2*10 = 25, whereas another type with actualPrice "8"
            // gives 21.
            if (type == 10 || type == 20 || type == 30) {
                actualPriceSum = new BigDecimal(Math.max(unCouponCount, 0)).multiply(new BigDecimal(originalPrice));
            } else {
                if (unCouponCount > 0) {
                    actualPriceSum = new BigDecimal(unCouponCount).multiply(new BigDecimal(actualPrice));
                }
            }
        }

        return couponPriceSum.add(actualPriceSum);
    }

    public BigDecimal getOriginalPriceSum() {
        // Plain original price times count, with no coupon or actual-price adjustment.
        return new BigDecimal(originalPrice).multiply(new BigDecimal(count));
    }

    /**
     * 比较两个Object的大小，我们这里按照价格降序排列
     */
    @Override
    public int compare(CartVOModel mCartVOModel1, CartVOModel mCartVOModel2) {
        // Both prices are parsed from originalPrice and compared as floats: "12.5" sorts before
        // "9", since 12.5 > 9 returns -1.
        BigDecimal bd1 = new BigDecimal(mCartVOModel1.originalPrice);
        BigDecimal bd2 = new BigDecimal(mCartVOModel2.originalPrice);
        if (bd1.floatValue() == bd2.floatValue())
            return 0;
        else if (bd1.floatValue() > bd2.floatValue())
            return -1;
        else
            return 1;
    }

    @Override
    public boolean equals(Object o) {
        boolean result =false;
        if (o != null) {
            if(this==o){
                result=true;
            }else if(this.getClass()==o.getClass()){
                // Only id decides equality; names and prices are not compared.
                result= ((CartVOModel)o).id != id ? false : true;
            }
        }
        return result;
    }
}

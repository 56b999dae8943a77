/*
 * Turns cart wrappers of fast-food items into submit models. buildH5FastFoodModels keeps only
 * wrappers that are selected and have status 10. For each one it copies the id, per-unit prices as
 * strings, image, title and purchase-limit counts into a new model. It then calls buildCouponSkus,
 * which turns each FastFoodGroup into an H5FastFoodSkus holding that group's selected SKUs as
 * CouponSku objects. Each kept wrapper's item is cast to FastFoodItem without a check.
 */
package com.renlevik.mobile.kingkong.biz.datasource.entity.presenter;

import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item.FastFoodItem;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.FastFoodGroup;

import java.util.ArrayList;
import java.util.List;

public class H5FastFoodItemForSubmit {

    public int spuId;
    public int count;

    public int localSpuId;

    //商品主图
    public String spuThumb;
    //商品名称
    public String spuName;
    //是否超出限购数量
    public int overLimit;

    public int limitCount;
    public int totalCount;

    public String actualPrice;
    public String originPrice;

    public ArrayList<H5FastFoodSkus> couponSkus;

    /*快餐 这里有上面商品名称 有下面的子项选择（每个组又有一个商品名称 + 每个组下面可选的也是一个商品名称 + 总金额）  */
    public static ArrayList<H5FastFoodItemForSubmit> buildH5FastFoodModels(List<com.renlevik.mobile.kingkong.biz.businesslogic.commodity.itemwrap.FastFoodItemWrap> fastFoodItemWrapList){
        ArrayList<H5FastFoodItemForSubmit> couponSkusList = new ArrayList<>();
        for(com.renlevik.mobile.kingkong.biz.businesslogic.commodity.itemwrap.FastFoodItemWrap fastFoodItemWrap : fastFoodItemWrapList) {
            // Wrappers failing either test are skipped, so an input with nothing selected yields
            // an empty list rather than null.
            if (fastFoodItemWrap.status == 10 && fastFoodItemWrap.selected) {
                H5FastFoodItemForSubmit h5FastFoodModel = new H5FastFoodItemForSubmit();
                h5FastFoodModel.spuId = ((FastFoodItem) fastFoodItemWrap.item).id;
                h5FastFoodModel.count = fastFoodItemWrap.count;
                h5FastFoodModel.originPrice = fastFoodItemWrap.getOriginalPriceByOne() + "";
                h5FastFoodModel.actualPrice = fastFoodItemWrap.getActualPriceByOne() + "";
                h5FastFoodModel.spuThumb = ((FastFoodItem) fastFoodItemWrap.item).thumb;
                h5FastFoodModel.spuName = ((FastFoodItem) fastFoodItemWrap.item).title;
                // Set to 20, the same value as H5SelfSelectionItemForSubmit.OVER_LIMIT_NOT_EXCEED,
                // so this method never marks a fast-food item as over the limit.
                h5FastFoodModel.overLimit = 20;
                h5FastFoodModel.localSpuId = fastFoodItemWrap.getUniqueId();

                // Limit counts are copied only when both the coupon detail and its post rule
                // exist; otherwise limitCount and totalCount stay 0.
                if (((FastFoodItem) fastFoodItemWrap.item).huiCouponDetailVO != null && ((FastFoodItem) fastFoodItemWrap.item).huiCouponDetailVO.huiPostRule != null) {
                    h5FastFoodModel.limitCount = ((FastFoodItem) fastFoodItemWrap.item).huiCouponDetailVO.huiPostRule.limitCount;
                    h5FastFoodModel.totalCount = ((FastFoodItem) fastFoodItemWrap.item).huiCouponDetailVO.huiPostRule.totalCount;
                }
                h5FastFoodModel.couponSkus = buildCouponSkus(fastFoodItemWrap);
                couponSkusList.add(h5FastFoodModel);
            }
        }
        return couponSkusList;
    }


    private static  ArrayList<H5FastFoodSkus> buildCouponSkus(com.renlevik.mobile.kingkong.biz.businesslogic.commodity.itemwrap.FastFoodItemWrap  fastFoodItemSkus){
        ArrayList<H5FastFoodSkus> h5FastFoodSkusList =   new ArrayList<>();

        // A null or empty group list returns an empty list, so couponSkus is never null on models
        // built here.
        if(fastFoodItemSkus.fastFoodGroups == null || fastFoodItemSkus.fastFoodGroups.isEmpty()){
            return h5FastFoodSkusList;
        }

        for(FastFoodGroup fastFoodGroup : fastFoodItemSkus.fastFoodGroups){
            H5FastFoodSkus h5FastFoodSkus = new H5FastFoodSkus();
            h5FastFoodSkus.commoditySign = fastFoodGroup.commoditySign;
            ArrayList<CouponSku> couponSkuArrayList = new ArrayList<>();
            // Each group's selectedSkus is iterated directly and must be non-null; an empty one
            // gives that group an empty payCouponSkus list.
            for(com.renlevik.mobile.kingkong.biz.businesslogic.commodity.itemwrap.SkuWrapper skuWrapper : fastFoodGroup.selectedSkus){
                couponSkuArrayList.add(new CouponSku((skuWrapper)));
            }

            h5FastFoodSkus.payCouponSkus = couponSkuArrayList;
            h5FastFoodSkusList.add(h5FastFoodSkus);
        }
        return h5FastFoodSkusList;
    }

}

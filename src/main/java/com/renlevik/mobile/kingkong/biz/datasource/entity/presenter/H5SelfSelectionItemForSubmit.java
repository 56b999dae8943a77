/*
 * Converts one self-selection cart wrapper into one or two submit models.
 * buildH5SelfSelectionItemListForSubmit compares the wrapper's count with its available coupon
 * count. If the count fits, it returns a single model from buildH5SelfSelectionItemForSubmit.
 * Otherwise it builds two copies and splits the quantity into a within-limit entry and an
 * over-limit entry priced at the original price. The private builder copies ids, prices, image,
 * title, subtitle and selected SKUs, and reads limits from the item's coupon detail.
 */
package com.renlevik.mobile.kingkong.biz.datasource.entity.presenter;

import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item.SelfSelectionItem;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.itemwrap.SelfSelectionItemWrap;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.itemwrap.SkuWrapper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class H5SelfSelectionItemForSubmit {

    public int spuId;
    public int count;

    public int localSpuId;

    public String actualPrice;
    public String originPrice;
    //商品主图
    public String spuThumb;
    //商品名称
    public String spuName;
    //是否超出限购数量
    public int overLimit;

    public int limitCount;


    /** 总共可购买数*/
    public int totalCount;
    /** 售罄状态*/
    public int couponStatus;

    /** 商品的小类型子标题*/
    public String desc;


    /**
     * These are the overLimit markers: EXCEED flags the quantity bought beyond the coupon
     * allowance, and the constructor defaults every model to NOT_EXCEED.
     */
    public static final int OVER_LIMIT_EXCEED = 10;
    public static final int OVER_LIMIT_NOT_EXCEED = 20;

    public List<CouponSku> couponSkus;

    /** 构造函数 */
    public H5SelfSelectionItemForSubmit(){
        couponSkus = new ArrayList<>();
        overLimit = OVER_LIMIT_NOT_EXCEED;
    }

    public static List<H5SelfSelectionItemForSubmit> buildH5SelfSelectionItemListForSubmit(SelfSelectionItemWrap selfSelectionItemWrap){
        List<H5SelfSelectionItemForSubmit> h5SelfSelectionItemForSubmits = new LinkedList<>();

        // For example, count 5 with availableCouponCount 3 gives a passed entry of 3 and a failed
        // entry of 2. With availableCouponCount 0, only the failed entry of 5 is returned.
        if(selfSelectionItemWrap.count > selfSelectionItemWrap.availableCouponCount){
            H5SelfSelectionItemForSubmit passedItem = buildH5SelfSelectionItemForSubmit(selfSelectionItemWrap);
            passedItem.count = selfSelectionItemWrap.availableCouponCount;

            H5SelfSelectionItemForSubmit failedItem = buildH5SelfSelectionItemForSubmit(selfSelectionItemWrap);
            failedItem.count = selfSelectionItemWrap.count - selfSelectionItemWrap.availableCouponCount;
            failedItem.overLimit = OVER_LIMIT_EXCEED;
            // The over-limit part gets no coupon price, so its actualPrice is replaced by the
            // selected original price.
            failedItem.actualPrice = selfSelectionItemWrap.getSelectedOriginalPrice() + "";

            if(passedItem.count != 0){
                h5SelfSelectionItemForSubmits.add(passedItem);
            }
            h5SelfSelectionItemForSubmits.add(failedItem);
        }else{
            // Any count equal to or below the allowance stays whole in a single within-limit
            // model.
            h5SelfSelectionItemForSubmits.add(buildH5SelfSelectionItemForSubmit(selfSelectionItemWrap));
        }
        return h5SelfSelectionItemForSubmits;
    }


    private static H5SelfSelectionItemForSubmit buildH5SelfSelectionItemForSubmit(SelfSelectionItemWrap selfSelectionItemWrap) {
        H5SelfSelectionItemForSubmit h5SelfSelectionItemForSubmit = new H5SelfSelectionItemForSubmit();
        // The item must be a SelfSelectionItem for this cast, and selectedSkus is iterated
        // directly, so it must be non-null.
        h5SelfSelectionItemForSubmit.spuId = ((SelfSelectionItem) selfSelectionItemWrap.item).id;
        h5SelfSelectionItemForSubmit.count = selfSelectionItemWrap.count;

        for(SkuWrapper skuWrapper : selfSelectionItemWrap.selectedSkus){
            CouponSku couponSku = new CouponSku(skuWrapper);
            h5SelfSelectionItemForSubmit.couponSkus.add(couponSku);
        }
        h5SelfSelectionItemForSubmit.localSpuId = selfSelectionItemWrap.getUniqueId();
        h5SelfSelectionItemForSubmit.actualPrice = selfSelectionItemWrap.getActualPriceByOne() + "";
        h5SelfSelectionItemForSubmit.originPrice = selfSelectionItemWrap.getSelectedOriginalPrice() + "";
        h5SelfSelectionItemForSubmit.spuName = ((SelfSelectionItem) selfSelectionItemWrap.item).title;
        h5SelfSelectionItemForSubmit.spuThumb = ((SelfSelectionItem) selfSelectionItemWrap.item).thumb;

        // Any exception in these chains, such as a null coupon detail, rule or base, sets
        // limitCount and totalCount to 0 and couponStatus to 20. This overwrites any value read
        // before the failure.
        try {
            h5SelfSelectionItemForSubmit.limitCount = ((SelfSelectionItem) selfSelectionItemWrap.item).huiCouponDetailVO.huiPostRule.limitCount;
            h5SelfSelectionItemForSubmit.couponStatus = ((SelfSelectionItem) selfSelectionItemWrap.item).huiCouponDetailVO.huiCouponBase.couponStatus;
            h5SelfSelectionItemForSubmit.totalCount = ((SelfSelectionItem) selfSelectionItemWrap.item).huiCouponDetailVO.huiPostRule.totalCount;
        } catch (Exception e) {
            h5SelfSelectionItemForSubmit.limitCount = 0;
            h5SelfSelectionItemForSubmit.couponStatus = 20;
            h5SelfSelectionItemForSubmit.totalCount = 0;
        }

        h5SelfSelectionItemForSubmit.desc = selfSelectionItemWrap.getSubTitle();
        return h5SelfSelectionItemForSubmit;
    }
}

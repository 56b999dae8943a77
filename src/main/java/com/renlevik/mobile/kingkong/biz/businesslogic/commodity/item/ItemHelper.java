/*
 * Rebuilds one BaseItem from a JSON string with fastjson and ItemAdapter, and attaches coupon
 * details to items whose id equals a coupon's couponId. parseString picks the VO class from a type
 * code that matches the getItemType values 10 and 20. matchCouponVo changes the given items in
 * place.
 */
package com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item;

import com.alibaba.fastjson.JSON;
import com.renlaria.jupiter.toolbox.CollectionUtil;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.HuiCouponDetailVO;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.StoreMediaBaseSpuViewVO;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.StoreMediaPackageItemVO;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.StoreMediaSingleItemVO;

import java.util.ArrayList;
import java.util.List;

public class ItemHelper {

    public static BaseItem parseString(String jsonStr,int type, HuiCouponDetailVO huiCouponDetailVO) {

        BaseItem item;

        // 10: 单品, 20: 多规格, 其余: 套餐
        if (type == 10) {

            StoreMediaSingleItemVO storeMediaSingleItemVO = JSON.parseObject(jsonStr, StoreMediaSingleItemVO.class);

            // This goes through the one-argument adapter, so type 10 never yields a clearance
            // item. The coupon argument is ignored for types 10 and 20.
            return ItemAdapter.adapter(storeMediaSingleItemVO);

        } else if (type == 20){

            StoreMediaBaseSpuViewVO storeMediaBaseSpuViewVO = JSON.parseObject(jsonStr, StoreMediaBaseSpuViewVO.class);

            return ItemAdapter.adapter(storeMediaBaseSpuViewVO);

        } else {
            StoreMediaPackageItemVO storeMediaPackageItemVO = JSON.parseObject(jsonStr, StoreMediaPackageItemVO.class);

            // The parsed packageType must be 30, 40 or 50, because adapter returns null otherwise
            // and the next line dereferences the result.
            item = ItemAdapter.adapter(storeMediaPackageItemVO);

            item.huiCouponDetailVO = huiCouponDetailVO;

        }

        return item;
    }

    /**
     * 匹配优惠券优惠卷信息与Sku或Spu或Package等
     */
    public static void matchCouponVo(List<BaseItem> result, ArrayList<HuiCouponDetailVO> couponDetails) {

        if ( !CollectionUtil.isEmpty(couponDetails) && !CollectionUtil.isEmpty(result)){
            for (BaseItem baseItem : result) {
                for (HuiCouponDetailVO huiCouponDetailVO : couponDetails) {
                    // There is no break, so each item scans all coupons and the last match wins.
                    // Example: coupons A and B both with couponId 5 leave an item with id 5
                    // holding B. Unmatched items keep whatever coupon they already had.
                    if(huiCouponDetailVO.huiCouponBase != null && baseItem.id == huiCouponDetailVO.huiCouponBase.couponId){
                        baseItem.huiCouponDetailVO = huiCouponDetailVO;
                    }
                }
            }
        }
    }
}

/*
 * Holds detail data for one commodity in any of three item shapes, plus an optional coupon detail.
 */
package com.renlevik.mobile.kingkong.biz.datasource.entity.mapi;

public class CommodityDetailModel {
    public ListMultiItemVO detailMultiItem = null;
    public ListSingleItemVO detailSingleItem = null;
    public ListPackageItemVO detailPackageItem = null;
    public HuiCouponDetailVO huiCouponDetail = null;

    /**
     * Ignores the coupon detail; the model counts as empty only when all three item shapes are
     * null.
     */
    public boolean isEmpty() {
        return detailMultiItem == null && detailSingleItem == null && detailPackageItem == null;
    }
}

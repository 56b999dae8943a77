/*
 * Holds the store info, the discount tip and a result type code for one barcode scan.
 */
package com.renlevik.mobile.kingkong.biz.datasource.entity.mapi;

public class GetSkuByBarcodeResult {
    public ShopInfoModel shopInfoVO = null;// 门店信息
    public SkuCouponTipVO skuCouponTipVO = null;// 优惠信息
    public int scanResult = 0;// 扫描结果类型
}

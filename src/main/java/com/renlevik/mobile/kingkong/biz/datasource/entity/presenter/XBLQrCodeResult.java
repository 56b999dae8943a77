package com.renlevik.mobile.kingkong.biz.datasource.entity.presenter;

/**
 * 扫描结果
 */

public class XBLQrCodeResult {

    /**
     * Result type codes use one letter for most kinds and whole words for link, openrack and
     * unknown. They are separate from the barcode or qrcode value held in type.
     */
    public static final String QR_RESULT_TYPE_COMMODITY = "i";//商品
    public static final String QR_RESULT_TYPE_PACKAGE = "p";//套餐
    public static final String QR_RESULT_TYPE_SHOP = "s";//商家
    public static final String QR_RESULT_TYPE_CATEGORY = "c";//分类
    public static final String QR_RESULT_TYPE_SHARE = "z";//分享收钱码
    public static final String QR_RESULT_TYPE_CLEARANCESALE = "d";//清仓标签/滞销打捆的结果
    public static final String QR_RESULT_TYPE_LINK = "http";//http 返回的可能是http，也可能是https
    public static final String QR_RESULT_TYPE_OPENRACK = "openrack";//openrack 购物车，或者打开售货机
    public static final String QR_RESULT_TYPE_FACE_REC = "u";//人脸识别的结果
    public static final String UNKNOWN = "unknown";


    /**
     * 条形码/二维码类型
     * barcode 条形码
     * qrcode 二维码
     */
    public String type;

    /**
     * 扫描结果字符串
     */
    public String code;
}

package com.renlevik.mobile.kingkong.biz.datasource.entity.presenter;

/**
 * Scan options from the page: scanType 0 is barcode and 1 is QR code.
 */
public class JSCodeScanModel {

    /** int是必须 判断 0条形码 1扫二维码[0,1] */
    public int scanType;

    /** boolean是且为true时扫码结果页面直接跳转 ture get ，开启会自动的拦截扫码结果Toast式的提示(如果所有Toast提示都不需要前端处理的话，这里可以直接返回true)[true或者false]*/
    public boolean autoRedirect;

    /** boolean否且为true时扫码结果回传到H5，不需要扫码器处理 false Api  直接返回扫码的结果[true或者false]*/
    public boolean needResult;
}

/*
 * SPU summary inside a package. Unlike ListMultiItemVO, the id and status here are strings, so
 * comparing them with int codes needs parsing first.
 */
package com.renlevik.mobile.kingkong.biz.datasource.entity.mapi;

public class PackageSpuViewVO {
    public String spuId;
    public String spuName;                          // SPU商品名称
    public String spuDesc;                          // SPU文字描述
    public String spuThumb;                         // SPU图片缩略图地址
    public String spuStatus;                        // SPU状态, 1: 上架(在售) 2:下架(已被删除)
    public String spuOriginalPrice;                 // SPU原始价格
    public String spuActualPrice;                   // SPU价格
}

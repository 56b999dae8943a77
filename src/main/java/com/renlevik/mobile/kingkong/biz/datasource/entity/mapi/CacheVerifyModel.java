/*
 * Pairs lists of SPU and SKU models, each null until assigned.
 */
package com.renlevik.mobile.kingkong.biz.datasource.entity.mapi;

import java.util.List;

public class CacheVerifyModel {
    public List<SpuVOModel> spuVOs;

    public List<SkuVOModel> skuVOs;
}

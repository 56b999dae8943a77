/*
 * Plain data holder for H5SkuModel and H5PackageModel lists plus two strings.
 */
package com.renlevik.mobile.kingkong.biz.datasource.entity.presenter;

import java.util.List;

public class CommodityCacheModel {
    /**
     * No field has an initializer, so all stay null until assigned.
     */
    public List<H5SkuModel> skuModels;
    public List<H5PackageModel> packageModels;
    public String payCoupons;
    public String discoutPrice;
}

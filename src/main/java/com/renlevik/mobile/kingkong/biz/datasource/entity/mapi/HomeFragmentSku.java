/*
 * Extends SkuModel with text prices and a list of sales attributes.
 */
package com.renlevik.mobile.kingkong.biz.datasource.entity.mapi;

import java.util.ArrayList;

public class HomeFragmentSku extends SkuModel {
    public String originalPrice;
    public String actualPrice;
    public ArrayList<BaseFeaturesVO> features;
}

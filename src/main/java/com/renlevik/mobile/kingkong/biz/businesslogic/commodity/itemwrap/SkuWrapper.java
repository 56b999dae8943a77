/*
 * Holds one sku with its selection flag, whether it is required, and its chosen count.
 */
package com.renlevik.mobile.kingkong.biz.businesslogic.commodity.itemwrap;

import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.SkuModel;

public class SkuWrapper {
    public SkuModel skuModel;
    public boolean selected;
    public boolean isNeeded;  //是否是必选项
    public int count;
}

/*
 * One SKU row in a package dialog, with its chosen count and whether it is required.
 */
package com.renlevik.mobile.kingkong.biz.datasource.entity.mapi;

public class PackageDialogListModel {
    public SkuModel sku;
    public int count;
    public boolean isNeed;
}

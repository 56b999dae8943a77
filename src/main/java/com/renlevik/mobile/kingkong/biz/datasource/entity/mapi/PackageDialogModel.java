/*
 * Data for a package selection dialog: the self-selection item, its SKU rows, a maximum count and
 * a coupon validity flag.
 */
package com.renlevik.mobile.kingkong.biz.datasource.entity.mapi;

import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item.SelfSelectionItem;

import java.util.List;

public class PackageDialogModel {
    public SelfSelectionItem item;
    public List<PackageDialogListModel> models;
    public int maxCount;
    public boolean couponValid;
}

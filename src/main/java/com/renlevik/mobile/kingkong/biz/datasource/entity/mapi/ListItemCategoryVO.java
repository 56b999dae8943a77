/*
 * Bundles the single, multi-SKU and package items listed under one category, together with that
 * category.
 */
package com.renlevik.mobile.kingkong.biz.datasource.entity.mapi;

import java.util.ArrayList;

public class ListItemCategoryVO {
    public ArrayList<ListMultiItemVO> multiItems;
    public ArrayList<ListPackageItemVO> packageItems;
    public ArrayList<ListSingleItemVO> singleItems;
    public ListCategoryVO categoryVO;
}

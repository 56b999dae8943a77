/*
 * Search results split into single, multi-SKU and package item lists.
 */
package com.renlevik.mobile.kingkong.biz.datasource.entity.mapi;

import java.util.List;

public class SearchSkuVO {
    public List<ListSingleItemVO> singleItems;
    public List<ListMultiItemVO> multiItems;
    public List<ListPackageItemVO> packageItems;
}

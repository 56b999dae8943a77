/*
 * Groups a store media query's items into three lists: multi-SKU SPUs, single items and packages.
 */
package com.renlevik.mobile.kingkong.biz.datasource.entity.mapi;

import java.util.ArrayList;

public class StoreMediaItemQueryResult {

    public ArrayList<StoreMediaBaseSpuViewVO> storeMediaMultiItems;
    public ArrayList<StoreMediaSingleItemVO> storeMediaSingleItems;
    public ArrayList<StoreMediaPackageItemVO> storeMediaPackageItems;
}

/*
 * Holds cached single cart items and package items as two separate lists, both null until set.
 */
package com.renlevik.mobile.kingkong.biz.datasource.entity.mapi;

import java.util.ArrayList;

public class CacheModel {
    public ArrayList<SkuModel> cartSingleItems = null;
    public ArrayList<ListPackageItemVO> packageItems = null;
}

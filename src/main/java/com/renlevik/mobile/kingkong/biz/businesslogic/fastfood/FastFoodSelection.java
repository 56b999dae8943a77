/*
 * Result of FastFoodItemBuilder.buildSelection. The groups stay empty and both counts stay zero
 * when the item has no usable coupon target groups.
 */
package com.renlevik.mobile.kingkong.biz.businesslogic.fastfood;

import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item.FastFoodItem;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.FastFoodGroup;

import java.util.ArrayList;

public class FastFoodSelection {

    /**
     * 商品
     */
    public FastFoodItem item;

    /**
     * 总选择数量
     */
    public int totalCount;

    /**
     * 必选数量
     */
    public int requiredCount;

    /**
     * 商品内的分组列表
     */
    public ArrayList<FastFoodGroup> groups = new ArrayList<FastFoodGroup>();
}

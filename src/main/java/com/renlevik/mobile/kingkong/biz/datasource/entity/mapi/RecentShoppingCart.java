/*
 * Identifies the user's most recent cart by its cart number.
 */
package com.renlevik.mobile.kingkong.biz.datasource.entity.mapi;

public class RecentShoppingCart {

    /**
     * 购物车ID
     */
    public String cartNo;

}

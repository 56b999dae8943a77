/*
 * Any object that can report a numeric shop id; the sources treat id 0 as no shop.
 */
package com.renlevik.mobile.kingkong.biz.shop;

public interface ShopIdentifiable {
    int getShopId();

}

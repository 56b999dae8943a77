/*
 * A provider of one shop that ShopManager can query, clear and rank by priority.
 */
package com.renlevik.mobile.kingkong.biz.shop;

public interface ShopSource {
    ShopIdentifiable getShop();

    void clear();

    boolean isEmpty();

    int getPriority();
}

/*
 * Contract for objects that expose an integer unique id.
 */
package com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item;

public interface Item {
    int getUniqueId();
}

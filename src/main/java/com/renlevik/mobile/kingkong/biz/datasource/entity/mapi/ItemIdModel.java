/*
 * Pairs a source item id with the id it maps to.
 */
package com.renlevik.mobile.kingkong.biz.datasource.entity.mapi;

public class ItemIdModel {
    public int originItemId;//原id
    public int targetItemId;//目标id
}

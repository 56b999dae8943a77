/*
 * Wraps one categorised item set; the explicit constructor leaves it null.
 */
package com.renlevik.mobile.kingkong.biz.datasource.entity.mapi;

public class MultipleCategory {
    public ListItemCategoryVO itemCategoryVO;
    public MultipleCategory() {
    }
}

/*
 * Category record whose equality depends only on categoryId, so list lookups such as contains or
 * indexOf match categories by id, whatever their name or selCount.
 */
package com.renlevik.mobile.kingkong.biz.datasource.entity.mapi;

public class CategoryModel {

    public int categoryId;
    public int parentCategoryId;
    public String categoryName;
    public String categoryDesc;
    public int selCount;

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o != null) {
            if (o instanceof CategoryModel) {
                CategoryModel categoryModel = (CategoryModel) o;
                result = (categoryId == categoryModel.categoryId);
            }
        }
        return result;
    }


}

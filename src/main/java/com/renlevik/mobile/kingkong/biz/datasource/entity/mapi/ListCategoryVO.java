/*
 * Category entry that owns a data loader. The constructor creates the loader and points it back at
 * this instance, so the loader can reach the category it fills. isMock reports whether that
 * loader's current status equals 1. categoryScene defaults to the order-meal value also held in
 * Scene.
 */
package com.renlevik.mobile.kingkong.biz.datasource.entity.mapi;

import com.renlevik.mobile.kingkong.biz.datasource.entity.dataloader.ListCategoryDataLoader;

public class ListCategoryVO {
    public int categoryId;
    public String categoryName;
    public String categoryDesc;
    public int parentCategoryId;
    public String classifyTag;
    public int classifySort;
    public ListCategoryDataLoader loader = null;
    public boolean isSelected = false;
    public String categoryScene = "ordermeal_scene";//查询商品场景 ordermeal_scene 点餐 self_pickup_scene 自取

    public static class Scene {
        public static final String ORDERMEAL_SCENE = "ordermeal_scene";
        public static final String SELF_PICKUP_SCENE = "self_pickup_scene";
    }

    public boolean isMock() {
        // Relies on the constructor having set loader; if null is assigned to the public field
        // later, this call throws.
        return loader.getCurrentStatus() == 1;
    }

    public ListCategoryVO() {
        loader = new ListCategoryDataLoader();
        loader.setCategoryModel(this);
    }

    public ListCategoryDataLoader getLoader(){
        return loader;
    }
}

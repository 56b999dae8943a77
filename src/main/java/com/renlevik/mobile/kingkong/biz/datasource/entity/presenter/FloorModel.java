/*
 * Records one floor's index with its minimum and maximum vertical positions, all starting at zero.
 */
package com.renlevik.mobile.kingkong.biz.datasource.entity.presenter;

public class FloorModel {
    //楼层
    public int floorIndex = 0;

    //当前楼层的最小纵向位置
    public int minY = 0;

    //当前楼层的最大纵向位置
    public int maxY = 0;
}

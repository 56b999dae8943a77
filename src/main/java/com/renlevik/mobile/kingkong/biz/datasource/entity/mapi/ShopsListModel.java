/*
 * One page of shop results: the paging counters default to zero and the shop list to null.
 */
package com.renlevik.mobile.kingkong.biz.datasource.entity.mapi;

import java.util.ArrayList;

public class ShopsListModel {

    public int pageNo = 0;

    public int pageSize = 0;

    public int totalPage = 0;

    public boolean hasNextPage;

    public ArrayList<ShopDetailVO> shopDetailVos = null;
}

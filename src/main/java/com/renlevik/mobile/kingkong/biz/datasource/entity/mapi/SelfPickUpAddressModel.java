package com.renlevik.mobile.kingkong.biz.datasource.entity.mapi;

import java.util.ArrayList;

/**
 * {
 * "shopDetails": [
 * {
 * "detailAddress": "测试选址门店",
 * "merchId": 103192,
 * "shopId": 312,108
 * "shopName": "测试选址门店",
 * "storeId": 150140686,
 * "storeName": "测试选址门店  门店名"
 * }
 * ],
 * "isLocationShop": 1								//1表示当前为定位到门店的结果
 * }
 */
public class SelfPickUpAddressModel {
    public ArrayList<ShopDetailVO> shopDetails; //商铺ID、商铺名集合
    /**
     * Only 1 marks the list as the located-shop result; any other value means it is not.
     */
    public int isLocationShop; //是否为定位到门店的结果 1:是 0:不是
}

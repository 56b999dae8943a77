/*
 * Basic shop record identified through shopid; scanType and sourceType start with placeholder
 * strings, so an unset field reads as those markers rather than null.
 */
package com.renlevik.mobile.kingkong.biz.datasource.entity.mapi;

import com.renlevik.mobile.kingkong.biz.shop.ShopIdentifiable;

import java.util.List;

public class ShopInfoModel implements ShopIdentifiable {
    public int shopid;
    public String shopname;
    public int status;
    public String address;
    //商铺销售方式：M=外卖，O=自提
    public String scanType = "scancode_unknown";
    //商铺成交类型；m-外卖、o-自提出
    public String sourceType = "ShopInfoModel_z_from_unknown";
    //商铺MAC地址列表
    public List<String> macAddresses;


    @Override
    public int getShopId() {
        return shopid;
    }
}

/*
 * Product entry whose identity is its commodityId alone. Two instances with the same id are equal
 * and share a hash code, whatever their name, price or count.
 */
package com.renlevik.mobile.kingkong.biz.datasource.entity.mapi;

public class CommodityModel {

    public String  name;
    public String  thumb;

    public String  price;

    public String  unit;

    public int     count;

    public int     commodityId;

    @Override
    public int hashCode() {
        return commodityId;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof CommodityModel)) {
            return false;
        }
        CommodityModel commodityModel = (CommodityModel) o;
        if (this.commodityId == commodityModel.commodityId) {
            return true;
        }
        return false;
    }
}

/*
 * Single item that reports the clearance-sale type code 1000.
 */
package com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item;

public class ClearanceSaleItem extends SingleItem {
    @Override
    public int getItemType() {
        return ITEMTYPE.CLEARANCESALE_TYPE;
    }
}

/*
 * Cart check result: available entries as ItemIdModel lists, unavailable ones as bare integer ids.
 */
package com.renlevik.mobile.kingkong.biz.datasource.entity.mapi;

import java.util.List;

public class VerifyCartModel {

    public List<ItemIdModel> availableSkus;

    public List<ItemIdModel> availableSpus;

    public List<Integer> unAvailableSkuIds;

    public List<Integer> unAvailableSpuIds;
}

package com.renlevik.mobile.kingkong.biz.datasource.entity.mapi;

import java.util.List;

/**
 * 外卖收货地址列表
 */
public class TakeawayAddressListModel {

    /**
     * 历史收货地址列表
     */
    public List<TakeawayAddressModel> userReceiveVOs = null;
}

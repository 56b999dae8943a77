package com.renlevik.mobile.kingkong.biz.datasource.entity.mapi;

import java.util.List;

/**
 * 第一次选择外卖地址时返回此数据
 */
public class TakeOutSelectAddressModel {

    /**
     * 10：存在可用收货地址
     */
    public static final int USER_RECEIVE_CODE_HISTORY_ABLE = 10;

    /**
     * 20：不存在可用收货地址查询地址时邮局可用（当前简洁逻辑后台不会返回该状态）
     */
    public static final int USER_RECEIVE_CODE_LOCATION_ABLE = 20;

    /**
     * 30：不存在可用收货地址查询地址时邮局不可用
     */
    public static final int USER_RECEIVE_CODE_HISTORY_DISABLE = 30;

    /**
     * 31:配送地址不在聚合店铺范围内
     */
    public static final int USER_RECEIVE_CODE_HISTORY_LOCATION_DISABLE = 31;

    /**
     * 40:不存在可用收货地址且根据地址查询邮局不可用（当前简洁逻辑后台不会返回该状态）
     */
    public static final int USER_RECEIVE_CODE_LOCATION_DISABLE = 40;

    /**
     * 50:业务逻辑异常（当前简洁逻辑后台不会返回该状态）
     */
    public static final int USER_RECEIVE_CODE_LOCATION_ERROR = 50;

    /**
     * 选择外卖地址状态
     */
    public int userReceiveCode;

    /**
     * 默认收货地址
     */
    public TakeawayAddressModel userReceiveVO;

    /**
     * 历史收货地址列表
     */
    public List<TakeawayAddressModel> userHistoryReceiveVOs;

}

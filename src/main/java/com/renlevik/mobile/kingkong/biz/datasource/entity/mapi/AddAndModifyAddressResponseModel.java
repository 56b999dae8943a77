/*
 * Carries one integer, receiveId, which stays 0 until a value is assigned.
 */
package com.renlevik.mobile.kingkong.biz.datasource.entity.mapi;

public class AddAndModifyAddressResponseModel {
    public int receiveId = 0;
}

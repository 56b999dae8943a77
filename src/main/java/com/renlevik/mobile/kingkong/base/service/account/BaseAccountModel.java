package com.renlevik.mobile.kingkong.base.service.account;

/**
 *
 * 用户信息基类
 *
 */
public abstract class BaseAccountModel {
}

/*
 * Login credentials extending BaseAccountModel; isEmpty is true if any of the cookie key, cookie
 * value or access token is null or empty.
 */
package com.renlevik.mobile.kingkong.biz.datasource.entity.mapi;

import android.text.TextUtils;

import com.renlevik.mobile.kingkong.base.service.account.BaseAccountModel;

public class YouzanLoginModel extends BaseAccountModel {

    public String cookieKey;
    public String cookieValue;
    public String accessToken;

    public boolean isEmpty() {
        return TextUtils.isEmpty(cookieKey) || TextUtils.isEmpty(cookieValue) || TextUtils.isEmpty(accessToken);
    }
}

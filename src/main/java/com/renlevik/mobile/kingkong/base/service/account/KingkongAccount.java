/*
 * Keeps the signed-in user's UserProfile in memory and mirrors it as JSON in a private
 * SharedPreferences file, so init() can restore it at start-up. login stores the profile, logout
 * clears both copies, and isLogin requires a non-empty token.
 */
package com.renlevik.mobile.kingkong.base.service.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.renlaria.jupiter.toolbox.AppConfig2;
import com.renlevik.mobile.kingkong.base.service.AccountService;
import com.renlevik.mobile.kingkong.base.service.UserProfile;

/**
 *
 * 用户登录信息账户
 *
 */
public class KingkongAccount implements AccountService.Account<UserProfile> {

    /**
     * init() and updateAccountSP share this file and key; changing either one loses the stored
     * login.
     */
    private final String ACCOUNT_SP_FILE = "kk_sp_account";
    private final String KEY_USER_PROFILE = "user_profile";

    private UserProfile loginModel;

    @Override
    public void init() {
        SharedPreferences prefs = AppConfig2.getAppContext().getSharedPreferences(ACCOUNT_SP_FILE, Context.MODE_PRIVATE);
        String profile = prefs.getString(KEY_USER_PROFILE, "");
        UserProfile model = JSON.parseObject(profile, UserProfile.class);
        // A stored profile is adopted only when it parses and isValid() accepts it; otherwise
        // loginModel stays null.
        if (model != null && model.isValid()) {
            this.loginModel = model;
        }
    }

    @Override
    public void logout() {
        this.loginModel = null;
        updateAccountSP("");
    }

    @Override
    public void login(UserProfile loginModel) {
        // The in-memory profile is set and also stored, so the next init() restores it.
        this.loginModel = loginModel;
        updateAccountSP(JSON.toJSONString(loginModel));
    }

    @Override
    public boolean isLogin() {
        // A profile held without a token still counts as logged out.
        return this.loginModel != null && !TextUtils.isEmpty(this.loginModel.getToken());
    }

    @Override
    public UserProfile get() {
        return this.loginModel;
    }

    /**
     *  更新本地SP中用户登录信息
     *
     * @param loginModelJson UserProfile的json字符串
     */
    private void updateAccountSP(String loginModelJson) {
        SharedPreferences prefs = AppConfig2.getAppContext().getSharedPreferences(ACCOUNT_SP_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_USER_PROFILE, loginModelJson);
        // commit() writes synchronously, so the stored value is in place by the time login or
        // logout returns.
        editor.commit();
    }
}

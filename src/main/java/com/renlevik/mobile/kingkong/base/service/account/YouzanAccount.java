/*
 * Holds the Youzan login state as a lazily created singleton, stored as JSON through PrefUtil in
 * its own preference file. instance() builds the object and runs init() once, restoring any stored
 * model. login saves only non-empty models. logout clears the in-memory and stored copies and also
 * signs the user out of YouzanSDK.
 */
package com.renlevik.mobile.kingkong.base.service.account;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.renlaria.jupiter.toolbox.AppConfig2;
import com.renlaria.jupiter.toolbox.PrefUtil;
import com.renlevik.mobile.kingkong.base.service.AccountService;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.YouzanLoginModel;
import com.youzan.androidsdk.YouzanSDK;

public class YouzanAccount implements AccountService.Account<YouzanLoginModel> {

    private static YouzanAccount youzanAccount = null;

    private final String YOUZAN_ACCOUNT_SP_FILE = "kk_youzan_account";
    private final String KEY_USER_YOUZAN_PROFILE = "youzan_user_profile";

    private YouzanLoginModel loginModel;

    private YouzanAccount() {}

    /**
     * The first call creates the instance and loads the stored state; later calls return the same
     * object without reading storage again.
     */
    public static YouzanAccount instance() {
        if (youzanAccount == null) {
            youzanAccount = new YouzanAccount();
            youzanAccount.init();
        }

        return youzanAccount;
    }

    /**
     * 初始化，从SP里读取有赞登录信息
     */
    @Override
    public void init() {
        String profileJson = PrefUtil.getStringIn(AppConfig2.getAppContext(), KEY_USER_YOUZAN_PROFILE, YOUZAN_ACCOUNT_SP_FILE);

        // An empty stored string, which is what logout writes, skips parsing and leaves the
        // account logged out.
        if (!TextUtils.isEmpty(profileJson)) {
            YouzanLoginModel model = JSON.parseObject(profileJson, YouzanLoginModel.class);

            if (model != null && !model.isEmpty()) {
                this.loginModel = model;
            }
        }
    }

    /**
     * 有赞退出登录
     */
    @Override
    public void logout() {
        loginModel = null;
        updateYouzanAccountSP("");
        YouzanSDK.userLogout(AppConfig2.getAppContext());
    }

    /**
     * 有赞登录
     *
     * @param account 登录状态信息
     */
    @Override
    public void login(YouzanLoginModel account) {
        // A null or empty account is ignored, so any existing login and its stored copy stay
        // unchanged.
        if (account != null && !account.isEmpty()) {
            this.loginModel = account;
            updateYouzanAccountSP(JSON.toJSONString(loginModel));
        }
    }

    /**
     * 是否登录
     *
     * @return true 登录中，false 未登录
     */
    @Override
    public boolean isLogin() {
        return this.loginModel != null && !this.loginModel.isEmpty();
    }

    /**
     * 获取数据
     *
     * @return 返回登录数据对象
     */
    @Override
    public YouzanLoginModel get() {
        return this.loginModel;
    }

    /**
     * 更新有赞登录账户信息到本地
     */
    private void updateYouzanAccountSP(String loginModelJson) {
        PrefUtil.putStringIn(AppConfig2.getAppContext(), KEY_USER_YOUZAN_PROFILE, loginModelJson, YOUZAN_ACCOUNT_SP_FILE);
    }
}

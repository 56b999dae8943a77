/*
 * Keeps the signed-in user's profile in a process-wide singleton. The profile is restored from
 * SharedPreferences on first use, saved as JSON on login and cleared on logout. Listeners are
 * added and removed through a Handler on the thread that created the singleton, while login,
 * logout and cancelLogin walk the listener list directly on the calling thread, so all of these
 * belong on that one thread. A listener added while a profile is present is told about it straight
 * away.
 */
package com.renlevik.mobile.kingkong.base.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.renlaria.jupiter.toolbox.AppConfig2;
import com.renlevik.mobile.kingkong.base.service.account.BaseAccountModel;
import com.renlevik.mobile.kingkong.base.service.account.YouzanAccount;

import java.util.LinkedList;
import java.util.List;

/**
 * account服務，管理用戶信息
 */
public class AccountService {
    /**
     * Built eagerly when the class loads, so the constructor reads preferences and creates its
     * Handler on the thread that first touches the class; that thread needs a Looper.
     */
    private static AccountService accountService = new AccountService();
    private List<AccountChangeListener> accountChangeListeners = new LinkedList<>();
    private final String ACCOUNT_SP_FILE = "kk_sp_account";
    private final String KEY_USER_PROFILE = "user_profile";

    private UserProfile userProfile;
    private Handler mainHandler;

    private AccountService() {
        String accountJSONStr = readAccountSP();
        //根據sp中的json構建userProfile
        if (!TextUtils.isEmpty(accountJSONStr)) {
            UserProfile userProfile = JSON.parseObject(accountJSONStr, UserProfile.class);
            // A stored profile that fails isValid is ignored, and the service starts logged out.
            if (userProfile != null && userProfile.isValid()) {
                this.userProfile = userProfile;
            }
        }
        //創建當前線程的Handler
        mainHandler = new Handler();
    }

    /**
     * 單例服務
     * @return
     */
    public static AccountService instance() {
        return accountService;
    }

    /**
     * 添加賬號變更監聽器
     * @param accountChangeListener
     */
    public void addAccountChangeListener(final AccountChangeListener accountChangeListener) {
        //Handler隊列頭部
        mainHandler.postAtFrontOfQueue(new Runnable() {
            @Override
            public void run() {
                //確認listener有效，並且尚未加入到監聽list中
                if (accountChangeListener != null && !accountChangeListeners.contains(accountChangeListener)) {
                    //加入到賬號監聽器中
                    accountChangeListeners.add(accountChangeListener);
                    //若此時已登錄，則通過回調返回賬號信息
                    if (userProfile != null) {
                        // This runs inside the posted task, so a new listener gets the current
                        // profile only after it has been added on the handler's thread.
                        accountChangeListener.onAccountChanged(userProfile);
                    }
                }
            }
        });
    }

    /**
     * 通過Handler去除賬號監聽器
     * @param accountChangeListener
     */
    public void removeAccountChangeListener(final AccountChangeListener accountChangeListener) {
        // Deferred like the add, so a listener may remove itself from inside a callback without
        // changing the list while it is being walked; until the task runs, it can still be
        // notified.
        mainHandler.postAtFrontOfQueue(new Runnable() {
            @Override
            public void run() {
                accountChangeListeners.remove(accountChangeListener);
            }
        });
    }

    /**
     * 更新sp，並通知所有通知器，賬號變更情況
     * @param userProfile
     */
    public void login(UserProfile userProfile) {
        // A null or invalid profile is ignored, with no state change, no write and no
        // notification.
        if (userProfile == null || !userProfile.isValid()) return;
        this.userProfile = userProfile;
        // Saved as JSON, which the constructor parses back on the next start.
        updateAccountSP(JSON.toJSONString(userProfile));
        for (AccountChangeListener mListener : accountChangeListeners) {
            mListener.onAccountChanged(userProfile);
        }
    }

    /**
     * 登出
     */
    public void logout() {
        // Memory, the YouzanAccount login and the stored JSON are all cleared before onLogout
        // reaches any listener.
        clearAccountInfo();
        for (AccountChangeListener mListener : accountChangeListeners) {
            mListener.onLogout();
        }
    }

    /**
     * Clears the account without notifying listeners; logout adds the notifications.
     */
    public void clearAccountInfo() {
        userProfile = null;
        YouzanAccount.instance().logout();
        // An empty string makes the constructor skip parsing on the next start, which leaves the
        // user logged out.
        updateAccountSP("");
    }


    /**
     * 取消登錄
     */
    public void cancelLogin() {
        for (AccountChangeListener mListener : accountChangeListeners) {
            mListener.onLoginCancel();
        }
    }

    /**
     * 返回賬戶信息
     * @return
     */
    public UserProfile getAccountInfo() {
        return userProfile;
    }

    /**
     * 將賬戶變更信息寫入sp
     * @param accountJsonStr
     */
    private void updateAccountSP(String accountJsonStr) {
        SharedPreferences.Editor editor = AppConfig2.getAppContext().getSharedPreferences(ACCOUNT_SP_FILE, Context.MODE_PRIVATE).edit();
        editor.putString(KEY_USER_PROFILE, accountJsonStr);
        // commit writes synchronously on the calling thread and returns only after the write
        // completes.
        editor.commit();
    }

    /**
     * 讀取賬戶sp
     * @return
     */
    private String readAccountSP() {
        return AppConfig2.getAppContext().getSharedPreferences(ACCOUNT_SP_FILE, Context.MODE_PRIVATE).getString(KEY_USER_PROFILE, "");
    }

    /**
     * Copies only membership, points, ticket count and user data into the current profile. It does
     * nothing when no profile is held, and it neither persists nor notifies.
     */
    public void fillWithUserProfile(UserProfile userProfile) {
        if (this.userProfile == null) return;
        this.userProfile.setIsMember(userProfile.getIsMember());
        this.userProfile.setPoint(userProfile.getPoint());
        this.userProfile.setTicketCount(userProfile.getTicketCount());
        this.userProfile.setUserVo(userProfile.getUserVo());
    }


    public boolean isLogin() {
        // Holding a profile is not enough: a non-empty token is also required.
        return userProfile != null && !TextUtils.isEmpty(userProfile.getToken());
    }

    /**
     * 帳戶變化監聽器
     */
    public interface AccountChangeListener {
        //登入成功後回調
        void onAccountChanged(UserProfile profile);

        //登出處理回調
        void onLogout();

        //取消登入回調
        void onLoginCancel();
    }

    /**
     * 登錄賬戶interface
     * @param <T>
     */
    public interface Account<T extends BaseAccountModel> {
        void init();

        boolean isLogin();

        void login(T model);

        void logout();

        T get();
    }

    public interface LoginFunc {
        void onLoginSuccess();

        void onLoginCancel();
    }
}

/*
 * Sets up the app process. On creation it stores a static self reference, sets up crash reporting
 * and push, loads the cart cache and initialises the Youzan SDK. Push registration uploads the
 * device token, and passthrough messages are shown as local notifications. Notification clicks go
 * to handlePushUrl, which turns the message's "url" extra into an xbl-scheme link. The link is
 * opened directly when the app is in the foreground, or through SplashActivity when it is not.
 */
package com.renlevik.mobile.kingkong.biz;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.renlaria.jupiter.push.JupiterPushManager;
import com.renlaria.jupiter.push.JupiterPushMessage;
import com.renlaria.jupiter.push.callback.PushMessageListener;
import com.renlaria.jupiter.push.callback.RegistrationListener;
import com.renlaria.jupiter.toolbox.AppInfo;
import com.renlaria.jupiter.toolbox.c.Logger;
import com.renlevik.jupiter.crash.CrashManager;
import com.renlevik.mobile.kingkong.R;
import com.renlevik.mobile.kingkong.base.JupiterBaseApplication;
import com.renlevik.mobile.kingkong.base.service.AccountService;
import com.renlevik.mobile.kingkong.biz.businesslogic.cart.CartCache;
import com.renlevik.mobile.kingkong.biz.datasource.PushRegisterDataSource;
import com.renlevik.mobile.kingkong.biz.view.activity.SplashActivity;
import com.youzan.androidsdk.YouzanSDK;
import com.youzan.androidsdk.basic.YouzanBasicSDKAdapter;

import java.util.Map;

public class KingKongApplication extends JupiterBaseApplication {

    /**
     * Set in onCreate and used as the Context for local notifications inside the push listener.
     */
    private static KingKongApplication instance2;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before initPush so the push callbacks never find it null.
        instance2 = this;
        initCrashReport();
        initPush();
        CartCache.getInstance().loadAll();
        YouzanSDK.init(this, "YOUR_YOUZAN_CLIENT_ID", new YouzanBasicSDKAdapter());

    }


    public void initCrashReport(){

        String qqDebugCrashAppId = getString(R.string.qq_debug_crash_app_id);
        String qqReleaseCrashAppId = getString(R.string.qq_release_crash_app_id);
        // The channel comes from the manifest value "CHANNEL" and falls back to "xbl" when that
        // value is absent.
        String channelName = AppInfo.getManifestValue(getApplicationContext(), "CHANNEL", "xbl");

        CrashManager.getInstance().init(this, qqDebugCrashAppId, qqReleaseCrashAppId, channelName);
    }

    protected void initPush() {
        JupiterPushManager.setDebug(AppInfo.isDebuggable(this));
        JupiterPushManager.init(this, "1", new RegistrationListener() {
            @Override
            public void onSuccess(String s) {
                // The token is registered with the logged-in user's access token, or with an empty
                // string when no user is logged in.
                String accessToken = AccountService.instance().isLogin() ? AccountService.instance().getAccountInfo().getToken() : "";
                PushRegisterDataSource.registerPushToken(accessToken);

            }

            @Override
            public void onFailure() {

            }
        }, new PushMessageListener() {
            @Override
            public void onMessageReceived(JupiterPushMessage jupiterPushMessage) {
                // Only passthrough messages are turned into local notifications here.
                if (jupiterPushMessage.isPassthrough()) {
                    JupiterPushManager.showLocalNotification(instance2, jupiterPushMessage);
                }
            }

            @Override
            public void onNotificationClicked(JupiterPushMessage jupiterPushMessage) {
                handlePushUrl(jupiterPushMessage);
            }
        });
    }

    /**
     * 处理推送跳转
     * 包括前台和后台
     */
    void handlePushUrl(final JupiterPushMessage message) {
        Map<String, String> map = message.getExtra();
        // Messages with no extras, or with no "url" key, are dropped.
        if (map==null||!map.containsKey("url")) {
            return;
        }

        final String url = map.get("url");
        if (TextUtils.isEmpty(url)) {
            return;
        }

        String jupiterSchemeUrl = "";
        if (url.startsWith("xbl")) {
            jupiterSchemeUrl = url;
        } else {
            jupiterSchemeUrl = "xbl://web?url=" + Uri.encode(url, ":/");
        }
        Uri linkUri = Uri.parse(jupiterSchemeUrl);
        final String scheme = linkUri.getScheme();
        // The startsWith test also matches schemes such as "xblx", so the parsed scheme is checked
        // again and anything other than "xbl" is dropped.
        if (!"xbl".equals(scheme)) {
            return;
        }

        try {
            if (isInForeground()) {// 应用在前台，直接打开链接
                Intent intent = new Intent(Intent.ACTION_VIEW, linkUri);
                // NEW_TASK is needed because the activity is started from the Application context
                // rather than from an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);

            } else { // 应用不在前台，经启动页跳转
                Intent intent = new Intent(this, SplashActivity.class);
                Bundle bundle = new Bundle();
                // The converted link is handed to SplashActivity under this extra key.
                bundle.putString("extra_mainpage_step_over_url", jupiterSchemeUrl);
                intent.putExtras(bundle);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }


        }catch (Exception e){
            Logger.error("KingKongApplication",e);
        }
    }


    boolean isInForeground() {
        // Reads the foreground flag inherited from JupiterBaseApplication.
        return inForeground;
    }
}

package com.renlevik.mobile.kingkong.base;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;

import com.renlaria.jupiter.bee.BeeHive;
import com.renlaria.jupiter.jsbridge.handler.JsDispatcher;
import com.renlaria.jupiter.hybridbase.JupiterConfig;
import com.renlaria.jupiter.hybridbase.ui.TitleBarStyle;
import com.renlaria.jupiter.hybridbase.ui.WebCookieManager;
import com.renlaria.jupiter.location.LocationConfig;
import com.renlaria.jupiter.location.LocationManager;
import com.renlaria.jupiter.location.model.JupiterLocation;
import com.renlaria.jupiter.mapi.JupiterVolley;
import com.renlaria.jupiter.mapi.entity.JupiterRequest;
import com.renlaria.jupiter.statistics.EventParams;
import com.renlaria.jupiter.statistics.GAHelper;
import com.renlaria.jupiter.statistics.d.AppProvider;
import com.renlaria.jupiter.toolbox.AppConfig2;
import com.renlaria.jupiter.toolbox.DeviceUtil;
import com.renlaria.jupiter.toolbox.AppInfo;
import com.renlaria.jupiter.toolbox.NetworkUtil;
import com.renlaria.jupiter.toolbox.Pair;
import com.renlaria.jupiter.toolbox.c.Logger;
import com.tencent.bugly.crashreport.CrashReport;
import com.renlevik.jupiter.debug.MockConfig;
import com.renlevik.mobile.kingkong.R;
import com.renlevik.mobile.kingkong.base.b.IpFailoverConfig;
import com.renlevik.mobile.kingkong.base.service.AccountService;
import com.renlevik.mobile.kingkong.base.service.DeviceService;
import com.renlevik.mobile.kingkong.base.service.UserProfile;
import com.renlevik.mobile.kingkong.biz.shop.ShopManager;
import com.renlevik.mobile.kingkong.biz.config.AppUrls;
import com.renlevik.mobile.kingkong.biz.datasource.PushRegisterDataSource;
import com.renlevik.mobile.kingkong.biz.hybrid.jshandler.ClearCacheHandler;
import com.renlevik.mobile.kingkong.biz.hybrid.jshandler.CleanCartHandler;
import com.renlevik.mobile.kingkong.biz.hybrid.jshandler.CommodityDetailHandler;
import com.renlevik.mobile.kingkong.biz.hybrid.jshandler.LoginHandler;
import com.renlevik.mobile.kingkong.biz.hybrid.jshandler.LogoutHandler;
import com.renlevik.mobile.kingkong.biz.hybrid.jshandler.OpenPageHandler;
import com.renlevik.mobile.kingkong.biz.hybrid.jshandler.PayHandler;
import com.renlevik.mobile.kingkong.biz.hybrid.jshandler.ScanCodeHandler;
import com.renlevik.mobile.kingkong.biz.hybrid.jshandler.ScanPayHandler;
import com.renlevik.mobile.kingkong.biz.hybrid.jshandler.ScreenBrightnessHandler;
import com.renlevik.mobile.kingkong.biz.hybrid.jshandler.ShowItemDialogHandler;
import com.renlevik.mobile.kingkong.biz.hybrid.widget.KingKongWebFragment;
import com.renlevik.mobile.kingkong.biz.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class JupiterBaseApplication extends MultiDexApplication {

    /**
     * Set in onCreate, so getInstance returns null to any code that runs before the Application is
     * created.
     */
    private static JupiterBaseApplication instance;
    private final String appName = "kingkong";
    private final int platformId = 1;

    public static JupiterBaseApplication getInstance() {
        return instance;
    }

    // 是否处于前台显示状态
    public boolean inForeground;

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;

        // Must come before setDebugMode, per the comment below; the rest of onCreate also reads
        // and writes AppConfig2.
        AppConfig2.init(this, platformId);
        // after init
        AppConfig2.setDebugMode(AppInfo.isDebuggable(getApplicationContext()));

        Logger.setTagPrefix("#Gemini#_");

        MockConfig.getInstance().save();

        initLocation();
        initMapi();
        BeeHive.init();
        initStatistics();
        initDevice();
        initHybrid();
        initAccount();
        uploadUuid();

        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            // The number of activities between onStart and onStop; the app is in the foreground
            // while it is above zero.
            private int startedActivities = 0;

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Only the 0 to 1 step counts as coming to the foreground. Switching from A to B
                // runs B's onStart (1 to 2) before A's onStop (2 to 1), so the app never passes
                // through zero and no background/foreground pair fires.
                if (startedActivities == 0) {
                    onAppForeground();
                }
                startedActivities++;

                GAHelper.onActivityStarted(activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Reloads the uuid on every resume and stores it as the app key, but does not
                // upload it, unlike initDevice.
                refreshUuid();
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                GAHelper.onActivityStopped(activity);
                startedActivities--;
                // Only the step back to zero counts as going to the background, which happens when
                // the last visible activity stops.
                if (startedActivities == 0) {
                    onAppBackground();
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * 初始化定位
     */
    private void initLocation() {
        LocationConfig config = new LocationConfig();
        // Asks for a location update every 20 seconds (20000 ms) in high-accuracy mode; the
        // providers below read the latest fix from LocationManager.
        config.setInterval(20000L);
        config.setMode(LocationConfig.LocationMode.Hight_Accuracy);
        LocationManager.getInstance().init(this, config, null);
    }

    protected void onAppForeground() {
        inForeground = true;
    }

    protected void onAppBackground() {
        inForeground = false;
    }


    private void initAccount() {
        AccountService.instance().addAccountChangeListener(new AccountService.AccountChangeListener() {
            @Override
            public void onAccountChanged(UserProfile user) {
                // 设置统计 token
                CrashReport.putUserData(JupiterBaseApplication.this, "t", TextUtils.isEmpty(user.getToken()) ? "" : user.getToken());
                // The token must be stored before uploadUuid, because uploadUuid reads it from
                // AppConfig2 to decide whether to send the request.
                AppConfig2.setUserToken(user.getToken());
                uploadUuid();
                PushRegisterDataSource.registerPushToken(user.getToken());
                // Tells every loaded web page through the JS bridge that login finished; no
                // payload is sent.
                JsDispatcher.broadcastEvent("loginSuccess", (JSONObject) null);
            }

            @Override
            public void onLogout() {
                // Clearing the token to an empty string stops uploadUuid from sending, and makes
                // the cookies and statistics carry an empty token.
                AppConfig2.setUserToken("");
                PushRegisterDataSource.registerPushToken("");
                JsDispatcher.broadcastEvent("logoutSuccess", (JSONObject) null);
            }

            @Override
            public void onLoginCancel() {

            }
        });
    }

    private void initDevice() {
        // Once the uuid arrives it becomes the app key, and the upload is tried because a token
        // may already be present.
        DeviceService.instance().loadUUID(new DeviceService.UUIDLoadListener() {
            @Override
            public void onUUIDLoadFinished(String uuid) {
                AppConfig2.setAppKey(uuid);
                uploadUuid();
            }
        });
    }

    private void refreshUuid() {
        DeviceService.instance().loadUUID(new DeviceService.UUIDLoadListener() {
            @Override
            public void onUUIDLoadFinished(String uuid) {
                AppConfig2.setAppKey(uuid);
            }
        });
    }

    private void uploadUuid() {
        // Sends only when both the app key and the token are non-empty. Because this runs after a
        // uuid load and after every account change, whichever of the two arrives last triggers the
        // upload; it can run again when both are already set.
        if (!TextUtils.isEmpty(AppConfig2.getAppKey()) && !TextUtils.isEmpty(AppConfig2.getUserToken())) {
            JupiterRequest request = JupiterRequest.newPostRequest(AppUrls.ApiEndpoints.apiHost + "/platform/mapi/account/uploadrealuuid.xbl", null, null, null, null);
            JupiterVolley.getQueue().add(request);
        }
    }

    protected void initMapi() {
        JupiterVolley.appName = appName;

        JupiterVolley.setInitCallback(new JupiterVolley.InitCallback() {
            @Override
            public void onInitialized() {
                // When this callback fires, the account is logged out, the home page opens as a
                // new task above a cleared stack, and an account-expired toast is shown.
                AccountService.instance().logout();

                try {
                    Uri uri = Uri.parse("xbl://home?index=0");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.setPackage(getPackageName());
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);

                    ToastUtil.showToast("账号过期，请重新登陆");
                } catch (Exception e) {
                    Logger.error("JupiterBaseApplication", "start activity error.", e);
                }
            }
        });

        JupiterVolley.setRequestInterceptor(new JupiterVolley.RequestInterceptor() {
            @Override
            public void intercept(JupiterRequest request) {
                // Every outgoing request passes through MockConfig before it is sent.
                MockConfig.getInstance().applyToRequest(request);
            }
        });
        // After the interceptor, so the failover config request also passes through MockConfig.
        IpFailoverConfig.getInstance().applyConfig();
    }

    protected void initStatistics() {
        // Each getter reads the current token, uuid or location when the statistics library calls
        // it, so the values it reports follow login, logout and new location fixes.
        GAHelper.init(this, new AppProvider() {

            @Override
            public String getAppId() {
                return "kingkong";
            }

            @Override
            public String getUuid() {
                return AppConfig2.getAppKey();
            }

            @Override
            public String getProductName() {
                return "kingkong";
            }

            @Override
            public String getSessionToken() {
                // Returns an empty string when no token is set, while getUserToken below returns
                // the stored value unchanged.
                return TextUtils.isEmpty(AppConfig2.getUserToken()) ? "" : AppConfig2.getUserToken();
            }

            @Override
            public String getUserToken() {
                return AppConfig2.getUserToken();
            }

            @Override
            public String getUrlScheme() {
                return "xbl://";
            }

            @Override
            public String getHybridScheme() {
                return "xbl";
            }

            @Override
            public String getLongitude() {
                JupiterLocation location =
                        LocationManager.getInstance().getLocation();

                // An empty string means there is no location fix yet; the same holds for latitude
                // and city values.
                return location == null ? "" : String.valueOf(location.getLongitude());
            }

            @Override
            public String getLatitude() {
                JupiterLocation location =
                        LocationManager.getInstance().getLocation();

                return location == null ? "" : String.valueOf(location.getLatitude());
            }

            @Override
            public String getCityCode() {
                JupiterLocation location =
                        LocationManager.getInstance().getLocation();
                return location == null ? "" : String.valueOf(location.getCityCode());
            }

            @Override
            public String getCityId() {
                JupiterLocation location =
                        LocationManager.getInstance().getLocation();
                return location == null ? "" : String.valueOf(location.getCityCode());
            }

            @Override
            public EventParams getCommonParams() {
                // Always contains debug, as 1 or 0. Each shop id is added only when that extra is
                // set and non-empty; for example, only selftake_shopid set gives debug and
                // stshopid.
                EventParams params = EventParams.create()
                        .put("debug", AppConfig2.isDebugMode() ? 1 : 0);

                String selectDishShopId = (String) AppConfig2.getExtra("selectdish_shopid");
                String takeawayShopId = (String) AppConfig2.getExtra("takeaway_shopid");
                String selfTakeShopId = (String) AppConfig2.getExtra("selftake_shopid");

                if (!TextUtils.isEmpty(selectDishShopId)) {
                    params.put("shop", selectDishShopId);
                }

                if (!TextUtils.isEmpty(takeawayShopId)) {
                    params.put("tashopid", takeawayShopId);
                }

                if (!TextUtils.isEmpty(selfTakeShopId)) {
                    params.put("stshopid", selfTakeShopId);
                }

                // Any exception while reading the location is logged and the params built so far
                // are still returned, so location is the only optional part.
                try {
                    JupiterLocation location = LocationManager.getInstance().getLocation();

                    if (location != null) {
                        params.put("locationtype", String.valueOf(location.getLocationType()));
                        params.put("locationaccuracy", String.valueOf(location.getAccuracy()));

                    }
                } catch (Exception e) {
                    Logger.error("Location Null", e);
                }

                return params;
            }

            @Override
            public String getNetworkName() {
                return NetworkUtil.getWifiSsid(AppConfig2.getAppContext());
            }

            @Override
            public Application getApplication() {
                return JupiterBaseApplication.getInstance();
            }

            @Override
            public String getChannel() {
                // Reads the CHANNEL manifest value, with xbl as the fallback.
                return AppInfo.getManifestValue(getApplicationContext(), "CHANNEL", "xbl");
            }

            @Override
            public boolean isReportEnabled() {
                return true;
            }

            @Override
            public boolean isDebug() {
                return AppConfig2.isDebugMode();
            }

            @Override
            public boolean isBluetoothEnabled() {
                // True only when the device utility reports the exact string on.
                return "on".equals(DeviceUtil.getBluetoothState(getApplicationContext()));
            }

            @Override
            public long getUserId() {
                // The account (UserProfile) holds no numeric user id.
                return 0;
            }

            @Override
            public String getCategory() {
                return "";
            }
        });
    }

    private void initHybrid() {
        // Limits which cookie domains the manager handles; the provider below supplies the values.
        WebCookieManager.getInstance().setDomains(new String[]{"store.example", "office.example"});
        WebCookieManager.getInstance().init(this, new WebCookieManager.CookieProvider() {

            @Override
            public List<Pair<String, String>> getCookies(String url) {
                // Built again for each URL. version, token, uuid and biztype are always present,
                // even when token or uuid is empty. shopid is added only for a non-zero active
                // shop, and lat/lng only when a location fix exists.
                List<Pair<String, String>> cookies = new ArrayList<>();
                cookies.add(new Pair<>("version", AppInfo.getVersionName(AppConfig2.getAppContext())));
                cookies.add(new Pair<>("token", AppConfig2.getUserToken()));
                cookies.add(new Pair<>("uuid", AppConfig2.getAppKey()));
                if (ShopManager.getInstance().getActiveShopId() != 0) {
                    cookies.add(new Pair<>("shopid", ShopManager.getInstance().getActiveShopId() + ""));
                }

                JupiterLocation location = LocationManager.getInstance().getLocation();
                if (location != null) {
                    cookies.add(new Pair<>("lat", String.valueOf(location.getLatitude())));
                    cookies.add(new Pair<>("lng", String.valueOf(location.getLongitude())));
                }

                cookies.add(new Pair<>("biztype",ShopManager.getInstance().getPriority()+""));
                return cookies;
            }
        });

        JupiterConfig.initialize(this, appName);
        JupiterConfig.setFragmentClass(KingKongWebFragment.class);
        JupiterConfig.setUrlRewriter(new JupiterConfig.UrlRewriter() {
            @Override
            public String rewrite(String url) {
                // Every H5 URL's host passes through MockConfig host mapping before it loads.
                String host = Uri.parse(url).getHost();
                // A URL with no host, for example one without an authority part, is returned
                // unchanged; otherwise the first match of the host is swapped for MockConfig's
                // mapping.
                return host == null ? url : url.replaceFirst(host, MockConfig.getInstance().mapH5Host(host));
            }
        });

        TitleBarStyle titleBarStyle = new TitleBarStyle();
        // Every web page's title bar uses this back icon.
        titleBarStyle.setBackIcon(R.mipmap.ic_titlebar_back);
        JupiterConfig.setFragmentFactory(titleBarStyle);

        JupiterConfig.setTimeout(21000);

        JupiterConfig.setAppTag("xbl");

        // Maps each action name that web pages call through the JS bridge to the handler class
        // that serves it. These are registered during application start, before any page loads.
        JsDispatcher.registerHandler("pay", PayHandler.class);
        JsDispatcher.registerHandler("login", LoginHandler.class);
        JsDispatcher.registerHandler("logout", LogoutHandler.class);
        JsDispatcher.registerHandler("cleanCart", CleanCartHandler.class);
        JsDispatcher.registerHandler("addCart", ShowItemDialogHandler.class);
        JsDispatcher.registerHandler("scanQRCode", ScanCodeHandler.class);
        JsDispatcher.registerHandler("homeJump", OpenPageHandler.class);
        JsDispatcher.registerHandler("showCommodityDetail", CommodityDetailHandler.class);
        JsDispatcher.registerHandler("setBrightness", ScreenBrightnessHandler.class);
        JsDispatcher.registerHandler("paySign", ScanPayHandler.class);
        JsDispatcher.registerHandler("playSound", ClearCacheHandler.class);
    }
}

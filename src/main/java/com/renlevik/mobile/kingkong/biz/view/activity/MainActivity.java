/*
 * Hosts the main tab screen: a home tab page, a bottom bar with scan, cart and pay actions, and
 * app-wide hooks. Creation styles a transparent status bar, loads remote config that may show an
 * update dialog and sets the cart timeout, wires the buttons, and acts on tab and URL extras in
 * the launch intent; onNewIntent repeats the tab and URL handling. The cart badge follows
 * CartManager and push messages highlight a tab; both observers are added in onCreate and removed
 * in onDestroy. A network listener added in onStop and removed in onResume posts a notification
 * when the device joins one particular Wi-Fi while the app is in the background.
 */
package com.renlevik.mobile.kingkong.biz.view.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.renlaria.jupiter.push.JupiterPushManager;
import com.renlaria.jupiter.push.JupiterPushMessage;
import com.renlaria.jupiter.push.callback.PushMessageListener;
import com.renlaria.jupiter.statistics.ElementEventType;
import com.renlaria.jupiter.statistics.EventParams;
import com.renlaria.jupiter.statistics.GAHelper;
import com.renlaria.jupiter.toolbox.AppConfig2;
import com.renlaria.jupiter.toolbox.IntentParamUtil;
import com.renlaria.jupiter.toolbox.NetworkUtil;
import com.renlaria.jupiter.toolbox.ToastUtil;
import com.renlaria.jupiter.toolbox.callback.PermissionManager;
import com.renlaria.jupiter.toolbox.callback.VoidCallback;
import com.renlaria.jupiter.toolbox.c.Logger;
import com.renlevik.mobile.kingkong.R;
import com.renlevik.mobile.kingkong.base.JupiterBaseActivity;
import com.renlevik.mobile.kingkong.base.JupiterBaseApplication;
import com.renlevik.mobile.kingkong.base.a.DataLoadAdapter;
import com.renlevik.mobile.kingkong.base.a.DataSource;
import com.renlevik.mobile.kingkong.base.service.AccountService;
import com.renlevik.mobile.kingkong.base.tab.JupiterTabActivity;
import com.renlevik.mobile.kingkong.base.tab.TabItemData;
import com.renlevik.mobile.kingkong.base.tab.TabPageInfo;
import com.renlevik.mobile.kingkong.biz.datasource.AppConfigSource;
import com.renlevik.mobile.kingkong.biz.datasource.TabStateDataSource;
import com.renlevik.mobile.kingkong.biz.datasource.cart.CartManager;
import com.renlevik.mobile.kingkong.biz.datasource.cart.listener.CartListener;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.KingKongConfigModel;
import com.renlevik.mobile.kingkong.biz.shop.LocationShopSource;
import com.renlevik.mobile.kingkong.biz.view.dialog.AppUpdateDialog;
import com.renlevik.mobile.kingkong.biz.view.fragment.HomeFragment;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * 首页
 */
public class MainActivity extends JupiterTabActivity implements View.OnClickListener, PushMessageListener, JupiterBaseActivity.NetworkListener,CartListener {

    protected final String tag = "MainActivity";
    protected TextView cartCountText;
    protected TextView scanText;
    public TextView cartText;
    protected TextView payText;
    protected View scanLayout;

    /**
     * Kept so onDestroy can detach it; it is assigned in loadConfig, which onCreate always calls.
     */
    protected AppConfigSource configSource = null;

    protected PermissionManager.PermissionRequest permissionRequest;
    /**
     * Held in a field so onRequestPermissionsResult can pass the system's answer back to the
     * request that started it.
     */
    protected PermissionManager.PermissionRequest storagePermissionRequest;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_main_tab;
    }

    /**
     * Builds the presenter. onStop and onNetworkChanged cast presenter to TabStateDataSource and
     * read or set its tabSelected flag.
     */
    protected TabStateDataSource initViews() {
        return new TabStateDataSource();
    }

    @Override
    public void onChanged() {
        // The badge shows offline plus online cart counts. A total of 0 hides it, 1 to 99 shows
        // the number, and anything larger, for example 120, shows "99+".
        int total = CartManager.getInstance().getOfflineCount() + CartManager.getInstance().getOnlineCount();
        if (total == 0) {
            cartCountText.setVisibility(View.GONE);
        } else {
            cartCountText.setVisibility(View.VISIBLE);
        }
        if (total > 99) {
            cartCountText.setText("99+");
        } else {
            cartCountText.setText(total + "");
        }
    }

    @Override
    protected DataSource createPresenter() {
        return initViews();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window flags are applied right after the base setup, before any view lookups.
        setupStatusBar();

        //加载配置信息
        loadConfig();

        cartCountText = (TextView) findViewById(R.id.text_count);

        scanText = (TextView) findViewById(R.id.text_scan);
        scanText.getPaint().setFakeBoldText(true);
        cartText = (TextView) findViewById(R.id.text_cart);
        payText = (TextView) findViewById(R.id.text_pay);
        scanLayout = findViewById(R.id.layout_scan);
        scanLayout.setOnClickListener(this);
        cartText.setOnClickListener(this);
        payText.setOnClickListener(this);

        // Up to three extras are handled in order: the step-over URL is opened, then the tab index
        // is selected, then the browser step-over URL is opened. If both URL keys are present,
        // both pages are opened.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey("extra_mainpage_step_over_url")) {
            String browserUrl = bundle.getString("extra_mainpage_step_over_url");
            JupiterPushManager.debugLog(browserUrl);
            openUrl(browserUrl);
        }

        if (bundle != null && bundle.containsKey("extra_browser_mainpage_index")) {
            selectTab(bundle.getInt("extra_browser_mainpage_index"));
        }
        if (bundle != null && bundle.containsKey("extra_browser_mainpage_step_over_url")) {
            openUrl(bundle.getString("extra_browser_mainpage_step_over_url"));
        }
        // Registered here and removed in onDestroy, so this activity receives push and cart
        // updates for its whole lifetime.
        JupiterPushManager.addListener(this);
        CartManager.getInstance().addObserver(this);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_zoom;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent without an "index" param falls back to tab 0. The bundle checks below can
        // then select another tab or open a URL.
        selectTab(IntentParamUtil.getIntParam(intent, "index", 0));

        Bundle bundle = intent.getExtras();
        if (bundle != null && bundle.containsKey("extra_browser_mainpage_index")) {
            selectTab(bundle.getInt("extra_browser_mainpage_index"));
        }
        if (bundle != null && bundle.containsKey("extra_browser_mainpage_step_over_url")) {
            openUrl(bundle.getString("extra_browser_mainpage_step_over_url"));
        }
    }

    @Override
    protected ArrayList<TabPageInfo> createPageInfos() {
        ArrayList<TabPageInfo> pageInfos = new ArrayList<>();
        // Only the home tab page is created here: HomeFragment with tag "home", reporting the
        // stats event "home".
        TabItemData itemData = new TabItemData("首页", R.mipmap.ic_sel_home, R.mipmap.ic_dis_home);
        itemData.statisticsEvent = "home";
        pageInfos.add(new TabPageInfo(HomeFragment.class, itemData, null, "home"));
        return pageInfos;
    }

    @Override
    public void onTabClick(final int index) {
        // Indices 0 and 1 switch at once. Any other index switches only after requireLogin reports
        // success, and cancelling leaves the current tab selected.
        if (index == 0 || index == 1) {
            super.onTabClick(index);
        } else {
            requireLogin(new AccountService.LoginFunc() {
                @Override
                public void onLoginSuccess() {
                    // 需要做点角标的事情
                    if (index == 1) {
                        clearTabHighlight(index);
                    }
                    MainActivity.super.onTabClick(index);

                }

                @Override
                public void onLoginCancel() {

                }
            });
        }
    }

    private void loadConfig() {
        configSource = new AppConfigSource();
        // Only success is overridden, so a failed config load gets the adapter's default handling
        // and neither the dialog nor the cart timeout is set.
        configSource.loadAppConfig(new DataLoadAdapter() {
            @Override
            public void loadDataFinished(Object data) {
                onConfigLoaded((KingKongConfigModel) data);
            }

            public void onConfigLoaded(KingKongConfigModel data) {
                if (data != null) {
                    showUpdateDialog(data);
                    // The server's cart-clearing interval is applied only when a config model
                    // arrived.
                    CartManager.getInstance().timeoutSeconds = data.clearCartInterval;
                }

            }
        });
    }

    /**
     * 更新
     */
    private void showUpdateDialog(final KingKongConfigModel config) {
        // The dialog shows if either flag is set. A forced update hides the cancel button, so, for
        // example, show=false and force=true still gives a dialog with only OK.
        boolean isShow = config.isNeedToShowUpdateDialog();
        boolean isForce = config.isNeedToForceUpdate();
        if (isShow || isForce) {
            final AppUpdateDialog appUpdateDialog = new AppUpdateDialog(this);
            appUpdateDialog.setTitleText(config.title);
            appUpdateDialog.setContentText(config.content);

            if (isForce) {
                appUpdateDialog.getCancelButton().setVisibility(View.GONE);
            } else {
                appUpdateDialog.getCancelButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        appUpdateDialog.dismiss();
                    }
                });
            }

            appUpdateDialog.getOkButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    appUpdateDialog.dismiss();
                    // OK downloads at once when storage write permission is already held.
                    // Otherwise the permission is requested first.
                    if (PermissionManager.with(MainActivity.this).hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        downloadApk(config);
                    } else {
                        downloadWithPermission(config);
                    }
                }
            });
            appUpdateDialog.show();
        }
    }

    private void downloadWithPermission(final KingKongConfigModel config) {
        // This asks with request code 1. If permission is granted, the download starts. If it is
        // denied, a toast appears, and a forced update then closes this activity.
        storagePermissionRequest = PermissionManager.with(this).permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE).onGranted(new VoidCallback() {
            @Override
            protected void call() {
                downloadApk(config);
            }
        }).onDenied(new VoidCallback() {
            @Override
            protected void call() {
                com.renlevik.mobile.kingkong.biz.util.ToastUtil.showToast("未授予外部存储读写权限");
                if (config.isNeedToForceUpdate()) {
                    finish();
                }
            }
        }).request(1);
    }


    private void setupStatusBar() {
        Window window = getWindow();
        // API 19+ makes the status bar translucent. API 21+ makes it transparent and lays content
        // out beneath it. API 23+ replaces those UI flags with a set that also asks for a light
        // status bar.
        if (android.os.Build.VERSION.SDK_INT >= 19) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            window.setStatusBarColor(Color.TRANSPARENT);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        // On API 24+ the platform's private DecorView colour field is set to transparent by
        // reflection. Any failure is only printed, and the bar keeps the platform's own tint.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                Class decorViewClazz = Class.forName("com.android.internal.policy.DecorView");
                Field field = decorViewClazz.getDeclaredField("mSemiTransparentStatusBarColor");
                field.setAccessible(true);
                field.setInt(window.getDecorView(), Color.TRANSPARENT);  //改为透明
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Time of the back key-up that last showed the exit hint; 0 means none yet.
     */
    private long lastBackPressTime = 0L;

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back must be pressed twice within 2000 ms to exit. With the first press at
                // t=10000, a press at t=11500 gives a gap of 1500 and finishes. A press at t=13000
                // gives a gap of 3000, so the hint shows again and resets the time. The first
                // press ever always shows the hint, since the stored time starts at 0.
                long current = System.currentTimeMillis();
                if (current - lastBackPressTime > 2000) {
                    ToastUtil.showShortNew("再按一次退出程序");
                    lastBackPressTime = current;
                    return true;
                } else {
                    super.finish();
                }

        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results go to every request object that exists.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (storagePermissionRequest != null) {
            storagePermissionRequest.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        if (permissionRequest != null) {
            permissionRequest.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    @Override
    public void onMessageReceived(JupiterPushMessage message) {
        //收到自建推送的信息后显示需要高亮的tab
        for (int i = 0; i < tabItems.size(); i++) {
            if (i == 1) {
                //不根据消息的内容来决定高亮哪个tab，全部高亮index=1的tab
                highlightTab(i);
                break;
            }
        }
    }

    @Override
    public void onNotificationClicked(JupiterPushMessage message) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Removes the listener that onStop may have added, so Wi-Fi checks only run while the
        // activity is stopped.
        unregisterNetworkListener(this);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.layout_scan:
                // The scan click is logged before login, so cancelled attempts are counted too.
                GAHelper.trackEvent(
                        "scancode",
                        new EventParams()
                                .put("event_id", "go_to_shopping_bar")
                                .put("event_source", "scan_code")
                                .put("shop_inside_list_type", "store_inside_page"),
                        ElementEventType.CLICK
                );

                requireLogin(new AccountService.LoginFunc() {
                    @Override
                    public void onLoginSuccess() {
                        // After login, the scan page opens when refreshAndCheckEmpty returns true.
                        // Otherwise the online shopping URL with type=2 opens.
                        if (LocationShopSource.getInstance().refreshAndCheckEmpty()) {
                            openUrl("xbl://scanallinone");
                        } else {
                            openUrl("xbl://onlineshopping?type=2");
                        }

                    }

                    @Override
                    public void onLoginCancel() {
                        com.renlevik.mobile.kingkong.biz.util.ToastUtil.showToast("请先登录");
                    }
                });

                break;
            case R.id.text_cart:
                GAHelper.trackEvent("homecart", ElementEventType.CLICK);
                requireLogin(new AccountService.LoginFunc() {
                    @Override
                    public void onLoginSuccess() {
                        // The cart click is handed to the fragment under tab 0's tag. If that
                        // fragment is not attached, the click does nothing.
                        HomeFragment fragment = (HomeFragment) getSupportFragmentManager().findFragmentByTag(getTabTag(0));
                        if (fragment != null) {
                            fragment.onCartClick();
                        }
                    }

                    @Override
                    public void onLoginCancel() {

                    }

                });

                break;
            case R.id.text_pay:
                requireLogin(new AccountService.LoginFunc() {
                    @Override
                    public void onLoginSuccess() {
                        // Unlike scan and cart, this event is logged only after a successful
                        // login. The custom transition is set right after the page is opened.
                        GAHelper.trackEvent("homepage_paycode", ElementEventType.CLICK);
                        openUrl("xbl://scanpay");
                        overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_out_still_slow);
                    }

                    @Override
                    public void onLoginCancel() {
                        ToastUtil.showLongNew("请先登录");
                    }
                });

                break;
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        try {
            // The listener is added only while tabSelected is false. onNetworkChanged sets it to
            // true after notifying, and nothing in this class sets it back. Errors, such as a
            // presenter of another type, are logged rather than thrown.
            if (!((TabStateDataSource) presenter).tabSelected) {
                registerNetworkListener(this);
            }
        } catch (Exception e) {
            Logger.error("Mainactivity", e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the config source created in onCreate and removes both observers added there.
        configSource.detach();
        JupiterPushManager.removeListener(this);
        CartManager.getInstance().removeObserver(this);
    }


    /**
     * 这里进行统计的时候，只在当前的fragment为HomeFragment的时候在输出的参数中加入
     * "view_store_homepage" 这个值，其他的情况均清空参数
     */

    @Override
    public void onPageStatsStart(EventParams params) {
        if (currentIndex == 0) {
            params.put("event_id", "view_store_homepage");
        } else {
            params.clear();
        }
        // params is changed before the base call, so the base class reports the edited set.
        super.onPageStatsStart(params);
    }


    @Override
    public void onNetworkChanged() {
        Log.e("onNetworkChange", "onNetworkChange");
        String wifi = NetworkUtil.getWifiSsid(AppConfig2.getAppContext());
        String newWork = NetworkUtil.getNetworkTypeName(AppConfig2.getAppContext());
        // A notification is posted only when the network type name is "WIFI", the SSID matches the
        // store network name, and the app is not in the foreground. The listener is then removed,
        // and tabSelected is set so later stops do not add it again.
        if (!TextUtils.isEmpty(newWork) && newWork.equals("WIFI") && wifi.equals("示例商店WIFI") && !JupiterBaseApplication.getInstance().inForeground) {
            showNotification(AppConfig2.getAppContext(), "示例商店 APP", "连接成功，返回示例商店 APP 开始购物吧");
            unregisterNetworkListener(this);
            ((TabStateDataSource) presenter).tabSelected = true;
        }
    }

    @TargetApi(11)
    public void showNotification(Context context, CharSequence title, CharSequence content) {
        //点击notification跳转到mainactivity
        Intent it = new Intent(AppConfig2.getAppContext(), MainActivity.class);
        // Tapping the notification starts or brings back MainActivity with NEW_TASK and CLEAR_TOP,
        // which it needs when launched from outside an activity.
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Request code 1 with FLAG_UPDATE_CURRENT reuses one PendingIntent, updating its extras
        // rather than creating a new one.
        PendingIntent pt = PendingIntent.getActivity(MainActivity.this, 1, it, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager nm = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(context)
                .setSmallIcon(R.mipmap.ic_logo)
                .setWhen(System.currentTimeMillis())
                .setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(true)
                .setContentIntent(pt)
                .setTicker("示例商店 APP，wifi 连接成功，返回示例商店 APP 开始购物吧");
        // getNotification is used below API 16 and build() from then on. Notification id 1 means a
        // new notice replaces one still showing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            nm.notify(1, builder.getNotification());
        } else {
            nm.notify(1, builder.build());
        }

    }


}

/*
 * Shows a guide screen that asks the user to connect to wifi so the current shop can be found.
 * initPage wires two click targets, starts a repeating two-image fade animation and registers with
 * LocationShopSource; onDestroy cancels the animation and unregisters. Each onResume asks
 * WifiService to load shop info through wifi. The check row toggles resultReady on the presenter
 * and stores it under "wificheck". When LocationShopSource reports a shop change, the screen opens
 * online shopping with the presenter's scan code and closes.
 */
package com.renlevik.mobile.kingkong.biz.view.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renlaria.jupiter.statistics.ElementEventType;
import com.renlaria.jupiter.statistics.GAHelper;
import com.renlaria.jupiter.toolbox.PrefUtil;
import com.renlaria.jupiter.toolbox.c.Logger;
import com.renlaria.jupiter.toolbox.timer.AbstractTimerTask;
import com.renlaria.jupiter.toolbox.timer.TimerScheduler;
import com.renlevik.mobile.kingkong.R;
import com.renlevik.mobile.kingkong.base.JupiterBaseActivity;
import com.renlevik.mobile.kingkong.base.a.DataSource;
import com.renlevik.mobile.kingkong.base.service.WifiService;
import com.renlevik.mobile.kingkong.biz.datasource.ScanAllInOneDataSource;
import com.renlevik.mobile.kingkong.biz.shop.LocationShopSource;
import com.renlevik.mobile.kingkong.biz.util.ResourceUtil;
import com.renlevik.mobile.kingkong.biz.util.ToastUtil;

public class WifiGuidanceActivity extends JupiterBaseActivity implements View.OnClickListener,
        LocationShopSource.ShopChangeListener {
    /**
     * Log tag used when the wifi settings screen cannot be opened.
     */
    private final String TAG = "WifiGuidanceActivity";
    protected ImageView checkImage = null;
    protected LinearLayout checkLayout = null;
    private ImageView stepImage;
    /**
     * Repeating animation task; it exists from startStepAnimation until onDestroy cancels and
     * clears it.
     */
    private AbstractTimerTask stepTask;

    /**
     * The presenter comes from the createDataSource hook, whose return type lets onClick and
     * onShopChanged cast it to ScanAllInOneDataSource.
     */
    @Override protected DataSource createPresenter() {
        return createDataSource();
    }

    @Override protected int getContentLayoutId() {
        return R.layout.activity_view_wifi;
    }

    @Override protected void initTitleBar() {
        super.initTitleBar();
        // The default centre views are cleared first so the inflated wifi title is the only
        // content there.
        getTitleBar().getCenterContainer().removeAllViews();
        LayoutInflater.from(this).inflate(R.layout.title_bar_wifi_guidance, titleBar.getCenterContainer(), true);
        backButton.setImageResource(R.mipmap.ic_titlebar_close);
    }

    @Override protected void initPage() {
        super.initPage();
        findViewById(R.id.wifi_tv).setOnClickListener(this);
        checkLayout = (LinearLayout) findViewById(R.id.layout_check);
        stepImage = (ImageView) findViewById(R.id.step_img);
        checkImage = (ImageView) findViewById(R.id.image_check);
        checkLayout.setOnClickListener(this);
        startStepAnimation();

        // Must stay paired with removeListener in onDestroy, or the singleton would keep calling
        // back into a destroyed activity.
        LocationShopSource.getInstance().addListener(this);
    }

    @Override public String getPageName() {
        return "wifiguide";
    }

    /**
     * Subclasses can override this to supply another ScanAllInOneDataSource.
     */
    protected ScanAllInOneDataSource createDataSource() {
        return new ScanAllInOneDataSource();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        GAHelper.trackEvent("location_back", ElementEventType.CLICK);
    }

    @Override protected void onResume() {
        super.onResume();
        // Runs on every resume, including the return from the system wifi settings opened by
        // wifi_tv, so each visit retries the lookup.
        WifiService.getInstance().loadShopInfoThroughWifi();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_check:
                // Flips the flag; the image and the stored preference both follow the new value.
                if (((ScanAllInOneDataSource) presenter).resultReady) {
                    checkImage.setBackgroundResource(R.drawable.ic_wifi_guidance_no_check);
                    ((ScanAllInOneDataSource) presenter).resultReady = false;
                } else {
                    checkImage.setBackgroundResource(R.drawable.ic_wifi_guidance_check);
                    ((ScanAllInOneDataSource) presenter).resultReady = true;
                }
                // Stores 1 when checked and -1 when unchecked.
                PrefUtil.putInt(this, "wificheck", ((ScanAllInOneDataSource) presenter).resultReady ? 1 : -1);
                break;
            case R.id.wifi_tv:
                GAHelper.trackEvent("connect_wifi", ElementEventType.CLICK);
                // startActivity throws if no activity handles the action; the error is logged and
                // a toast asks the user to open settings and connect to wifi by hand.
                try {
                    startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                } catch (Exception e) {
                    Logger.error(TAG, e);
                    ToastUtil.showToast("请前往设置页面连接wifi");
                }
                break;
        }
    }

    private void startStepAnimation() {
        // Reuses an existing task instead of building a second one.
        if (stepTask == null) {
            stepTask = new AbstractTimerTask() {
                // Starts at 1, so the first run fades step1 into step2 and sets 0; the next run
                // fades step2 back into step1.
                public int stepIndex = 1;

                // The task changes the ImageView, so it must run on the main thread.
                @Override public boolean needRunOnMainThread() {
                    return true;
                }

                @Override public void run() {
                    if (stepIndex == 0) {
                        TransitionDrawable drawable = new TransitionDrawable(new Drawable[]{
                                ResourceUtil.getDrawable(R.mipmap.ic_wifi_guidance_step2),
                                ResourceUtil.getDrawable(R.mipmap.ic_wifi_guidance_step1)});
                        stepImage.setImageDrawable(drawable);
                        // A 1000 ms fade inside a 2000 ms interval leaves each step image still
                        // for about one second.
                        drawable.startTransition(1000);
                        stepIndex = 1;
                    } else {
                        TransitionDrawable drawable = new TransitionDrawable(new Drawable[]{
                                ResourceUtil.getDrawable(R.mipmap.ic_wifi_guidance_step1),
                                ResourceUtil.getDrawable(R.mipmap.ic_wifi_guidance_step2)});
                        stepImage.setImageDrawable(drawable);
                        drawable.startTransition(1000);
                        stepIndex = 0;
                    }

                }

                @Override public boolean isSingle() {
                    return false;
                }

                @Override public long taskInterval() {
                    return 2000;
                }
            };
        }
        TimerScheduler.getInstance().schedule(stepTask);
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // Cancelled and cleared so no later run touches the views of a destroyed screen.
        if (stepTask != null) {
            stepTask.cancel();
            stepTask = null;
        }

        LocationShopSource.getInstance().removeListener(this);
    }

    @Override
    public void finish() {
        super.finish();
        // Swaps the default exit animation for a downward slide on every finish, including the one
        // in onShopChanged.
        overridePendingTransition(0, R.anim.activity_down_out);
    }

    @Override public void onShopChanged() {
        Bundle bundle = new Bundle();
        bundle.putString("commodityCode", ((ScanAllInOneDataSource) presenter).scanCode);
        // Both extras take the same scanCode value.
        bundle.putString("commodityType", ((ScanAllInOneDataSource) presenter).scanCode);
        openUrlWithExtras("xbl://onlineshopping?type=2", bundle);
        // Closing after the URL opens keeps the guide out of the back stack.
        finish();
    }
}

/*
 * Shows the launch screen, asks for storage permission, and on grant shows an optional opening ad
 * before opening the home page. Each path into home goes through jumpToMain or the ad click, which
 * both check and set activityShown on the data source. That makes the first path to fire win, and
 * later scheduled jumps do nothing. Delayed work is posted on a static main-thread Handler created
 * in initPage and cleared in onDestroy. The presenter is the SplashAdDataSource built by
 * newDataSource, which the casts throughout the class rely on.
 */
package com.renlevik.mobile.kingkong.biz.view.activity;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.renlaria.jupiter.statistics.ElementEventType;
import com.renlaria.jupiter.statistics.GAHelper;
import com.renlaria.jupiter.toolbox.DeviceUtil;
import com.renlaria.jupiter.toolbox.PrefUtil;
import com.renlaria.jupiter.toolbox.Pair;
import com.renlaria.jupiter.toolbox.ToastUtil;
import com.renlaria.jupiter.toolbox.callback.PermissionManager;
import com.renlaria.jupiter.toolbox.callback.VoidCallback;
import com.renlevik.mobile.kingkong.R;
import com.renlevik.mobile.kingkong.base.JupiterBaseActivity;
import com.renlevik.mobile.kingkong.base.a.DataSource;
import com.renlevik.mobile.kingkong.base.service.XBLBLELocationService;
import com.renlevik.mobile.kingkong.biz.datasource.SplashAdDataSource;

public class SplashActivity extends JupiterBaseActivity implements View.OnClickListener {
    public final String logTag = "SplashActivity";

    public ImageView adImage = null;
    public View skipText = null;
    public View bottomLayout = null;
    public View kingkongImage = null;
    public View kingkongInvisibleImage = null;
    public View sloganImage = null;
    public View sloganInvisibleImage = null;
    public View globalLayout = null;

    public PermissionManager.PermissionRequest permissionRequest;
    /**
     * Static and recreated in each initPage. onDestroy clears every pending callback on it,
     * including the delayed jumps and the ad-check runnable.
     */
    public static Handler mainHandler = null;

    public SplashActivity() {
        super();
    }

    @Override
    protected DataSource createPresenter() {
        return newDataSource();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the window is already full-screen when the base class
        // builds the page.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

        ((SplashAdDataSource) presenter).handleSchemeUri(getIntent().getData());
        getTitleBar().hide();

        requestStoragePermission();

        // Starts the BLE location service only when the stored switch equals 1 and the device is
        // on API 18 or higher.
        if (PrefUtil.getInt(this, "config_ble_location", 0) == 1 && Build.VERSION.SDK_INT >= 18) {
            Intent iService = new Intent(this, XBLBLELocationService.class);
            startService(iService);
        }
    }

    private void requestStoragePermission() {
        permissionRequest = PermissionManager.with(this)
                .permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .onGranted(new VoidCallback() {
                    @Override
                    protected void call() {
                        loadOpeningAd();
                    }
                })
                .onDenied(new VoidCallback() {
                    @Override
                    protected void call() {
                        ToastUtil.showShortNew("请前往设置中为应用开启存储权限.");
                        // Without storage permission no ad is loaded; the home page opens after
                        // 1.5 s so the toast can be read.
                        jumpToMain(1500);
                    }
                })
                .request(1);
    }

    @Override
    protected void initPage() {
        super.initPage();

        adImage = (ImageView) findViewById(R.id.image_ad);
        skipText = findViewById(R.id.text_stepover);
        kingkongImage = findViewById(R.id.kingkongImage);
        kingkongInvisibleImage = findViewById(R.id.kingkongInvisibleImage);
        sloganImage = findViewById(R.id.sloganImage);
        sloganInvisibleImage = findViewById(R.id.sloganInvisibleImage);
        globalLayout = findViewById(R.id.globalLayout);
        skipText.setOnClickListener(this);
        adImage.setOnClickListener(this);
        mainHandler = new Handler(Looper.getMainLooper());
    }

    private void loadOpeningAd() {
        ((SplashAdDataSource) presenter).requestAdTemplate();

        // Waits 1 s after requesting the ad template before deciding whether to show an ad.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // When shouldShowSplash returns true the ad is skipped and home opens at once;
                // otherwise the cached ad file is loaded.
                if (((SplashAdDataSource) presenter).shouldShowSplash()) {
                    jumpToMain(0);
                } else {
                    final Pair<Integer, Integer> size = DeviceUtil.getScreenSize(SplashActivity.this);
                    Glide.with(SplashActivity.this).load(((SplashAdDataSource) presenter).getAdFilePath()).asBitmap().into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
                            GAHelper.trackEvent("openingad_success", ElementEventType.VIEW);

                            LinearLayout.LayoutParams prams = (LinearLayout.LayoutParams) adImage.getLayoutParams();
                            prams.width = size.getFirst();
                            // Scales the ad to screen width while keeping its aspect ratio.
                            // Example: screen width 1080 and a 720x1280 bitmap give a height of
                            // 1080*1280/720 = 1920. Multiplying before dividing keeps integer
                            // precision.
                            prams.height = size.getFirst() * resource.getHeight() / resource.getWidth();
                            adImage.setLayoutParams(prams);
                            adImage.setImageBitmap(resource);
                            startAdAnimation();
                            ((SplashAdDataSource) presenter).recordExposure();
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            super.onLoadFailed(e, errorDrawable);

                            GAHelper.trackEvent("openingad_fail", ElementEventType.VIEW);
                            ((SplashAdDataSource) presenter).clearAdCache();
                            jumpToMain(0);
                        }
                    });
                    // Scheduled as soon as the load starts. Home opens about 3 s later whether the
                    // ad has loaded, failed or been skipped, unless an earlier jump already ran.
                    jumpToMain(3000);
                }
            }
        }, 1000);
    }

    private void startAdAnimation() {
        AnimatorSet animatorSet = new AnimatorSet();

        //slide the logo and slogan, then fade in the ad and the skip button
        ObjectAnimator objectAnimator1 = ObjectAnimator.ofFloat(kingkongImage, "translationY", 0, kingkongInvisibleImage.getBottom() - kingkongImage.getBottom()).setDuration(700);
        objectAnimator1.setInterpolator(new AccelerateDecelerateInterpolator());
        ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(sloganImage, "translationY", 0, sloganInvisibleImage.getBottom() - sloganImage.getBottom()).setDuration(500);
        objectAnimator2.setInterpolator(new AccelerateDecelerateInterpolator());
        ObjectAnimator objectAnimator3 = ObjectAnimator.ofFloat(adImage, "alpha", 0, 1).setDuration(400);
        ObjectAnimator objectAnimator4 = ObjectAnimator.ofFloat(skipText, "alpha", 0, 0.5f).setDuration(400);

        // The slide starts after a 600 ms delay. Both fades follow the slogan animation, which is
        // the one passed to play, so they start at about 1100 ms while the 700 ms logo slide is
        // still running. The skip button ends at half opacity.
        animatorSet.play(objectAnimator2).with(objectAnimator1).before(objectAnimator3).before(objectAnimator4).after(600);
        animatorSet.start();
    }

    protected SplashAdDataSource newDataSource() {
        return new SplashAdDataSource();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_splash;
    }

    /**
     * The flag check inside the runnable is what collapses the 3 s timeout, the load failure and
     * the skip tap into a single navigation.
     */
    private void jumpToMain(long delay) {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!((SplashAdDataSource) presenter).activityShown) {
                    ((SplashAdDataSource) presenter).markActivityShown();
                    // Carries over the extras the data source collected, for example from
                    // handleSchemeUri.
                    openUrlWithExtras("xbl://home", ((SplashAdDataSource) presenter).extras);
                    overridePendingTransition(R.anim.alpha_in_main_activity, R.anim.alpha_out_splash_activity);
                    SplashActivity.this.finish();
                }
            }
        }, delay);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_ad:
                if (!((SplashAdDataSource) presenter).activityShown) {
                    GAHelper.trackEvent("openingad_pic", ElementEventType.CLICK);
                    ((SplashAdDataSource) presenter).markActivityShown();
                    Bundle extras = new Bundle();
                    // Uses a new bundle holding only the ad's jump URL instead of the data
                    // source's extras. The flag keeps the timeout from opening home a second time.
                    extras.putString("extra_mainpage_step_over_url", ((SplashAdDataSource) presenter).getAdJumpUrl());
                    openUrlWithExtras("xbl://home", extras);
                    SplashActivity.this.finish();
                }
                break;
            case R.id.text_stepover:
                GAHelper.trackEvent("openingad_skip", ElementEventType.CLICK);
                // Goes through the handler and the flag, so a tap after the timeout fired does
                // nothing.
                jumpToMain(0);
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (permissionRequest != null) {
            // Forwards the result so the storage request's granted or denied callback runs.
            permissionRequest.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mainHandler.removeCallbacksAndMessages(null);
    }
}

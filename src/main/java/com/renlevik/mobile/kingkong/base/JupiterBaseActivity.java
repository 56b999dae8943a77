package com.renlevik.mobile.kingkong.base;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renlaria.jupiter.butterfly.Butterfly;
import com.renlaria.jupiter.butterfly.DownloadCallback;
import com.renlaria.jupiter.butterfly.DownloadFileDescriptor;
import com.renlaria.jupiter.butterfly.DownloadResponse;
import com.renlaria.jupiter.statistics.ElementEventType;
import com.renlaria.jupiter.statistics.EventParams;
import com.renlaria.jupiter.statistics.GAHelper;
import com.renlaria.jupiter.statistics.d.Exposable;
import com.renlaria.jupiter.statistics.d.ExposureListener;
import com.renlaria.jupiter.toolbox.AppConfig2;
import com.renlaria.jupiter.toolbox.c.Logger;
import com.renlaria.jupiter.widget.titlebar.ITitleBar;
import com.renlaria.jupiter.widget.titlebar.JupiterTitleBar;
import com.renlevik.mobile.kingkong.R;
import com.renlevik.mobile.kingkong.base.a.DataSource;
import com.renlevik.mobile.kingkong.base.service.AccountService;
import com.renlevik.mobile.kingkong.base.service.UserProfile;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.KingKongConfigModel;
import com.renlevik.mobile.kingkong.biz.util.ResourceUtil;
import com.renlevik.mobile.kingkong.biz.util.ToastUtil;
import com.renlevik.mobile.kingkong.biz.view.dialog.ErrorView;
import com.renlevik.mobile.kingkong.biz.view.dialog.LoadingView;
import com.renlevik.mobile.kingkong.biz.view.widget.PromptPageEmptyKingKong;
import com.youzan.androidsdk.YouzanSDK;
import com.youzan.androidsdk.basic.YouzanBasicSDKAdapter;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.UUID;

/**
 * Subclasses override getContentLayoutId to supply content and createPresenter to supply T. If
 * they override neither, only the base frame and title bar appear, and rootLayout and
 * contentContainer stay null.
 */
public abstract class JupiterBaseActivity<T extends DataSource> extends FragmentActivity implements ExposureListener, AccountService.AccountChangeListener
{
    /**
     * Called by the shared NetworkReceiver for each connectivity or Wi-Fi broadcast it is
     * registered for.
     */
    public interface NetworkListener
    {
        void onNetworkChanged();
    }

    private class NetworkReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Walks the owning activity's live listener set. A listener is notified only when it
            // is itself a JupiterBaseActivity that is not finishing, so other NetworkListener
            // implementations get no call.
            for (NetworkListener networkListener : networkListeners)
            {
                if (null != networkListener && networkListener instanceof JupiterBaseActivity && !((JupiterBaseActivity) networkListener).isFinishing())
                {
                    networkListener.onNetworkChanged();
                }
            }
        }
    }

    /**
     * Filled by onPageStatsStart on every resume and sent as the start parameters of the page
     * view. It is cleared before each fill, so values never carry over from an earlier resume.
     */
    protected EventParams resumeStats = new EventParams();

    /**
     * Filled by onPageStatsEnd in the same reportPageStats call as resumeStats, and likewise
     * cleared first.
     */
    protected EventParams pauseStats = new EventParams();

    protected LinearLayout rootLayout;

    protected JupiterTitleBar titleBar;

    protected ImageView backButton;

    protected LoadingView loadingView = null;

    protected PromptPageEmptyKingKong emptyView = null;

    protected ErrorView errorView;

    protected FrameLayout contentContainer = null;

    /**
     * Non-null from showBananaDialog until dismissDialogs. showBananaDialog checks it to avoid
     * stacking a second dialog.
     */
    private Dialog bananaDialog;

    /**
     * Set by showDownloadProgress and read by updateDownloadProgress. dismissDialogs dismisses it
     * and sets it back to null.
     */
    protected ProgressDialog downloadProgressDialog = null;

    /**
     * Because this is a set, registering the same listener twice keeps one entry, and that
     * listener gets one call per broadcast.
     */
    protected HashSet<NetworkListener> networkListeners = new HashSet<>();

    /**
     * Null while no receiver is registered. registerNetworkListener creates it lazily, and
     * unregisterNetworkListener or onDestroy unregister it and clear it.
     */
    protected NetworkReceiver networkReceiver = null;

    /**
     * Null unless createPresenter is overridden, and every lifecycle call into it checks for null
     * first.
     */
    protected T presenter;

    /**
     * Time of the last ACTION_DOWN seen by dispatchTouchEvent. ACTION_UP compares against it to
     * detect a long press.
     */
    private long touchDownTime;
    /**
     * Replaced by each scale-down or scale-up call, so it always refers to the most recently
     * started scale animation.
     */
    protected AnimatorSet scaleAnimatorSet = new AnimatorSet();

    /**
     * activity 类名到其 scheme 的缓存
     */
    private static final Map<String, String> schemeCache = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        //去掉系统的title
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Calls the superclass setContentView directly, because this class's own overloads throw.
        // requestWindowFeature above must run before any content is set, which is why the frame is
        // inflated only afterwards.
        super.setContentView(getLayoutId());

        final int contentLayoutId = getContentLayoutId();
        if (contentLayoutId != 0)
        {
            contentContainer = (FrameLayout) findViewById(R.id.content_view_container);
            // Inflates with attachToRoot true, so the container holds the subclass views directly.
            // A content id of 0 skips this block entirely.
            LayoutInflater.from(this).inflate(contentLayoutId, contentContainer, true);
            rootLayout = (LinearLayout) findViewById(R.id.linearlayout_jupiterbaseactivity);
        }
        // The presenter is created after the layout is inflated, so it can rely on the views
        // already existing.
        presenter = createPresenter();
        if (null != presenter)
        {
            Intent intent = getIntent();
            if (intent != null)
            {
                Bundle extras = intent.getExtras();
                String intentUrl = intent.getDataString();
                if (null == extras)
                {
                    if (!TextUtils.isEmpty(intentUrl))
                    {
                        extras = new Bundle();
                        extras.putString("ijupiterdatasource_key_url", intentUrl);
                    }
                } else
                {
                    if (!TextUtils.isEmpty(intentUrl))
                    {
                        extras.putString("ijupiterdatasource_key_url", intentUrl);
                    }
                }
                // initArguments is called only when an intent exists; a null intent skips it.
                presenter.initArguments(extras);
            }
            if (null != savedInstanceState)
            {
                // Runs after initArguments, so a recreated activity hands its saved state to the
                // presenter after the intent arguments.
                presenter.restoreState(savedInstanceState);
            }
        }

        // Registered here and removed in onDestroy. While registered, onAccountChanged and
        // onLoginCancel can complete a callback held by requireLogin.
        AccountService.instance().addAccountChangeListener(this);
        // Runs on every creation of any activity derived from this class.
        YouzanSDK.init(this, "YOUZAN_CLIENT_ID", new YouzanBasicSDKAdapter());
        // Runs last, so initTitleBar finds the title bar in the frame inflated above.
        initPage();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        if (null != presenter)
        {
            // attach runs on every start, so it can be called several times before the single
            // detach in onDestroy.
            presenter.attach();
        }
    }

    protected int getLayoutId()
    {
        // Default frame layout. It must contain the title bar, content container and root linear
        // layout ids that other methods look up.
        return R.layout.activity_jupiter_base;
    }

    /**
     * The first call creates and registers one receiver, which is shared by all listeners added
     * later.
     */
    protected void registerNetworkListener(NetworkListener listener)
    {
        networkListeners.add(listener);
        if (null == networkReceiver)
        {
            networkReceiver = new NetworkReceiver();

            // Registers for general connectivity changes, Wi-Fi enable/disable, and Wi-Fi
            // connection state.
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            registerReceiver(networkReceiver, filter);
        }
    }

    /**
     * Removes a listener only while a receiver exists. The receiver is unregistered when the last
     * listener leaves, so a later registerNetworkListener creates and registers a fresh one.
     */
    protected void unregisterNetworkListener(NetworkListener listener)
    {
        if (null != networkReceiver)
        {
            networkListeners.remove(listener);
            if (networkListeners.isEmpty())
            {
                unregisterReceiver(networkReceiver);
                networkReceiver = null;
            }
        }
    }

    /**
     * Hook that subclasses can extend. The base version only sets up the title bar.
     */
    protected void initPage()
    {
        initTitleBar();
    }

    protected void initTitleBar()
    {
        titleBar = (JupiterTitleBar) findViewById(R.id.jupiter_view_titlebar);
        titleBar.setBackgroundColor(getResources().getColor(R.color.white));
        // The back button is inflated against the left container for layout parameters but not
        // attached (attachToRoot false). The left container is then cleared and the button added,
        // so after each call the left side holds only this button.
        backButton = (ImageView) LayoutInflater.from(this).inflate(R.layout.view_button_titlebar_back, titleBar.getLeftContainer(), false);
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Goes through this class's onBackPressed, so the back-button tap is tracked like
                // a hardware back press.
                onBackPressed();
            }
        });
        getTitleBar().getLeftContainer().removeAllViews();
        titleBar.addLeftView(backButton);

    }

    /**
     * Sends the title to the custom title bar rather than the window title, which onCreate turned
     * off. title must be non-null because toString is called on it.
     */
    @Override
    public void setTitle(CharSequence title)
    {
        if (null != getTitleBar())
        {
            getTitleBar().setTitle(title.toString());
        }
    }

    /**
     * Content must come through getContentLayoutId or getLayoutId, so the base frame with its
     * title bar always exists.
     */
    @Override
    public void setContentView(int layoutResID)
    {
        throw new UnsupportedOperationException("请通过 getLayoutId() 方法来设置 View");
    }

    @Override
    public void setContentView(View view)
    {
        throw new UnsupportedOperationException("请通过 getLayoutId() 方法来设置 View");
    }

    /**
     * The presenter writes its state into the same bundle that onCreate later hands to
     * restoreState.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        if (null != presenter)
        {
            presenter.saveState(outState);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Every resume reports a new page view, including a return from another screen.
        reportPageStats();
    }


    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        // Unhooks the account listener, the network receiver and the presenter before
        // super.onDestroy runs.
        AccountService.instance().removeAccountChangeListener(this);
        if (null != networkReceiver)
        {
            unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }
        if (null != presenter)
        {
            presenter.detach();
        }
        super.onDestroy();
    }

    @Override
    public void onExposableAdded(Exposable exposable)
    {
    }

    @Override
    public void onBackPressed()
    {
        // The back event is tracked before the default back handling finishes the activity.
        GAHelper.trackEvent("back_pressed", null, ElementEventType.CLICK);
        super.onBackPressed();
    }

    protected int getContentLayoutId()
    {
        // 0 means the frame has no subclass content, and onCreate then skips the content
        // inflation.
        return 0;
    }

    protected T createPresenter()
    {
        return null;
    }

    protected ITitleBar getTitleBar()
    {
        // Returns null until initTitleBar has run.
        return titleBar;
    }

    protected void reportPageStats()
    {
        // Each call rebuilds the start and end parameters through the two hooks. It sends one
        // page-view event with a random UUID as its id, so every resume counts as a separate view.
        resumeStats.clear();
        onPageStatsStart(resumeStats);
        pauseStats.clear();
        onPageStatsEnd(pauseStats);

        GAHelper.trackPageView(UUID.randomUUID().toString(),
                               getPageName(),
                               // 请自己添加reference属性来实现
                               "",
                               resumeStats,
                               pauseStats);
    }

    public String getPageName()
    {
        String qrCode;
        String activityName = this.getClass().getName();
        qrCode = onQrUrlReady(activityName);
        if (TextUtils.isEmpty(qrCode))
        {
            qrCode = this.getClass().getSimpleName();
        }
        return qrCode;
    }

    /**
     * Hook for subclasses to add parameters to the start event. The base version adds nothing.
     */
    public void onPageStatsStart(EventParams statsParams)
    {

    }

    /**
     * Hook for subclasses to add parameters to the end event. The base version adds nothing.
     */
    public void onPageStatsEnd(EventParams statsParams)
    {

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        switch (ev.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                this.touchDownTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_UP:
                long touchUpTime = System.currentTimeMillis();
                if (AppConfig2.isDebugMode() && touchUpTime - this.touchDownTime > 3000)
                {
                    openUrl("xbl://debug");
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Holds one callback while the login page is open. A second requireLogin before the result
     * arrives replaces it.
     */
    private AccountService.LoginFunc pendingLoginCallback = null;

    /**
     * If the user is already logged in, the callback runs at once. Otherwise it is stored, and the
     * login page opens with a slide-in animation. A null callback does nothing.
     */
    public void requireLogin(AccountService.LoginFunc callback)
    {
        if (null != callback)
        {
            if (AccountService.instance().isLogin())
            {
                callback.onLoginSuccess();
            } else
            {
                pendingLoginCallback = callback;
                openUrl("xbl://login");
                // Must follow the startActivity inside openUrl to apply to that transition.
                overridePendingTransition(R.anim.activity_down_in, R.anim.activity_out_still);
            }
        }
    }

    /**
     * Any account change completes the pending callback, not only one caused by this page's
     * request. The field is cleared in every case, so a stored callback runs at most once through
     * this path.
     */
    @Override
    public void onAccountChanged(UserProfile newUser)
    {
        if (null != pendingLoginCallback)
        {
            pendingLoginCallback.onLoginSuccess();
        }
        pendingLoginCallback = null;
    }

    @Override
    public void onLogout()
    {
    }

    @Override
    public void onLoginCancel()
    {
        // A cancelled login reports to the same pending callback, which is then cleared.
        if (null != pendingLoginCallback)
        {
            pendingLoginCallback.onLoginCancel();
        }
        pendingLoginCallback = null;
    }

    protected String buildSchemeUrl(String url)
    {
        if (TextUtils.isEmpty(url))
        {
            return "";
        }

        StringBuffer buf = new StringBuffer();
        if (url.startsWith("xbl://"))
        {
            buf.append(url);
        } else if (url.startsWith("http") || url.startsWith("https"))
        {
            buf.append("xbl://web?url=").append(Uri.encode(url));
        } else
        {
            buf.append("xbl://").append(url);
        }

        return buf.toString();
    }

    protected void openUrl(String url)
    {
        this.openUrlWithExtras(url, null);
    }

    // jupiter 框架需要通过 url 来进行页面的跳转，但又需要传递一些额外数据，这些数据通过 extras 来传递
    protected void openUrlWithExtras(String url, Bundle extras)
    {
        try
        {
            // All page jumps pass through buildSchemeUrl, so callers may pass a bare path, a web
            // URL or a full scheme URL.
            url = buildSchemeUrl(url);
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (null != extras)
            {
                intent.putExtras(extras);
            }
            startActivity(intent);
        } catch (Exception e)
        {
            // Any failure to start the activity, including no handler for the URI, is logged here
            // and not rethrown to the caller.
            Logger.error("JupiterBaseActivity", "start activity error.", e);
        }
    }

    protected void openUrlForResult(String url, int requestCode)
    {
        openUrlForResultWithExtra(url, requestCode, null, null);
    }

    /**
     * The extra is attached only when key is non-empty, and the extra itself may be null. Errors
     * are logged just as in openUrlWithExtras.
     */
    protected void openUrlForResultWithExtra(String url, int requestCode, String key, Parcelable extra)
    {
        try
        {
            url = buildSchemeUrl(url);
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (!TextUtils.isEmpty(key))
            {
                intent.putExtra(key, extra);
            }
            startActivityForResult(intent, requestCode);
        } catch (Exception e)
        {
            Logger.error("JupiterBaseActivity", "start activity error.", e);
        }
    }

    protected void setResultWithParcelable(int resultCode, String key, Parcelable extra)
    {
        Intent data = new Intent();
        // Puts the parcelable under key in a fresh Intent and sets it as this activity's result
        // for the caller that used a request code.
        data.putExtra(key, extra);
        setResult(resultCode, data);
    }

    /**
     * From API 24, the file is exposed through a FileProvider with the authority packageName +
     * ".provider", and the installer gets read permission on it. Earlier versions pass a plain
     * file URI and start a new task. Any error is logged, not thrown.
     */
    public void installApk(String apkPath)
    {
        try
        {
            File pkg = new File(apkPath);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            if (Build.VERSION.SDK_INT >= 24)
            {//判读版本是否在7.0以上
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri apkUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", pkg);
                intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            } else
            {
                intent.setDataAndType(Uri.fromFile(pkg), "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            startActivity(intent);
        } catch (Exception e)
        {
            Logger.error("JupiterBaseActivity", "installAPK : ", e);
        }
    }

    /**
     * Downloads configInfo.url into the external cache directory as xbl.apk and passes the md5
     * with the descriptor. A non-cancelable progress dialog is shown first, and the finished file
     * is handed to installApk.
     */
    public void downloadApk(final KingKongConfigModel configInfo)
    {
        File cacheDir = this.getExternalCacheDir();
        String sUrl = configInfo.url;
        String sDestDir = cacheDir.getAbsolutePath();
        String destFile = "xbl.apk";
        String md5 = configInfo.md5;
        DownloadFileDescriptor fd = new DownloadFileDescriptor(sUrl, sDestDir, destFile, md5, true);
        showDownloadProgress();
        Butterfly.downloadFile(AppConfig2.getAppContext(), fd, new DownloadCallback()
        {
            @Override
            public void onStart(DownloadFileDescriptor downloadFileDescriptor)
            {
            }

            @Override
            public void onProgress(DownloadFileDescriptor downloadFileDescriptor, long totalSize, long downloadedSize)
            {
                // Multiplies before dividing so integer division does not truncate to zero. For
                // example, 2,500,000 of 10,000,000 bytes gives 25.
                long percent = downloadedSize * 100 / totalSize;
                updateDownloadProgress(percent);
            }

            @Override
            public void onFinish(DownloadFileDescriptor downloadFileDescriptor)
            {
                // When the update is forced, the progress dialog stays showing while the installer
                // starts. Otherwise all dialogs are closed first.
                if (!configInfo.isNeedToForceUpdate())
                {
                    dismissDialogs();
                }

                // Rebuilds the full path from the descriptor's directory and file name, which here
                // is the external cache directory plus xbl.apk.
                installApk(downloadFileDescriptor.getDestDir() + File.separator + downloadFileDescriptor.getDestFileName());
            }

            @Override
            public void onFail(DownloadFileDescriptor downloadFileDescriptor, DownloadResponse downloadResponse)
            {
                ToastUtil.showToast("下载失败");
                // On failure, a toast is shown and all dialogs are closed.
                dismissDialogs();
            }
        });
    }

    public void showDownloadProgress()
    {
        // Each call creates a new dialog and stores it in the field used by updateDownloadProgress
        // and dismissDialogs.
        downloadProgressDialog = new ProgressDialog(this);
        downloadProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        downloadProgressDialog.setMessage(ResourceUtil.getString(R.string.downloading_apk));
        downloadProgressDialog.setCancelable(false);
        downloadProgressDialog.setCanceledOnTouchOutside(false);
        downloadProgressDialog.setProgress(0);
        downloadProgressDialog.show();
    }

    public void updateDownloadProgress(long percent)
    {
        // Caps the value at 100, so 130 becomes 100. Once the dialog has been dismissed and the
        // field cleared, the update is skipped.
        percent = percent < 100 ? percent : 100;
        if (null != downloadProgressDialog)
        {
            downloadProgressDialog.setProgress((int) percent);
        }
    }

    /**
     * Held so dismissDialogs can stop the frame animation before the dialog closes.
     */
    private AnimationDrawable bananaAnimation = null;

    public void showBananaDialog()
    {
        if (null != bananaDialog)
        {
            return;
        }
        // Closes any progress dialog first, so only the banana dialog is on screen.
        dismissDialogs();
        bananaDialog = new Dialog(this, R.style.banana_dialog_style);
        View dialogContent = LayoutInflater.from(this).inflate(R.layout.dialog_non_global_banana, null);
        bananaDialog.setContentView(dialogContent);
        ImageView bananaImgIv = (ImageView) dialogContent.findViewById(R.id.image_dialog_animator);
        // The cast needs the image in dialog_non_global_banana to use an animation-list drawable.
        bananaAnimation = (AnimationDrawable) bananaImgIv.getDrawable();
        bananaAnimation.start();
        bananaDialog.setCanceledOnTouchOutside(false);
        bananaDialog.setCancelable(false);
        bananaDialog.show();
    }

    public void dismissDialogs()
    {
        // Each part is null-checked and then cleared, so a repeated call does nothing more.
        if (null != bananaAnimation)
        {
            bananaAnimation.stop();
            bananaAnimation = null;
        }
        if (null != bananaDialog)
        {
            bananaDialog.dismiss();
            bananaDialog = null;
        }
        if (null != downloadProgressDialog)
        {
            downloadProgressDialog.dismiss();
            downloadProgressDialog = null;
        }
    }

    //显示本页面的遮罩
    public void showLoadingView()
    {
        // contentContainer must be non-null, which is true only when getContentLayoutId returned a
        // non-zero id. The view is added once and reused, and every call restarts its animation.
        if (loadingView == null)
        {
            loadingView = new LoadingView(this);
            contentContainer.addView(loadingView);
        }
        loadingView.startAnimation();
    }

    //隐藏本页面的遮罩
    public void hideLoadingView()
    {
        if (loadingView != null)
        {
            loadingView.stopAnimation();
        }
        if (null != contentContainer)
        {
            // removeViewInLayout removes the view without asking for a new layout pass. Clearing
            // the field means the next showLoadingView builds a fresh view.
            contentContainer.removeViewInLayout(loadingView);
        }
        loadingView = null;
    }

    public void showEmptyView(String tvText, String btnText, int btnResId,
                              View.OnClickListener onClickListener)
    {
        // Every call builds and adds a new view, and the field keeps only the newest one.
        // hideEmptyView removes just that one, so hide before showing again to keep a single empty
        // view.
        emptyView = new PromptPageEmptyKingKong(this);
        if (null != onClickListener)
        {
            emptyView.setBtnListener(onClickListener);
        }
        // The button is shown, with its text and background, only when btnText is non-empty.
        if (TextUtils.isEmpty(btnText))
        {
            emptyView.setBtnVisibility(View.GONE);
        } else
        {
            emptyView.setBtnVisibility(View.VISIBLE);
            emptyView.setBtnText(btnText);
            emptyView.setBtnBackground(btnResId);
        }
        emptyView.setTvText(tvText);
        contentContainer.addView(emptyView);
    }

    public void showEmptyViewWithButton(String tvText, String btnText, View.OnClickListener listener)
    {
        // Passes 0 as the button background resource.
        showEmptyView(tvText, btnText, 0, listener);
    }

    //隐藏本页面的emptyView
    public void hideEmptyView()
    {
        if (null != contentContainer && null != emptyView)
        {
            contentContainer.removeViewInLayout(emptyView);
            emptyView = null;
        }
    }

    //显示本页面的错误页
    public void showErrorView(View.OnClickListener onClickListener)
    {
        // Uses a fixed default error message.
        showErrorViewWithText(onClickListener, "咦，没网了~");
    }

    public void showErrorViewWithText(View.OnClickListener onClickListener, String errorTxt)
    {
        // Only the first call creates and adds the view. While it is shown, later calls keep its
        // original text and listener.
        if (errorView == null)
        {
            errorView = new ErrorView(this);
            errorView.setErrorTv(errorTxt);
            errorView.setOnRefreshClickListener(onClickListener);
            contentContainer.addView(errorView);
        }

    }

    //隐藏本页面的错误页
    public void hideErrorView()
    {
        if (null != contentContainer && null != errorView)
        {
            contentContainer.removeViewInLayout(errorView);
            errorView = null;
        }
    }

    /**
     * Scans the app's compiled AndroidManifest.xml for the activity whose fully qualified name
     * matches. Inside its intent-filter, it takes the first data element that has both scheme and
     * host and does not use an http or https scheme. Results are stored in schemeCache by class
     * name, including null when nothing matches or parsing fails.
     */
    private String onQrUrlReady(String activityName)
    {
        String qrCode = schemeCache.get(activityName);

        if (null == qrCode)
        {
            XmlResourceParser xmlResourceParser = null;
            try
            {
                Context managerPackageContext = createPackageContext(getPackageName(), 0);
                xmlResourceParser = managerPackageContext.getAssets().openXmlResourceParser("AndroidManifest.xml");
                String activity = null;
                boolean isInIntentFilter = false;
                int eventType = xmlResourceParser.getEventType();
                // The label lets the break below leave the whole while loop once a scheme is
                // found.
                parseLoop:
                while (eventType != XmlResourceParser.END_DOCUMENT)
                {
                    switch (eventType)
                    {
                        // Leaving an activity or intent-filter element resets the state that the
                        // data check depends on.
                        case XmlResourceParser.END_TAG:
                            if (xmlResourceParser.getName().equals("activity"))
                            {
                                activity = null;
                            }
                            if (xmlResourceParser.getName().equals("intent-filter"))
                            {
                                isInIntentFilter = false;
                            }
                            eventType = xmlResourceParser.nextToken();
                            break;
                        case XmlResourceParser.START_TAG:
                            // The data check runs before the activity and intent-filter updates
                            // below. This case then falls through into default to advance the
                            // parser, while END_TAG advances on its own.
                            if (isInIntentFilter && activityName.equals(activity) && xmlResourceParser.getName().equals("data"))
                            {
                                // Attributes are read by the Android resource namespace, as stored
                                // in the compiled manifest.
                                String scheme = xmlResourceParser.getAttributeValue("http://schemas.android.com/apk/res/android", "scheme");
                                String host = xmlResourceParser.getAttributeValue("http://schemas.android.com/apk/res/android", "host");
                                if (null != scheme && null != host)
                                {
                                    //若返回的是 http 开头的 scheme ，则不使用
                                    if (!scheme.startsWith("http"))
                                    {
                                        qrCode = scheme + "://" + host;
                                        break parseLoop;
                                    }
                                }
                            }
                            if (xmlResourceParser.getName().equals("activity"))
                            {
                                activity = xmlResourceParser.getAttributeValue("http://schemas.android.com/apk/res/android", "name");
                                // Relative names get the package name as prefix. For example,
                                // .MainActivity in package com.x becomes com.x.MainActivity, which
                                // can match getClass().getName().
                                if (null != activity && activity.startsWith("."))
                                {
                                    activity = getPackageName() + activity;
                                }
                            }
                            if (xmlResourceParser.getName().equals("intent-filter"))
                            {
                                isInIntentFilter = true;
                            }
                        default:
                            eventType = xmlResourceParser.nextToken();
                            break;
                    }
                }
            } catch (Exception e)
            {
                // Parsing errors are logged only. The method then caches and returns null, and
                // getPageName falls back to the class name.
                Logger.error("JupiterBaseActivity", e.getMessage());
            } finally
            {
                if (null != xmlResourceParser)
                {
                    xmlResourceParser.close();
                }
            }
            schemeCache.put(activityName, qrCode);
        }
        return qrCode;
    }

    /**
     * 传入的view全部隐藏
     */
    protected void hideViews(View... view)
    {
        // Null entries are skipped, and an empty or null array does nothing.
        if (view != null && view != null && view.length > 0)
        {
            for (View v : view)
            {
                if (v != null)
                    v.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 传入的view全部显示
     */
    protected void showViews(View... view)
    {
        // Null entries are skipped, and an empty or null array does nothing.
        if (view != null && view.length > 0)
        {
            for (View v : view)
            {
                if (v != null)
                    v.setVisibility(View.VISIBLE);
            }
        }
    }

    public void scaleDownContent()
    {
        final View content = findViewById(R.id.linearlayout_jupiterbaseactivity);
        // Skips when scaleX is already 0.90, so repeat calls do not restart from 1. Otherwise
        // scaleX and scaleY are animated together from 1 to 0.90 over 500 ms. The new set replaces
        // scaleAnimatorSet so that scaleUpContent can end it.
        if (content.getScaleX() != 0.90f)
        {
            ObjectAnimator objectAnimatorX = ObjectAnimator.ofFloat(content, "scaleX", 1, 0.90f).setDuration(500);
            ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(content, "scaleY", 1, 0.90f).setDuration(500);
            scaleAnimatorSet = new AnimatorSet();
            scaleAnimatorSet.play(objectAnimatorX).with(objectAnimatorY);
            scaleAnimatorSet.start();
        }
    }

    public void scaleUpContent()
    {
        // Looks the root layout up by id rather than using rootLayout, so it works even when no
        // content layout was inflated.
        final View content = findViewById(R.id.linearlayout_jupiterbaseactivity);
        // Both directions use the scaleAnimatorSet field. A running scale-down is ended first, which
        // jumps it to 0.90, and then it animates from 0.90 back to 1 over 500 ms.
        if (scaleAnimatorSet.isRunning())
        {
            scaleAnimatorSet.end();
        }
        scaleAnimatorSet = new AnimatorSet();
        ObjectAnimator objectAnimatorX = ObjectAnimator.ofFloat(content, "scaleX", 0.90f, 1).setDuration(500);
        ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(content, "scaleY", 0.90f, 1).setDuration(500);
        scaleAnimatorSet.play(objectAnimatorX).with(objectAnimatorY);
        scaleAnimatorSet.start();
    }
}

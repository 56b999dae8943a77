/*
 * Shows a web page in a YouzanBrowser and keeps the SDK's login token in step with the app's
 * account. onViewCreated takes the browser, subscribes to its auth and share events, and loads the
 * "url" argument. It then registers this fragment as an account listener and pushes any stored
 * token. reloadLogin fetches a login through LoginDataSource and then calls syncToken. Account
 * changes and auth events that report a login both lead to reloadLogin. onDestroy removes the
 * listener that onViewCreated added.
 */
package com.renlevik.mobile.kingkong.biz.view.fragment.youzanfragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.renlaria.jupiter.mapi.entity.ErrorMsg;
import com.renlaria.jupiter.share.icon.ShareInfo;
import com.renlaria.jupiter.share.ShareManager;
import com.renlaria.jupiter.statistics.ElementEventType;
import com.renlaria.jupiter.statistics.EventParams;
import com.renlaria.jupiter.statistics.GAHelper;
import com.renlaria.jupiter.toolbox.AppConfig2;
import com.renlevik.mobile.kingkong.R;
import com.renlevik.mobile.kingkong.base.JupiterBaseActivity;
import com.renlevik.mobile.kingkong.base.a.DataLoadAdapter;
import com.renlevik.mobile.kingkong.base.service.AccountService;
import com.renlevik.mobile.kingkong.base.service.UserProfile;
import com.renlevik.mobile.kingkong.base.service.account.YouzanAccount;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.YouzanLoginModel;
import com.renlevik.mobile.kingkong.biz.datasource.LoginDataSource;
import com.renlevik.mobile.kingkong.biz.view.activity.YouzanActivity;
import com.youzan.androidsdk.YouzanSDK;
import com.youzan.androidsdk.YouzanToken;
import com.youzan.androidsdk.basic.YouzanBrowser;
import com.youzan.androidsdk.event.AbsAuthEvent;
import com.youzan.androidsdk.event.AbsShareEvent;
import com.youzan.androidsdk.model.goods.GoodsShareModel;

public class YouzanFragment extends WebViewFragment implements AccountService.AccountChangeListener {
    /**
     * Set only in onViewCreated, so it stays null until the view exists.
     */
    protected YouzanBrowser youzanBrowser;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        youzanBrowser = getBrowser();
        bindBrowserEvents();
        String url = getArguments().getString("url");
        if (url != null && !url.startsWith("https://")) {
            url = "https://" + url;
        }
        youzanBrowser.loadUrl(url);
        AccountService.instance().addAccountChangeListener(this);
        syncToken();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The cast requires the host activity to be a YouzanActivity. Its shareView hands sharing
        // over to the browser's sharePage.
        super.onActivityCreated(savedInstanceState);
        ((YouzanActivity) getActivity()).shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                youzanBrowser.sharePage();
            }
        });
    }

    /**
     * On success, this hides the activity's error view and calls syncToken. On failure, it shows
     * an error view whose click calls reloadLogin again, so each retry needs a tap. Both callbacks
     * check getActivity because the result can arrive after the fragment has detached.
     */
    public void reloadLogin() {
        LoginDataSource model = new LoginDataSource();
        model.loginYouzan(new DataLoadAdapter() {
            @Override
            public void loadDataFinished(Object data) {
                onLoginModelLoaded((YouzanLoginModel) data);
            }

            // The loaded entity is not read here; syncToken takes the token from YouzanAccount
            // instead.
            public void onLoginModelLoaded(YouzanLoginModel entity) {
                if (getActivity() != null) {
                    ((JupiterBaseActivity) getActivity()).hideErrorView();
                }
                syncToken();
            }

            @Override
            public void loadDataFailed(ErrorMsg msg) {
                if (getActivity() != null) {
                    ((JupiterBaseActivity) getActivity()).showErrorViewWithText(
                            new View.OnClickListener() {
                                public void onClick(View v) {
                                    reloadLogin();
                                }
                            }, "页面错误");
                }
            }
        });
    }

    /**
     * Nothing happens unless YouzanAccount reports a login. The access token and the cookie key
     * and value are copied into a YouzanToken. The token is synced into the SDK with the
     * application context, and into the browser once it exists. Any exception is reported as a
     * tracking event and not rethrown; String.valueOf turns a null message into "null".
     */
    protected void syncToken() {
        try {
            if (YouzanAccount.instance().isLogin()) {
                YouzanLoginModel yzmodel = YouzanAccount.instance().get();
                YouzanToken yt = new YouzanToken();
                yt.setAccessToken(yzmodel.accessToken);
                yt.setCookieKey(yzmodel.cookieKey);
                yt.setCookieValue(yzmodel.cookieValue);
                YouzanSDK.sync(AppConfig2.getAppContext(), yt);
                if (youzanBrowser != null) {
                    youzanBrowser.sync(yt);
                }
            }
        } catch (Exception e) {
            GAHelper.trackEvent("YouzanFragment", new EventParams().put("syncYouzanToken", String.valueOf(e.getMessage())),
                    ElementEventType.VIEW);
        }
    }

    private void bindBrowserEvents() {
        // If the app account is logged in, a login is fetched again only when the event's isLogin
        // is true; when it is false, nothing happens. If the app account is not logged in, the
        // account info is cleared and an ACTION_VIEW intent for the login URI starts with a
        // slide-in transition.
        youzanBrowser.subscribe(new AbsAuthEvent() {
            public void call(Context context, boolean isLogin) {
                if (AccountService.instance().isLogin()) {
                    if (isLogin) {
                        reloadLogin();
                    }
                } else {
                    AccountService.instance().clearAccountInfo();
                    Uri uri = Uri.parse("xbl://login");
                    Intent webIntent = new Intent(Intent.ACTION_VIEW, uri);
                    if (getActivity() != null) {
                        startActivity(webIntent);
                        getActivity().overridePendingTransition(R.anim.activity_down_in, R.anim.activity_out_still);
                    }
                }
            }
        });
        // Copies the goods model into ShareInfo as the code maps it: link to refReqId, title to
        // reqId, desc to shareUrl, and imgUrl to iconUrl. The two ORs set bits 2 and 1 of
        // sortIndex and keep its other bits.
        youzanBrowser.subscribe(new AbsShareEvent() {
            public void call(android.content.Context context, GoodsShareModel model) {
                ShareInfo shareInfo = new ShareInfo();
                shareInfo.refReqId = model.getLink();
                shareInfo.iconType = 10;
                shareInfo.reqId = model.getTitle();
                shareInfo.shareUrl = model.getDesc();
                shareInfo.iconUrl = model.getImgUrl();
                shareInfo.sortIndex |= 2;
                shareInfo.sortIndex |= 1;
                shareInfo.loadIconIfMissing();
                if (getActivity() != null) {
                    ShareManager.getInstance(getActivity()).share(shareInfo, null);
                }
            }
        });
    }

    @Override
    protected int getViewId() {
        return R.id.view;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_youzan;
    }

    @Override
    public boolean handleBack() {
        // The browser's pageGoBack result tells the caller whether the back press was consumed.
        return getBrowser().pageGoBack();
    }

    @Override
    public void onAccountChanged(UserProfile userProfile) {
        // Any account change fetches a login again, so the browser's token follows the current app
        // user.
        reloadLogin();
    }

    @Override
    public void onLogout() {

    }

    @Override
    public void onLoginCancel() {
        // When login is cancelled, the page steps back one entry if its history allows.
        YouzanBrowser browser = getBrowser();
        if (browser != null && browser.pageCanGoBack()) {
            browser.pageGoBack();
        }
    }

    @Override
    public void onDestroy() {
        // super.onDestroy destroys the browser first, and then the listener registered in
        // onViewCreated is removed.
        super.onDestroy();
        AccountService.instance().removeAccountChangeListener(this);
    }
}

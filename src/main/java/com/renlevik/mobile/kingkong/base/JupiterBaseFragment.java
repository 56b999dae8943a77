/*
 * Base fragment that can own a presenter (a DataSource) and drive it through the fragment
 * lifecycle. The presenter is created and given arguments and any saved state in onCreate, saves
 * state in onSaveInstanceState, attaches on each onStart and detaches in onDestroy. The fragment
 * also listens to account changes from onCreate to onDestroy so that an action delayed behind the
 * login screen can finish. It also has helpers for a loading dialog and for opening URLs as xbl
 * pages.
 */
package com.renlevik.mobile.kingkong.base;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.renlaria.jupiter.toolbox.c.Logger;
import com.renlevik.mobile.kingkong.R;
import com.renlevik.mobile.kingkong.base.a.DataSource;
import com.renlevik.mobile.kingkong.base.service.AccountService;
import com.renlevik.mobile.kingkong.base.service.UserProfile;

public class JupiterBaseFragment<T extends DataSource> extends Fragment implements AccountService.AccountChangeListener {

    private Dialog loadingDialog;
    private AnimationDrawable loadingAnimation = null;
    // 登陆方法，对于需要登陆的校验需要调用requireLogin，不允许直接实现
    private AccountService.LoginFunc pendingLoginFunc = null;

    /**
     * Null unless a subclass overrides createPresenter; every lifecycle call checks for null.
     */
    public T presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Subclasses return their presenter here; the base returns null, which turns off all
        // presenter handling.
        presenter = createPresenter();
        if (presenter != null) {
            presenter.initArguments(getArguments());
            if (savedInstanceState != null) {
                // Runs after initArguments, so saved state overrides values taken from the
                // arguments.
                presenter.restoreState(savedInstanceState);
            }
        }

        AccountService.instance().addAccountChangeListener(this);
    }

    protected T createPresenter() {
        return null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (presenter != null) {
            presenter.saveState(outState);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (presenter != null) {
            presenter.attach();
        }
    }

    @Override
    public void onDestroy() {
        // Removes the listener added in onCreate, so the account service stops calling this
        // fragment after it is destroyed.
        AccountService.instance().removeAccountChangeListener(this);

        if (presenter != null) {
            presenter.detach();
        }

        super.onDestroy();
    }

    /**
     * 协议转成 xbl 的 URI
     *
     * @param url xbl:mobile 或 http://url http只需要url
     */
    protected String toXblUrl(String url) {
        StringBuffer targetUrl = new StringBuffer();
        if (url.startsWith("xbl://")) {
            targetUrl.append(url);
        } else if (url.startsWith("http") || url.startsWith("https")) {
            targetUrl.append("xbl://web?url=");
            targetUrl.append(Uri.encode(url));
        } else {
            targetUrl.append("xbl://").append(url);
        }
        return targetUrl.toString();
    }


    public void openPage(String url) {
        openUrl(url, null);
    }

    protected void openUrl(String url, Bundle bundle) {
        // toXblUrl runs inside the try, so a null url or a failed start is only logged.
        try {
            Uri uri = Uri.parse(toXblUrl(url));
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (bundle != null) {
                intent.putExtras(bundle);
            }
            startActivity(intent);
        } catch (Exception e) {
            Logger.error("JupiterBaseFragment", "start activity error.", e);
        }
    }

    public void showLoading() {
        // Dismisses any dialog that is still showing, so repeated calls keep only one dialog open.
        hideLoading();

        loadingDialog = new Dialog(getContext(), R.style.banana_dialog_style);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.dialog_non_global_banana, null);

        loadingDialog.setContentView(view);
        ImageView imageView = (ImageView) view.findViewById(R.id.image_dialog_animator);
        // The image in this layout must hold an AnimationDrawable, or the cast throws.
        loadingAnimation = (AnimationDrawable) imageView.getDrawable();
        loadingAnimation.start();
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
    }

    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }

        if (loadingAnimation != null) {
            loadingAnimation.stop();
            loadingAnimation = null;
        }
    }

    public void requireLogin(AccountService.LoginFunc loginFunc) {
        if (loginFunc == null) {
            return;
        }

        // A logged-in user runs the action at once. Otherwise it waits for the login screen; only
        // one action can wait, and a second call replaces the first.
        if (AccountService.instance().isLogin()) {
            loginFunc.onLoginSuccess();
        } else {
            pendingLoginFunc = loginFunc;
            // 强制弹出登陆
            openPage("xbl://login");
            getActivity().overridePendingTransition(
                    R.anim.activity_down_in,
                    R.anim.activity_out_still);
        }
    }

    @Override
    public void onAccountChanged(UserProfile user) {
        // Runs the waiting action once and then clears it, so later account changes do not repeat
        // it.
        if (pendingLoginFunc != null) {
            pendingLoginFunc.onLoginSuccess();
        }

        pendingLoginFunc = null;
    }

    @Override
    public void onLogout() {

    }

    @Override
    public void onLoginCancel() {
        if (pendingLoginFunc != null) {
            // Tells the waiting action that login was cancelled and drops it, so a later login
            // does not run it.
            pendingLoginFunc.onLoginCancel();
        }

        pendingLoginFunc = null;
    }
}

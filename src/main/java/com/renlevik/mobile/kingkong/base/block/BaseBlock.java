/*
 * UI module of a page. JupiterBlockFragment instantiates it by class, injects its context,
 * fragment, name and inflated view, then calls onCreate and forwards every lifecycle callback,
 * activity result, account event and any typed message the block bound itself to. requireLogin
 * defers an action until the user is logged in: it runs the action at once if already logged in,
 * otherwise it stores it and opens the login page. The stored action then runs on the next account
 * change, or is cancelled on login cancel, and is cleared either way.
 */
package com.renlevik.mobile.kingkong.base.block;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.renlevik.mobile.kingkong.R;
import com.renlevik.mobile.kingkong.base.a.DataSource;
import com.renlevik.mobile.kingkong.base.service.AccountService;
import com.renlevik.mobile.kingkong.base.service.UserProfile;

/**
 * 页面的UI模块，有自己的生命周期，由所在的Fragment分发生命周期。
 */
public abstract class BaseBlock implements AccountService.AccountChangeListener {

    protected JupiterBlockFragment fragment;
    protected Context context;
    protected View view;
    protected String name;
    /**
     * Holds at most one deferred action; a second requireLogin before the first completes replaces
     * it.
     */
    private AccountService.LoginFunc pendingLogin = null;

    /**
     * 返回Block的布局
     */
    protected abstract int getLayoutRes();

    /**
     * 在Fragment的onCreateView中调用
     */
    protected void onCreate(Bundle savedInstanceState) {

    }

    /**
     * 当需要存储变量时实现此方法,具体参见{@link android.app.Activity#onSaveInstanceState(Bundle)}
     * <p/>
     * 保存在outState中的值需要在{@link #onCreate(Bundle)}中再恢复
     */
    protected void onSaveInstanceState(Bundle outState) {

    }

    protected void onStart() {

    }

    /**
     * 相当于Fragment中的onResume生命周期
     */
    protected void onResume() {

    }

    /**
     * 相当于Fragment中的onStop生命周期
     */
    protected void onStop() {

    }

    /**
     * 相当于Fragment中的onPause生命周期
     */
    protected void onPause() {

    }

    /**
     * 相当于Fragment中的onDestroyView生命周期
     */
    protected void onDestroyView() {

    }

    /**
     * 相当于Fragment中的onDestroy生命周期
     */
    protected void onDestroy() {

    }

    /**
     * 接收从activity上中转过来的结果.所有响应者响应一次
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * 接收从Fragment中转过来的消息。只有注册的Block会收到
     */
    protected void onMessage(BlockMessage message) {
    }

    /**
     * 注册消息类型，只有注册过的消息会接收到
     */
    public void registerType(int type) {
        // Requires the fragment to be injected, so call it from onCreate or later; registering the
        // same type twice has no extra effect because bindBlock skips duplicates.
        fragment.bindBlock(type, this);
    }

    /**
     * 设置布局的margin top边界，单位：dp，默认为 -1（不设置）
     */
    protected int getMarginTop() {
        // Only values above zero are applied; the fragment converts them from dp to pixels, and
        // anything else keeps the layout's own margin.
        return -1;
    }

    /**
     * 设置布局的margin bottom边界，单位：dp，默认为 -1（不设置）
     */
    protected int getMarginBottom() {
        return -1;
    }

    public View getView() {
        return view;
    }

    /**
     * Package-private setters, so only the fragment in this package injects the block's
     * collaborators.
     */
    void setContext(Context context) {
        this.context = context;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    void setView(View view) {
        this.view = view;
    }

    void setFragment(JupiterBlockFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * This is the fragment's presenter, typed as the fragment's DataSource parameter.
     */
    protected DataSource getDataSource() {
        return fragment.getDataSource();
    }

    @SuppressLint("WrongConstant")
    protected void hide() {
        // hide and show need the view, which is set only after the fragment inflates it in
        // onCreateView.
        this.view.setVisibility(View.GONE);
    }

    @SuppressLint("WrongConstant")
    protected void show() {
        this.view.setVisibility(View.VISIBLE);
    }

    protected void navigate(String url) {
        fragment.openPage(url);
    }

    /**
     * 依赖登录的函数
     */
    public void requireLogin(AccountService.LoginFunc func) {
        if (func != null) {
            if (AccountService.instance().isLogin()) {
                func.onLoginSuccess();
            } else {
                this.pendingLogin = func;
                // The action stays pending until the login page reports back through
                // onAccountChanged or onLoginCancel.
                navigate("xbl://login");
                // Replaces the default transition so the login page slides in over the current
                // screen.
                fragment.getActivity().overridePendingTransition(R.anim.activity_down_in, R.anim.activity_out_still);
            }
        }
    }


    @Override
    public void onAccountChanged(UserProfile userProfile) {
        // Any account change runs the pending action, not only a login started by this block;
        // clearing it afterwards makes it run at most once.
        if (this.pendingLogin != null) {
            this.pendingLogin.onLoginSuccess();
        }
        this.pendingLogin = null;
    }

    @Override
    public void onLogout() {

    }

    @Override
    public void onLoginCancel() {
        // Tells the pending action that login was abandoned, then drops it so a later login does
        // not run it.
        if (this.pendingLogin != null) {
            this.pendingLogin.onLoginCancel();
        }
        this.pendingLogin = null;
    }
}

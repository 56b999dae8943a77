/*
 * Customizes the base web fragment: once the view exists it installs a refresh header inflated
 * from a layout and paints the refresh layout white, and it puts in its own loading and error
 * views. When the "tabrefresh" argument is set, the page reloads each time its tab is shown.
 * Tapping the error view calls prepareReload and then reloads the web view.
 */
package com.renlevik.mobile.kingkong.biz.hybrid.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.renlaria.jupiter.hybridbase.ui.JupiterWebBaseFragment;
import com.renlevik.mobile.kingkong.R;
import com.renlevik.mobile.kingkong.base.tab.TabVisibilityListener;
import com.renlevik.mobile.kingkong.biz.view.widget.AnimationView;

public class KingKongWebFragment extends JupiterWebBaseFragment implements TabVisibilityListener {

    /**
     * Set from the arguments in initArguments; getBoolean gives false when the key is absent, so
     * onShow then never reloads.
     */
    private boolean tabRefresh = false;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupRefreshHeader();
    }

    private void setupRefreshHeader() {
        // Inflated with refreshLayout as parent for layout params but not attached (false); the
        // header is handed over through setRefreshHeaderView instead.
        View headerView = LayoutInflater.from(getContext()).inflate(R.layout.layout_web_refresh_header, refreshLayout, false);
        refreshLayout.setBackgroundColor(getContext().getResources().getColor(com.renlevik.mobile.kingkong.R.color.white));
        refreshLayout.setRefreshHeaderView(headerView);
    }

    @Override
    protected void initArguments() {
        super.initArguments();
        tabRefresh = getArguments().getBoolean("tabrefresh");

    }

    @Override
    protected void addLoadingView(FrameLayout container) {
        loadingView = new AnimationView(getContext());
        container.addView(loadingView);
    }

    @Override
    protected void addErrorView(FrameLayout container) {
        errorView = (FrameLayout) LayoutInflater.from(getContext()).inflate(R.layout.view_error, container, false);
        errorView.setVisibility(View.GONE);
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // prepareReload is called before the reload, in that order, on every tap of the
                // error view.
                KingKongWebFragment.this.prepareReload();
                KingKongWebFragment.this.webView.reload();
            }
        });
        container.addView(errorView);
    }

    @Override
    public void onShow() {
        // Reloads only when the tab-refresh flag was passed and a web view exists; onHide does
        // nothing in either case.
        if (tabRefresh && webView != null) {
            webView.reload();
        }
    }

    @Override
    public void onHide() {
    }
}

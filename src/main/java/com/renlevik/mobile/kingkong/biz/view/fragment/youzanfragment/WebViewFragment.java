/*
 * Hosts a YouzanBrowser inside a layout that each subclass supplies through getLayoutId and
 * getViewId. onCreateView inflates that layout and looks up the browser. The pause and resume
 * callbacks are passed on to the browser, and onDestroy destroys it. The viewReady flag is set
 * when the view is created and cleared when it is destroyed, so getBrowser returns null before the
 * first view exists and after onDestroyView.
 */
package com.renlevik.mobile.kingkong.biz.view.fragment.youzanfragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renlevik.mobile.kingkong.base.JupiterBaseFragment;
import com.youzan.androidsdk.basic.YouzanBrowser;

public abstract class WebViewFragment extends JupiterBaseFragment {

    /**
     * True only between onCreateView and onDestroyView; getBrowser checks it before handing out
     * the browser.
     */
    private boolean viewReady;
    private YouzanBrowser browser;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A fragment that builds its view again still holds the browser from its previous view, so
        // that browser is destroyed before the new one replaces the reference.
        if (browser != null) {
            browser.destroy();
        }
        View view = inflater.inflate(getLayoutId(), container, false);
        browser = (YouzanBrowser) view.findViewById(getViewId());
        viewReady = true;
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        browser.onPause();
    }

    @Override
    public void onResume() {
        // The browser is resumed before the base fragment's resume work runs; on pause, the order
        // is reversed.
        browser.onResume();
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        viewReady = false;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (browser != null) {
            browser.destroy();
            browser = null;
        }
        super.onDestroy();
    }

    protected abstract int getViewId();

    protected abstract int getLayoutId();

    public boolean handleBack() {
        return false;
    }

    public YouzanBrowser getBrowser() {
        // This returns null outside the view's lifetime, even though the browser field may still
        // be set until onDestroy.
        return viewReady ? browser : null;
    }
}

/*
 * Tab web fragment whose show and hide events also fire the parent's page-show and page-hide
 * callbacks, each after the usual callback.
 */
package com.renlevik.mobile.kingkong.base.tab;

import com.renlevik.mobile.kingkong.biz.hybrid.widget.KingKongWebFragment;

public class JupiterTabWebFragment extends KingKongWebFragment {

    @Override
    public void onShow() {
        super.onShow();
        super.onPageShow();
    }

    @Override
    public void onHide() {
        super.onHide();
        super.onPageHide();
    }
}

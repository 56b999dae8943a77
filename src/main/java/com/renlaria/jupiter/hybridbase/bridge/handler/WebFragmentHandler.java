/*
 * Only acts when the hybrid view is a JupiterWebBaseFragment; it then calls setSwipeEnabled(false)
 * and replies success.
 */
package com.renlaria.jupiter.hybridbase.bridge.handler;

import com.renlaria.jupiter.hybridbase.ui.JupiterWebBaseFragment;

/**
 * disablePullDown: turns the page's pull-down refresh off.
 */
public class WebFragmentHandler extends JsHandlerBase {

    @Override
    public void execute() {
        if (getHybridView() instanceof JupiterWebBaseFragment) {
            ((JupiterWebBaseFragment) getHybridView()).setSwipeEnabled(false);
            reportSuccess(null, true, null);
        }
    }
}

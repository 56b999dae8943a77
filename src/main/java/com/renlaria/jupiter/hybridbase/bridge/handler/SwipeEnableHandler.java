/*
 * Turns swipe on the host fragment on or off and reports success; other host types get neither.
 */
package com.renlaria.jupiter.hybridbase.bridge.handler;

import com.renlaria.jupiter.hybridbase.ui.JupiterWebBaseFragment;

public class SwipeEnableHandler extends JsHandlerBase {
    @Override
    public void execute() {
        // optInt returns 0 for a missing or non-numeric value, so only 1 enables swiping.
        int enable = getRequest().params.optInt("enable");
        if (getHybridView() instanceof JupiterWebBaseFragment) {
            ((JupiterWebBaseFragment) getHybridView()).setSwipeEnabled(enable == 1);
            reportSuccess(null, true, null);
        }
    }
}

/*
 * Registers a load-more listener on the host fragment, and each load-more event reports 301 to the
 * page on the same request. When the host is not a JupiterWebBaseFragment, nothing is registered
 * and no report is sent.
 */
package com.renlaria.jupiter.hybridbase.bridge.handler;

import com.renlaria.jupiter.hybridbase.ui.JupiterWebBaseFragment;
import com.renlaria.jupiter.hybridbase.widget.swipeloadlayout.LoadMoreListener;

public class PullRefreshHandler extends JsHandlerBase {
    @Override
    public void execute() {
        if (getHybridView() instanceof JupiterWebBaseFragment) {
            ((JupiterWebBaseFragment) getHybridView()).setOnLoadMoreListener(new LoadMoreListener() {
                @Override
                public void onLoadMore() {
                    reportHandle(301, null, false, null);
                }
            });
            // The listener keeps firing after this report, so the page can receive many 301
            // events.
            reportSuccess(null, false, null);
        }
    }
}

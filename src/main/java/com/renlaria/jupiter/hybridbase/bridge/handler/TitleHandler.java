/*
 * Sets the page title on the host's toolbar. It picks a plain title bar when there is no subtitle,
 * and a title-and-subtitle bar otherwise.
 */
package com.renlaria.jupiter.hybridbase.bridge.handler;

import android.text.TextUtils;

import com.renlaria.jupiter.hybridbase.widget.titlebar.TextTitleBar;
import com.renlaria.jupiter.hybridbase.widget.titlebar.TitleSubtitleBar;

public class TitleHandler extends JsHandlerBase {

    String title;
    String subtitle;

    @Override
    public void execute() {
        readParams();
        if (TextUtils.isEmpty(subtitle)) {
            // The bar is replaced through setMenuConfig only when the current one is of another
            // type, so repeated calls reuse the existing bar.
            if (!(getHybridView().getToolBar() instanceof TextTitleBar)) {
                TextTitleBar titleBar = new TextTitleBar(getHybridView().getContext());
                getHybridView().setMenuConfig(titleBar);
            }
            getHybridView().getToolBar().setWebTitle(title);
        } else {
            if (!(getHybridView().getToolBar() instanceof TitleSubtitleBar)) {
                TitleSubtitleBar titleBar = new TitleSubtitleBar(getHybridView().getContext());
                getHybridView().setMenuConfig(titleBar);
            }
            // The whole params object is handed over, so the bar reads title, subtitle and any
            // other fields itself.
            getHybridView().getToolBar().setTitleContentParams(getRequest().params);
        }
        reportSuccess(null, true, null);
    }

    private void readParams() {
        this.title = getRequest().params.optString("title");
        this.subtitle = getRequest().params.optString("subtitle");
    }
}

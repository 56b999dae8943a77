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
            if (!(getHost2().getToolBar() instanceof TextTitleBar)) {
                TextTitleBar titleBar = new TextTitleBar(getHost2().getContext());
                getHost2().setMenuConfig(titleBar);
            }
            getHost2().getToolBar().setWebTitle(title);
        } else {
            if (!(getHost2().getToolBar() instanceof TitleSubtitleBar)) {
                TitleSubtitleBar titleBar = new TitleSubtitleBar(getHost2().getContext());
                getHost2().setMenuConfig(titleBar);
            }
            getHost2().getToolBar().setTitleContentParams(getRequest().params);
        }
        reportSuccess(null, true, null);
    }

    private void readParams() {
        this.title = getRequest().params.optString("title");
        this.subtitle = getRequest().params.optString("subtitle");
    }
}

package com.renlaria.jupiter.hybridbase.bridge.handler;

public class NavigateHandler extends JsHandlerBase {

    @Override
    public void execute() {
        String url = getRequest().params.optString("action");
        getHost2().loadUrl(url);
        reportSuccess(null, true, null);
    }
}

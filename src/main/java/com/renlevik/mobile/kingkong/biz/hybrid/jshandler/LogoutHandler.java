package com.renlevik.mobile.kingkong.biz.hybrid.jshandler;

import android.content.Intent;
import android.net.Uri;

import com.renlaria.jupiter.hybridbase.bridge.handler.JsHandlerBase;
import com.renlaria.jupiter.toolbox.c.Logger;
import com.renlevik.mobile.kingkong.base.service.AccountService;

public class LogoutHandler extends JsHandlerBase {
    @Override
    public void execute() {
        AccountService.instance().logout();
        // Logout has already run, so a failed launch still leaves the user logged out, with only a
        // log entry and no report.
        try {
            Uri uri = Uri.parse("xbl://home");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            getHybridView().startActivity(intent);
            reportSuccess(null, true, null);
        } catch (Exception e) {
            Logger.error("BaseJsHandler", "start activity error.", e);
        }
    }
}

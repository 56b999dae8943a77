package com.renlevik.mobile.kingkong.biz.hybrid.jshandler;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.renlaria.jupiter.hybridbase.bridge.handler.JsHandlerBase;
import com.renlaria.jupiter.toolbox.c.Logger;
import com.renlevik.mobile.kingkong.R;
import com.renlevik.mobile.kingkong.base.service.AccountService;
import com.renlevik.mobile.kingkong.base.service.UserProfile;

public class LoginHandler extends JsHandlerBase implements AccountService.AccountChangeListener {
    @Override
    public void execute() {
        AccountService.instance().clearAccountInfo();
        AccountService.instance().addAccountChangeListener(this);

        try {
            Uri uri = Uri.parse("xbl://login");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);

            // If launching fails the exception is only logged, no report is sent and the listener
            // stays registered until release.
            getHybridView().startActivity(intent);
            ((Activity) getHybridView().getContext()).overridePendingTransition(R.anim.activity_down_in, R.anim.activity_out_still);
            reportSuccess(null, false, null);
        } catch (Exception e) {
            Logger.error("BaseJsHandler", "start activity error.", e);
        }
    }

    @Override
    public void release() {
        AccountService.instance().removeAccountChangeListener(this);
        super.release();
    }

    @Override
    public void onAccountChanged(UserProfile profile) {
        AccountService.instance().removeAccountChangeListener(this);
        reportHandle(101, null, true, null);
    }

    @Override
    public void onLogout() {

    }

    @Override
    public void onLoginCancel() {
        AccountService.instance().removeAccountChangeListener(this);
        reportHandle(203, null, true, null);
    }
}

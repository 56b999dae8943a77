/*
 * Wires two menu rows to this activity's click handler. About opens a page through openUrl, and
 * log out clears the account through AccountService and then opens home. Any other clicked id does
 * nothing.
 */
package com.renlevik.mobile.kingkong.biz.view.activity;

import android.view.View;

import com.renlevik.mobile.kingkong.R;
import com.renlevik.mobile.kingkong.base.JupiterBaseActivity;
import com.renlevik.mobile.kingkong.base.service.AccountService;

/**
 * Settings, opened from the "me" page: about us and log out.
 */
public class SettingActivity extends JupiterBaseActivity implements View.OnClickListener {

    @Override
    protected void initPage() {
        super.initPage();
        getTitleBar().setTitle(getResources().getString(R.string.setting));
        findViewById(R.id.menu_about).setOnClickListener(this);
        findViewById(R.id.menu_logout).setOnClickListener(this);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.menu_about:
                // Navigation goes through openUrl with a link in the app's own scheme, not through
                // an explicit Intent.
                openUrl("xbl://aboutus");
                break;
            case R.id.menu_logout:
                // As the app's other logouts: the account is dropped, then the home page opens.
                AccountService.instance().logout();
                openUrl("xbl://home");
                break;
        }
    }

    @Override
    public String getPageName() {
        // Fixed page name returned to the base activity.
        return "setting";
    }
}

/*
 * Shows the app version and a service-agreement entry, and hides a debug switch behind the logo.
 * Once the agreement page has been opened, any logo tap that brings the count to twenty or more
 * turns on debug mode and opens the debug page. The title is set in onCreate, while the views are
 * bound and wired in initPage.
 */
package com.renlevik.mobile.kingkong.biz.view.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renlaria.jupiter.toolbox.AppConfig2;
import com.renlaria.jupiter.toolbox.AppInfo;
import com.renlevik.mobile.kingkong.R;
import com.renlevik.mobile.kingkong.base.JupiterBaseActivity;
import com.renlevik.mobile.kingkong.biz.config.AppUrls;
import com.renlevik.mobile.kingkong.biz.view.widget.MenuView;

public class AboutUsActivity extends JupiterBaseActivity {

    protected TextView versionText = null;

    private MenuView agreementMenu;
    /**
     * Set when the agreement entry is tapped and never cleared while this activity instance lives.
     */
    private boolean agreementClicked = false;
    /**
     * Counts every logo tap, including those made before the agreement was opened, and is never
     * reset.
     */
    private int clickCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTitleBar().setTitle(getResources().getString(R.string.about_us));
    }

    @Override
    protected void initPage() {
        super.initPage();
        //初始化绑定
        versionText = (TextView) findViewById(R.id.text_version);
        versionText.setText(AppInfo.getVersionName(this));
        agreementMenu = (MenuView) this.findViewById(R.id.menu_agreement);
        agreementMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AboutUsActivity.this.agreementClicked = true;
                AboutUsActivity.this.openUrl("xbl://web?url=" + Uri.encode(AppUrls.ApiEndpoints.h5Host + "/app/app-store-h5/servicestatement.html"));
            }
        });

        findViewById(R.id.logo_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AboutUsActivity.this.clickCount++;
                // Example: 19 logo taps, then opening the agreement, then one more tap makes 20
                // and triggers; each later tap triggers again.
                if (clickCount >= 20 && agreementClicked) {
                    AppConfig2.setDebugMode(true);
                    AboutUsActivity.this.openUrl("xbl://debug");
                }
            }
        });
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_about_us;
    }

    @Override
    public String getPageName() {
        return "aboutus";
    }
}

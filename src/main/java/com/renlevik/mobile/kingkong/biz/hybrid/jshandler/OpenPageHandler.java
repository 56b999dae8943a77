/*
 * Opens the home page and, when the page passes a url, hands it to home as an extra with a
 * hidenavigationbar query flag added; the hybrid view is finished afterwards whether or not the
 * launch worked.
 */
package com.renlevik.mobile.kingkong.biz.hybrid.jshandler;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.renlaria.jupiter.hybridbase.bridge.handler.JsHandlerBase;
import com.renlaria.jupiter.toolbox.CollectionUtil;

public class OpenPageHandler extends JsHandlerBase {
    private String url;
    private String extra;
    private boolean hideNavigationBar = false;

    @Override
    public void execute() {
        readParams();
        openPage();
    }

    private void readParams() {
        url = getRequest().params.optString("url");
        extra = getRequest().params.optString("extra");
        hideNavigationBar = getRequest().params.optBoolean("hideNavigationBar", false);
    }

    private void openPage() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("xbl://home"));
            if (!TextUtils.isEmpty(url)) {
                Uri uri = Uri.parse(url);
                // The separator depends on existing query params: shop/list with hideNavigationBar
                // true becomes shop/list?hidenavigationbar=true, while shop/list?x=1 with false
                // becomes shop/list?x=1&hidenavigationbar=false.
                if (CollectionUtil.isEmpty(uri.getQueryParameterNames())) {
                    url = url + "?hidenavigationbar=" + hideNavigationBar;
                } else {
                    url = url + "&hidenavigationbar=" + hideNavigationBar;
                }
                intent.putExtra("extra_browser_mainpage_step_over_url", url);
            }
            getHybridView().startActivity(intent);
            reportSuccess(null, true, null);
        } catch (Exception ex) {
            reportError("cannot find page");
        }
        // Runs after the try block, so the hybrid view also closes after an error report.
        getHybridView().finish();
    }
}

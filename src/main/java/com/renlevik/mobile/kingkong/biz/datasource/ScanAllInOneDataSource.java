/*
 * Holds the arguments of a scan screen: a source type from the page URL, plus the scanned code and
 * scan type from the Bundle. Each field keeps its default when its value is absent.
 */
package com.renlevik.mobile.kingkong.biz.datasource;

import android.net.Uri;
import android.os.Bundle;

import com.renlevik.mobile.kingkong.base.a.AbstractDataSource;

public class ScanAllInOneDataSource extends AbstractDataSource {

    public boolean resultReady=false;
    public int sourceType = -1;
    public String scanCode = "";
    public String scanType = "";


    @Override
    public void initArguments(Bundle bundle) {
        super.initArguments(bundle);

        Uri uri = getUrl();
        if (uri != null && uri.getQueryParameter("ijupiterdatasource_key_sourcetype") != null) {
            sourceType = Integer.parseInt(uri.getQueryParameter("ijupiterdatasource_key_sourcetype"));
        }

        if (bundle != null && bundle.getString("code") != null) {
            scanCode = bundle.getString("code");
            scanType = bundle.getString("ScanAllInOneDataSource_current_scantype");

        }
    }

}

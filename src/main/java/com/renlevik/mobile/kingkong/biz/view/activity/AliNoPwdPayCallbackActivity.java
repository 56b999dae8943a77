/*
 * Finishes right away in onCreate without setting any content, so launching it returns straight to
 * the previous screen.
 */
package com.renlevik.mobile.kingkong.biz.view.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public class AliNoPwdPayCallbackActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.finish();
    }

}

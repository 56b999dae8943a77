/*
 * Hosts one web fragment in an activity and configures it from the launching intent. onCreate sets
 * the content view and adds or reuses the fragment, whose arguments merge the intent extras with
 * values parsed from the data URI query. It then reads the title style to pick the status-bar
 * color. Back presses go to the fragment's back handler, except with the "main" style, where a
 * second press within 2000 ms is needed before the process exits.
 */
package com.renlaria.jupiter.hybridbase;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.renlaria.jupiter.hybridbase.ui.JupiterWebBaseFragment;
import com.renlaria.jupiter.hybridbase.ui.style.ColorSource;
import com.renlaria.jupiter.hybridbase.ui.style.ColorSourceFactory;
import com.renlaria.jupiter.toolbox.IntentParamUtil;

import java.net.URLDecoder;

/**
 * Web Activity
 */

public class JupiterWebActivity extends FragmentActivity {

    /**
     * Set by initFragment and used by both back-press paths.
     */
    public JupiterWebBaseFragment fragment;
    private ColorSource titleBarStyle;
    private String titleStyle;
    /**
     * Starts at 0, so the first back press is always more than 2000 ms after it and only shows the
     * toast.
     */
    private long lastBackPressTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to run before initFragment, because window features must be requested before
        // setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        initFragment();
        readTitleStyle();
        // The color source depends on titleStyle, so readTitleStyle must come first, and
        // applyStatusBarColor must follow this line.
        titleBarStyle = new ColorSourceFactory().forName(titleStyle);
        applyStatusBarColor();
    }

    private void readTitleStyle() {
        titleStyle = IntentParamUtil.getStringParam(getIntent(), "titlestyle");
    }

    private void applyStatusBarColor() {
        // The status-bar color setter exists only from API 21, so older versions keep the default
        // bar.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(titleBarStyle.getColor());
        }
    }


    protected void initFragment() {
        super.setContentView(getLayoutId());
        // After recreation the fragment manager restores the fragment under this tag, and reusing
        // it avoids stacking a second fragment over it.
        fragment = (JupiterWebBaseFragment) getSupportFragmentManager().findFragmentByTag("ls_web_fragment");
        if (fragment == null) {
            fragment = (JupiterWebBaseFragment) Fragment.instantiate(this, getFragmentClass().getName(), buildFragmentArguments());
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R2.Id.root_view, fragment, "ls_web_fragment");
            transaction.commit();
        }

    }

    protected int getLayoutId() {
        return R2.Layout2.activity_web_jupiter;
    }

    protected Class<? extends JupiterWebBaseFragment> getFragmentClass() {
        return JupiterConfig.getFragmentClass();
    }

    /**
     * Extras go in first, so query parameters with the same key overwrite them; if anything
     * throws, parsing stops and whatever was put so far is returned.
     */
    protected Bundle buildFragmentArguments() {
        Bundle bundle = new Bundle();
        Bundle intentBundle = getIntent().getExtras();
        if (intentBundle != null) {
            bundle.putAll(intentBundle);
        }
        Uri data = getIntent().getData();
        try {
            if (data != null) {
                String query = data.getEncodedQuery();
                if (TextUtils.isEmpty(query))
                    return bundle;
                int index = query.indexOf("url=");
                int markIndex = query.indexOf("?");
                // A query such as "url=a%26b&x=1" starting with url= treats the whole rest as the
                // URL, so url becomes "a&b&x=1" and no other key is read.
                if (index == 0 && (markIndex > index || markIndex == -1)) {
                    bundle.putString("url", URLDecoder.decode(query.substring(4)));
                } else {
                    if (index > 0 && (markIndex > index || markIndex == -1)) {
                        // For "t=1&url=h%3Fq", url becomes "h?q" and the query is cut to "t=1&",
                        // which then yields t="1".
                        bundle.putString("url", URLDecoder.decode(query.substring(index + 4)));
                        query = query.substring(0, index);
                    }
                    String[] args = query.split("&");
                    for (String arg : args) {
                        // Pairs without "=" are skipped, "k=a=b" keeps only "a", and values are
                        // stored without decoding.
                        String[] pairs = arg.split("=");
                        if (pairs.length > 1) {
                            bundle.putString(pairs[0], pairs[1]);
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return bundle;
    }


    @Override
    public void onBackPressed() {
        // The isEmpty check keeps a missing titlestyle extra from reaching equals.
        if (!TextUtils.isEmpty(titleStyle) && titleStyle.equals("main")) {
            exitOnDoubleBack();
        } else {
            fragment.getBackHandler().onBack();
        }
    }

    public void exitOnDoubleBack() {
        // A press at t shows the toast; a press at t+1500 exits, while one at t+2500 shows the
        // toast again and restarts the window.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            Toast.makeText(getApplicationContext(), "再按一次退出", Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        } else {
            fragment.getBackHandler().onBack();
            System.exit(0);
        }
    }
}

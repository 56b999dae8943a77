/*
 * Hosts a YouzanFragment in a placeholder and passes it the "url" query parameter of the launching
 * intent's data URI. Back presses go to the fragment first, and the title bar's right side holds a
 * single share text view.
 */
package com.renlevik.mobile.kingkong.biz.view.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.renlevik.mobile.kingkong.R;
import com.renlevik.mobile.kingkong.base.JupiterBaseActivity;
import com.renlevik.mobile.kingkong.base.a.DataSource;
import com.renlevik.mobile.kingkong.biz.datasource.BundleDataSource;
import com.renlevik.mobile.kingkong.biz.view.fragment.youzanfragment.YouzanFragment;

/**
 * 有赞页面
 */
public class YouzanActivity extends JupiterBaseActivity {

    /**
     * Created in initTitleBar; no click handler is attached here.
     */
    public TextView shareView;
    private YouzanFragment youzanFragment;

    @Override protected int getContentLayoutId() {
        return R.layout.activity_youzan_placeholder;
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The intent must carry a data URI or this throws; a URI without "url" passes null to the
        // fragment.
        String url = getIntent().getData().getQueryParameter("url");
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        youzanFragment = new YouzanFragment();
        youzanFragment.setArguments(bundle);
        // commitAllowingStateLoss lets the transaction go through even if state has already been
        // saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.placeholder, youzanFragment)
                .commitAllowingStateLoss();
    }

    @Override public void onBackPressed() {
        // The activity only handles back itself when the fragment is missing or handleBack returns
        // false.
        if ((youzanFragment == null) || (!youzanFragment.handleBack())) {
            super.onBackPressed();
        }
    }

    @Override protected DataSource createPresenter() {
        return new BundleDataSource();
    }

    @Override protected void initTitleBar() {
        super.initTitleBar();
        getTitleBar().getRightContainer().removeAllViews();
        shareView = new TextView(YouzanActivity.this);
        shareView.setText("分享");
        getTitleBar().getRightContainer().addView(shareView);
    }

}

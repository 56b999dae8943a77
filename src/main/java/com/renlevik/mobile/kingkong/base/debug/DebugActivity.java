/*
 * Debug screen that lets a tester edit the API and H5 host settings, open app schemes by hand and
 * jump into shopping flows. The settings are read from the DebugConfig singleton when the views
 * are bound. They are written back and saved only in onDestroy, so the preset buttons merely fill
 * the text fields until the screen closes. Every click goes through onClick, which dispatches on
 * the view id. Two shopping entries open only after runWithLogin reports a successful login, and
 * the online-shopping entry needs a shop id, which setDebugShop can supply.
 */
package com.renlevik.mobile.kingkong.base.debug;

import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.renlaria.jupiter.util.DisplayUtils;
import com.renlaria.jupiter.util.Tuple;
import com.renlaria.jupiter.util.JupiterEnv;
import com.renlaria.jupiter.util.DeviceUtils;
import com.renlaria.jupiter.util.ToastUtils;
import com.renlevik.mobile.kingkong.R;
import com.renlevik.mobile.kingkong.base.JupiterBaseActivity;
import com.renlevik.mobile.kingkong.base.service.AccountService;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.ShopInfoModel;
import com.renlevik.mobile.kingkong.biz.view.shop.ShopManager;

public class DebugActivity extends JupiterBaseActivity implements View.OnClickListener {
    protected EditText mapiAddressText;
    protected Button mapiOnlineButton;
    protected Button mapiBetaButton;

    protected EditText h5AddressText;
    protected Button h5OnlineButton;
    protected Button h5BetaButton;

    protected EditText schemeText;
    protected Button schemeButton;

    protected TextView infoText;
    protected CheckBox mapiEasyBox;

    @Override
    protected void initView() {
        super.initView();
        getTitleBar().setTitle("Debug 面板");
        // bindViews must run before showDeviceInfo, because infoText is only assigned inside
        // bindViews.
        bindViews();
        showDeviceInfo();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_jupiter_debug;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mapi_online:
                // The preset hosts only change the text field; DebugConfig receives the value when
                // onDestroy saves it.
                mapiAddressText.setText("www.shop.example");
                break;
            case R.id.mapi_beta:
                mapiAddressText.setText("beta.shop.example");
                break;
            case R.id.h5_online:
                h5AddressText.setText("h5.shop.example");
                break;
            case R.id.h5_beta:
                h5AddressText.setText("h5.beta.shop.example");
                break;
            case R.id.scheme_button:
                // Opens whatever scheme text was typed, unchanged.
                openScheme(schemeText.getText().toString());
                break;
            case R.id.set_shop_tv:
                setDebugShop();
                break;
            case R.id.code_scan_tv:
                openOnlineShopping();
                break;
            case R.id.self_commodity_tv:
                openSelfCommodityShopping();
                break;
            case R.id.take_away_tv:
                openTakeAwayShopping();
                break;
        }
    }

    public void setDebugShop() {
        ShopInfoModel shopInfoModel = new ShopInfoModel();
        // Any nonzero id lets openOnlineShopping pass its shop-id check; 1 is a fixed debug value.
        shopInfoModel.shopid = 1;
        ShopManager.getInstance().setShopInfo(shopInfoModel);
        ToastUtils.show("设置成功");
    }

    public void openOnlineShopping() {
        // Zero means no shop has been set, so a toast is shown instead of opening the scheme.
        if (ShopManager.getInstance().getShopId() == 0) {
            ToastUtils.show("未找到店铺ID");
        } else {
            openScheme("xbl://onlineshopping");
        }
    }

    public void openTakeAwayShopping() {
        // The scheme opens from onLoginSuccess, so it runs only after login completes; cancelling
        // does nothing.
        AccountService.LoginFunc nLoginFunc = new AccountService.LoginFunc() {
            @Override
            public void onLoginSuccess() {
                openScheme("xbl://tashopping");
            }

            @Override
            public void onLoginCancel() {

            }
        };

        runWithLogin(nLoginFunc);

    }

    public void openSelfCommodityShopping() {
        // Same login gate as openTakeAwayShopping, with a different scheme.
        AccountService.LoginFunc nLoginFunc = new AccountService.LoginFunc() {
            @Override
            public void onLoginSuccess() {
                openScheme("xbl://stshopping");
            }

            @Override
            public void onLoginCancel() {

            }
        };

        runWithLogin(nLoginFunc);

    }

    private void bindViews() {
        mapiAddressText = (EditText) findViewById(R.id.mapi_text);
        mapiOnlineButton = (Button) findViewById(R.id.mapi_online);
        mapiOnlineButton.setOnClickListener(this);
        mapiBetaButton = (Button) findViewById(R.id.mapi_beta);
        mapiBetaButton.setOnClickListener(this);

        h5AddressText = (EditText) findViewById(R.id.h5_text);
        h5OnlineButton = (Button) findViewById(R.id.h5_online);
        h5OnlineButton.setOnClickListener(this);
        h5BetaButton = (Button) findViewById(R.id.h5_beta);
        h5BetaButton.setOnClickListener(this);

        schemeText = (EditText) findViewById(R.id.scheme_text);
        schemeButton = (Button) findViewById(R.id.scheme_button);
        schemeButton.setOnClickListener(this);

        infoText = (TextView) findViewById(R.id.info_text);

        // mapiEasyBox has no click listener; its state is read only when the screen is destroyed.
        mapiEasyBox = (CheckBox) findViewById(R.id.mapi_easy_box);

        // The fields start from the values currently held in DebugConfig, so a reopened screen
        // shows the last saved settings.
        mapiAddressText.setText(DebugConfig.getInstance().mapiHost);
        h5AddressText.setText(DebugConfig.getInstance().h5Host);
        mapiEasyBox.setChecked(DebugConfig.getInstance().mapiEasyEnabled);
        // These four entries have no fields and are looked up without being kept.
        findViewById(R.id.code_scan_tv).setOnClickListener(this);
        findViewById(R.id.self_commodity_tv).setOnClickListener(this);
        findViewById(R.id.take_away_tv).setOnClickListener(this);
        findViewById(R.id.set_shop_tv).setOnClickListener(this);
    }

    private void showDeviceInfo() {
        StringBuilder builder = new StringBuilder();
        // The two screen-size values are joined as first*second on one line.
        Tuple<Integer, Integer> version = DisplayUtils.getScreenSize(this);
        builder.append("屏幕尺寸：").append(version.getFirst()).append("*").append(version.getSecond()).append("\n");
        builder.append("系统版本：").append(Build.VERSION.SDK_INT).append("\n");
        builder.append("Token：").append(JupiterEnv.getToken()).append("\n");
        builder.append("设备标识符：").append(JupiterEnv.getDeviceId()).append("\n");
        builder.append("Mac 地址:").append(DeviceUtils.getMacAddress(this));
        infoText.setText(builder.toString());
    }

    @Override
    protected void onDestroy() {
        // Copies the current field values into DebugConfig and calls save() before
        // super.onDestroy, so edits, including those from preset buttons, take effect only here.
        DebugConfig.getInstance().mapiHost = mapiAddressText.getText().toString();
        DebugConfig.getInstance().h5Host = h5AddressText.getText().toString();
        DebugConfig.getInstance().mapiEasyEnabled = mapiEasyBox.isChecked();
        DebugConfig.getInstance().save();
        super.onDestroy();
    }
}

/*
 * A debug screen that shows device details and lets the user switch between release and beta
 * hosts. It can also register a mock server by scanning a code, open an in-app scheme URL, and
 * show the crash record CrashHandler stored. Settings go through the MockConfig singleton. Cancel
 * and a successful registration change mockEnabled directly. onPause copies the radio choice and
 * the displayed server into it and saves, so the other changes persist only once the activity
 * pauses.
 */
package com.renlevik.jupiter.debug;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.renlaria.jupiter.codescan.activity.CodeScanActivity;
import com.renlaria.jupiter.mapi.JupiterVolley;
import com.renlaria.jupiter.mapi.entity.ErrorMsg;
import com.renlaria.jupiter.mapi.entity.Response;
import com.renlaria.jupiter.mapi.entity.StringRequest;
import com.renlaria.jupiter.toolbox.AppConfig2;
import com.renlaria.jupiter.toolbox.AppInfo;
import com.renlaria.jupiter.toolbox.DeviceUtil;
import com.renlaria.jupiter.toolbox.Pair;
import com.renlaria.jupiter.toolbox.ToastUtil;
import com.renlaria.jupiter.toolbox.c.Logger;
import com.renlevik.jupiter.debug.Resources.IdRes;
import com.renlevik.jupiter.debug.Resources.LayoutRes;

import java.net.MalformedURLException;
import java.net.URL;

public class DebugActivity extends AppCompatActivity {

    /**
     * The text shown here is the value onPause saves as MockConfig.mockServer.
     */
    protected TextView mockServerText;
    protected EditText schemeEdit;
    protected Button schemeButton;
    protected Button lastCrashButton;
    protected View registerButton;
    protected View cancelRegisterButton;
    protected TextView infoText;
    protected RadioButton releaseRadio;
    protected RadioButton betaRadio;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_jupiter_debug);
        initViews();
        showDeviceInfo();
    }

    private void initViews() {
        mockServerText = (TextView) findViewById(IdRes.mock_server_text);
        registerButton = findViewById(IdRes.btn_register);
        cancelRegisterButton = findViewById(IdRes.btn_cancel_register);
        schemeEdit = (EditText) findViewById(IdRes.scheme_text);
        schemeButton = (Button) findViewById(IdRes.scheme_button);
        infoText = (TextView) findViewById(IdRes.info_text);
        lastCrashButton = (Button) findViewById(IdRes.last_crash_btn);
        releaseRadio = (RadioButton) findViewById(IdRes.rb_release);
        betaRadio = (RadioButton) findViewById(IdRes.rb_beta);
        // The radios start from the saved releaseMode; beta is checked when it is false.
        if (MockConfig.getInstance().releaseMode) {
            releaseRadio.setChecked(true);
        } else {
            betaRadio.setChecked(true);
        }

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DebugActivity.this, CodeScanActivity.class);
                // Request code 1001 is the one onActivityResult handles.
                startActivityForResult(intent, 1001);
            }
        });
        cancelRegisterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text also clears the saved server on the next onPause.
                mockServerText.setText("");
                MockConfig.getInstance().mockEnabled = false;
            }
        });

        schemeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A failure building or starting the intent, such as no activity handling the URI,
                // shows a failure toast instead.
                try {
                    String scheme = schemeEdit.getText().toString();
                    Uri uri = Uri.parse(buildSchemeUrl(scheme));
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } catch (Exception e) {
                    ToastUtil.showShortNew("页面打开失败");
                }
            }
        });

        lastCrashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the keys CrashHandler writes; crash_time alone decides whether a record
                // exists.
                SharedPreferences sp = AppConfig2.getAppContext().getSharedPreferences("renlevik_debug", Context.MODE_PRIVATE);
                String crashTime = sp.getString("crash_time", "");
                String threadName = sp.getString("thread_name", "");
                String threadId = sp.getString("thread_id", "");
                String exceptionName = sp.getString("class_name", "");
                String messageDetail = sp.getString("cause_message", "");
                String stackTrace = sp.getString("cause_stack_trace", "");
                // An empty time means nothing was stored, so a toast is shown instead of the
                // dialog.
                if (!TextUtils.isEmpty(crashTime)) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(DebugActivity.this);
                    dialog.setTitle("异常信息");
                    StringBuilder builder = new StringBuilder();
                    builder.append("Time: ").append(crashTime).append("\n\n")
                            .append("Thread Id: ").append(threadId).append("\n\n")
                            .append("Thread Name: ").append(threadName).append("\n\n")
                            .append("Exception: ").append(exceptionName).append("\n\n")
                            .append("Detail: ").append("\n")
                            .append(messageDetail).append("\n\n")
                            .append("Stack Trace: ").append("\n")
                            .append(stackTrace).append("\n");
                    dialog.setMessage(builder.toString());
                    dialog.create().show();
                } else {
                    ToastUtil.showShort("最近没有异常信息!");
                }
            }
        });

        // Shows the saved server so that onPause writes it back unchanged when nothing was edited.
        mockServerText.setText(MockConfig.getInstance().mockServer);
    }

    /**
     * Builds a multi-line summary: app version, brand and model, screen size as first*second from
     * DeviceUtil, OS release, user token, app key and MAC address.
     */
    private void showDeviceInfo() {
        StringBuilder builder = new StringBuilder();
        Pair<Integer, Integer> pair = DeviceUtil.getScreenSize(this);
        builder.append("App版本号：").append(AppInfo.getVersionName(this)).append("\n")
                .append("机型：").append(Build.BRAND).append(" ").append(Build.MODEL).append("\n")
                .append("屏幕尺寸：").append(pair.getFirst()).append("*").append(pair.getSecond()).append("\n")
                .append("系统版本：").append(Build.VERSION.RELEASE).append("\n")
                .append("Token：").append(AppConfig2.getUserToken()).append("\n")
                .append("设备标识符：").append(AppConfig2.getAppKey()).append("\n")
                .append("Mac 地址").append(DeviceUtil.getMacAddress(getApplicationContext()));
        infoText.setText(builder.toString());
    }

    @Override
    protected void onPause() {
        // Runs on every pause, so leaving the screen in any way saves the radio choice and the
        // server text, and updates GAHelper through save.
        MockConfig.getInstance().releaseMode = releaseRadio.isChecked();
        MockConfig.getInstance().mockServer = mockServerText.getText().toString();
        MockConfig.getInstance().save();
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A scan that returns no data is ignored.
        if (data == null) {
            return;
        }
        switch (requestCode) {
            case 1001:
                // The scan result is read from the "code" extra and must parse as an absolute URL.
                // Anything else, including a null value, raises MalformedURLException and is only
                // logged.
                String content = data.getStringExtra("code");
                try {
                    URL url = new URL(content);
                    register(url);
                } catch (MalformedURLException e) {
                    Logger.error("DebugActivity", "扫描了错误的二维码");
                }
                break;
            default:
                break;
        }
    }

    protected String buildSchemeUrl(String scheme) {
        final StringBuilder builder = new StringBuilder();
        if (scheme.startsWith("xbl://")) {
            builder.append(scheme);
        } else if (scheme.startsWith("http") || scheme.startsWith("https")) {
            builder.append("xbl://").append("web?url=").append(Uri.encode(scheme));
        } else {
            builder.append("xbl://").append(scheme);
        }
        return builder.toString();
    }

    /**
     * Registration is a request to the scanned URL. Any successful response enables mock mode and
     * shows the URL's authority (host, plus the port if present), which onPause then saves as the
     * mock server.
     */
    private void register(final URL url) {
        StringRequest request = new StringRequest(url.toString(), new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                MockConfig.getInstance().mockEnabled = true;
                mockServerText.setText(url.getAuthority());
                ToastUtil.showShortNew("注册成功");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(ErrorMsg msg) {
                ToastUtil.showShortNew("注册失败");
            }
        });
        // The request goes onto the shared queue; its callbacks update mockServerText and show a
        // toast.
        JupiterVolley.getQueue().addRequest(request);
    }
}

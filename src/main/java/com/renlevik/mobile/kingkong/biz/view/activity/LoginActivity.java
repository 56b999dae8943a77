/*
 * Runs phone-number login: the user requests an SMS or voice code and then submits phone and code,
 * with every request going through the LoginDataSource held in presenter. initPage binds the views
 * and routes clicks to onClick, which validates input before any request is sent. Requesting a
 * code starts a 30-second countdown held in countdownTimer. A failed send, the end of the
 * countdown and onDestroy all cancel it, and the end also reveals the voice button. A successful
 * login closes the page, and every finish plays the slide-down animation.
 */
package com.renlevik.mobile.kingkong.biz.view.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.renlaria.jupiter.mapi.entity.ErrorMsg;
import com.renlaria.jupiter.mapi.entity.JupiterResponse;
import com.renlaria.jupiter.toolbox.ToastUtil;
import com.renlaria.jupiter.toolbox.dialog.DialogUtils;
import com.renlaria.jupiter.toolbox.timer.AbstractTimerTask;
import com.renlaria.jupiter.toolbox.timer.TimerScheduler;
import com.renlevik.mobile.kingkong.R;
import com.renlevik.mobile.kingkong.base.JupiterBaseActivity;
import com.renlevik.mobile.kingkong.base.a.DataLoadAdapter;
import com.renlevik.mobile.kingkong.base.a.DataSource;
import com.renlevik.mobile.kingkong.base.service.AccountService;
import com.renlevik.mobile.kingkong.biz.datasource.LoginDataSource;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.LoginModel;

/**
 * 登录页
 */
@SuppressLint("WrongConstant")
public class LoginActivity extends JupiterBaseActivity implements View.OnClickListener {

    protected EditText phoneInput;
    protected EditText codeInput;
    protected TextView codeButton;
    protected TextView voiceButton;
    protected Button loginButton;

    /**
     * The single running countdown; a new request cancels the old one before replacing it.
     */
    protected AbstractTimerTask countdownTimer;

    @Override
    public String getPageName() {
        return "login";
    }

    @Override
    protected DataSource createPresenter() {
        return createDataSource();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initPage() {
        super.initPage();
        setTitle("注册或登录");
        setupTitleBarClose();
        phoneInput = (EditText) findViewById(R.id.account_et);
        codeInput = (EditText) findViewById(R.id.code_et);
        codeButton = (TextView) findViewById(R.id.code_btn);
        voiceButton = (TextView) findViewById(R.id.text_voice);
        loginButton = (Button) findViewById(R.id.login_btn);
        // Only these three views get this click handler; the close button gets its own in
        // setupTitleBarClose.
        codeButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        voiceButton.setOnClickListener(this);
    }

    /**
     * When a view has focus, the touch is consumed by hiding the keyboard and the super handler is
     * skipped; with no focus, the event goes to super.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //点击空白处收起软键盘
        return getCurrentFocus() != null ? ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0) : super.onTouchEvent(event);
    }

    /**
     * Subclasses may return another data source, but it must be a LoginDataSource, because the
     * other methods cast presenter to that type.
     */
    protected LoginDataSource createDataSource() {
        return new LoginDataSource();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.code_btn:
                requestCode();
                break;
            case R.id.text_voice:
                // The phone is validated before the confirmation dialog, then read and trimmed
                // again on confirm. The voice path sends mode 10 with no countdown, while the code
                // button sends mode 0 with a countdown.
                if (isPhoneValid(phoneInput.getText().toString())) {
                    DialogUtils.createConfirmDialog(LoginActivity.this, "您将收到一个电话，来获取语音验证码", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            sendCode(phoneInput.getText().toString().trim(), 10, false);
                        }
                    }).show();
                }
                break;
            case R.id.login_btn: {
                // The code is checked first, so when both fields are wrong only the code toast
                // appears.
                if (isCodeValid() && isPhoneValid(phoneInput.getText().toString())) {
                    doLogin();
                }
            }
            default:
        }
    }

    /**
     * 判断验证码
     *
     * @return false不合规 true合规
     */
    private boolean isCodeValid() {
        // Counts characters of the raw text: "1234" passes, while "123" shows a toast and fails.
        if (codeInput.getText().toString().length() >= 4) {
            return true;
        } else {
            ToastUtil.showShort("验证码长度不能小于4位");
            return false;
        }

    }

    private void setupTitleBarClose() {
        // Clears the title bar's left container so the close button replaces whatever was there.
        getTitleBar().getLeftContainer().removeAllViews();
        View titleBarCloseBtn =
                LayoutInflater.from(this).inflate(R.layout.view_button_titlebar_close, getTitleBar().getLeftContainer(), false);
        titleBarCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Besides closing, this tells AccountService the login was cancelled; the back key
                // only finishes.
                finish();
                AccountService.instance().cancelLogin();
            }
        });
        getTitleBar().getLeftContainer().addView(titleBarCloseBtn);
    }

    private void requestCode() {
        String phone = phoneInput.getText().toString().trim();
        if (isPhoneValid(phone)) {
            sendCode(phone, 0, true);
        }
    }

    private boolean isPhoneValid(String username) {
        // Null or empty input is rejected before the format check, and each case has its own
        // toast.
        if (TextUtils.isEmpty(username)) { //手机号码为空
            ToastUtil.showShort("请输入手机号码");
            return false;
        } else if (!((LoginDataSource) presenter).checkPhoneNumber(username)) {
            ToastUtil.showShort("请输入正确手机号码");
            return false;
        }
        return true;
    }

    protected void sendCode(String phone, int mode, final boolean needCountdown) {
        ((LoginDataSource) presenter).sendVerifyCode(phone, mode, "", new DataLoadAdapter() {
            @Override
            public void loadDataStart() {
                // The countdown starts when the request starts, not when it succeeds, so the
                // button is disabled at once; a failure resets it so the user can retry.
                if (needCountdown) {
                    startCountdown();
                }
            }

            @Override
            public void loadDataFinished(Object data) {
                ToastUtil.showShort("发送成功");
                codeInput.requestFocus();  //让手机验证码获取到焦点
            }

            @Override
            public void loadDataFailed(ErrorMsg error) {
                if (needCountdown) {
                    resetCountdown();
                }
                ToastUtil.showShort(error.content);
            }
        });
    }

    private void startCountdown() {
        // Cancelling any earlier timer keeps two countdowns from updating the button at the same
        // time.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }

        countdownTimer = new AbstractTimerTask() {
            // Each tick checks and then decrements: from 30 the label reads 29, 28, down to 1, and
            // the run that finds 1 resets the button instead. The button stays locked for 29
            // labelled ticks of 1000 ms.
            private int totalCount = 30;

            @Override
            public void run() {
                if (totalCount <= 1) {
                    resetCountdown();
                    voiceButton.setVisibility(View.VISIBLE); //倒计时30后再显示语音验证码
                } else {
                    codeButton.setEnabled(false);
                    totalCount--;
                    codeButton.setText(totalCount + "秒后重发");
                    codeButton.setTextColor(Color.parseColor("#888888"));
                }
            }

            @Override
            public long taskInterval() {
                return 1000;
            }

            @Override
            public boolean needRunOnMainThread() {
                // Runs on the main thread because each tick changes views.
                return true;
            }
        };
        TimerScheduler.getInstance().schedule(countdownTimer);
    }

    private void resetCountdown() {
        // Also called from the timer's own last tick, where cancel stops further runs; the null
        // check covers calls before any countdown exists.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        codeButton.setEnabled(true);
        codeButton.setText("重新获取");
        codeButton.setTextColor(Color.parseColor("#111111"));
    }

    private void doLogin() {
        String phone = phoneInput.getText().toString().trim();
        String code = codeInput.getText().toString().trim();

        ((LoginDataSource) presenter).login(phone, code, new DataLoadAdapter<JupiterResponse<LoginModel>>() {
            @Override
            public void loadDataStart() {
                super.loadDataStart();
                showBananaDialog();
            }

            @Override
            public void loadDataFinished(JupiterResponse<LoginModel> data) {
                dismissDialogs();
                finish();
            }

            @Override
            public void loadDataFailed(ErrorMsg error) {
                dismissDialogs();
                ToastUtil.showShort(error.content);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Skips the default back handling and goes through the overridden finish, so the exit
        // animation plays.
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Applied after super.finish, so every exit path (close button, back key, successful
        // login) slides the page down.
        overridePendingTransition(0, R.anim.activity_down_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so no tick touches this page's views after it is destroyed.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
    }
}

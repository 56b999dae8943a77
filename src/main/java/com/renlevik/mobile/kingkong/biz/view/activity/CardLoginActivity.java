/*
 * Runs a bottom-anchored phone login sheet: the user types a phone number, asks for an SMS or
 * voice code, and login starts by itself once the code field holds exactly 4 characters. A tap on
 * the code button or the captcha confirm goes through requestVerifyCode and sendVerifyCode to the
 * LoginDataSource presenter. The returned result code picks the next step: 1 starts a 30-second
 * button countdown, -11 slides in an image-captcha panel, and -12 reloads the captcha. While the
 * countdown runs it keeps the presenter's verifyPending flag set, which stops the phone-field
 * watcher from re-enabling the code button. Closing the sheet or pressing back cancels the login
 * through AccountService.
 */
package com.renlevik.mobile.kingkong.biz.view.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlaria.jupiter.mapi.entity.ErrorMsg;
import com.renlaria.jupiter.mapi.entity.JupiterResponse;
import com.renlaria.jupiter.toolbox.ColorUtil;
import com.renlaria.jupiter.toolbox.ToastUtil;
import com.renlaria.jupiter.toolbox.dialog.DialogUtils;
import com.renlaria.jupiter.toolbox.timer.AbstractTimerTask;
import com.renlaria.jupiter.toolbox.timer.ScheduledTask;
import com.renlaria.jupiter.toolbox.timer.TimerScheduler;
import com.renlevik.mobile.kingkong.R;
import com.renlevik.mobile.kingkong.base.JupiterBaseActivity;
import com.renlevik.mobile.kingkong.base.a.DataLoadAdapter;
import com.renlevik.mobile.kingkong.base.a.DataSource;
import com.renlevik.mobile.kingkong.base.service.AccountService;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.LoginModel;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.VerifyResult;
import com.renlevik.mobile.kingkong.biz.datasource.LoginDataSource;
import com.renlevik.mobile.kingkong.biz.util.ResourceUtil;

public class CardLoginActivity extends JupiterBaseActivity implements View.OnClickListener {
    /**
     * The next three views belong to the image-captcha panel: the captcha picture, the "换一张"
     * refresh link, and the confirm button that resends the code request with the typed captcha.
     */
    private ImageView captchaImage;
    private TextView refreshText;
    private TextView confirmText;

    /**
     * 验证码按钮
     */
    protected TextView codeButton;

    /**
     * 语音验证按钮
     */
    protected TextView voiceButton;

    /**
     * 验证码倒计时任务
     */
    protected ScheduledTask countdownTask;

    /**
     * 按钮禁用背景
     */
    protected Drawable disabledBackground;

    /**
     * 按钮启用背景
     */
    protected Drawable enabledBackground;

    /**
     * 验证码按钮上"秒"字符串
     */
    protected String countdownUnit;

    /**
     * 文字验证码区域
     */
    private LinearLayout verifyTextLayout;

    /**
     * 手机号编辑框
     */
    private EditText accountEdit;

    /**
     * 验证码编辑框
     */
    private EditText codeEdit;

    /**
     * Cannot be dismissed by the user, so only the login callbacks in onInputChanged close it.
     */
    private ProgressDialog progressDialog;
    private LinearLayout imageVerifyLayout;
    private EditText imageCodeEdit;

    @Override
    protected DataSource createPresenter() {
        // Goes through newPresenter so a subclass can supply its own presenter. Every cast in this
        // class requires that presenter to be a LoginDataSource.
        return newPresenter();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_card_login;
    }

    @Override
    protected void initPage() {
        super.initPage();
        // Hides the title bar and makes the root transparent, so only the sheet content shows.
        // setupWindow then pins the window to the bottom of the screen.
        getTitleBar().hide();
        rootLayout.setBackgroundColor(Color.TRANSPARENT);
        setupWindow();
        // Appended to the remaining seconds on the code button, for example "29秒".
        countdownUnit = "秒";
        verifyTextLayout = findViewById(R.id.ll_verify_text);

        disabledBackground = getResources().getDrawable(R.drawable.bg_mini_login_verify_disable);
        enabledBackground = getResources().getDrawable(R.drawable.bg_mini_login_verify_enable);

        accountEdit = findViewById(R.id.account_et);
        codeEdit = findViewById(R.id.code_et);
        codeButton = findViewById(R.id.code_btn);
        voiceButton = findViewById(R.id.text_voice);
        codeButton.setOnClickListener(this);
        voiceButton.setOnClickListener(this);
        findViewById(R.id.close_img).setOnClickListener((View.OnClickListener) this);

        // Built once and reused for every login attempt. Both cancel flags are off so the user
        // cannot close it while a request is running.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("拼命加载中...");

        imageVerifyLayout = findViewById(R.id.ll_verify_image);
        imageCodeEdit = findViewById(R.id.et_code_img);
        captchaImage = findViewById(R.id.img_code);
        refreshText = findViewById(R.id.tv_refresh);
        confirmText = findViewById(R.id.tv_confirm);
        findViewById(R.id.img_close).setOnClickListener(this);
        refreshText.setOnClickListener(this);
        confirmText.setOnClickListener(this);
        // Must run after refreshText is assigned a few lines above, because it writes into that
        // view.
        showHintText();

        // Sends every edit of the code field to onInputChanged, which starts login when the field
        // reaches 4 characters.
        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                onInputChanged(codeEdit, s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Phone edits enable or disable the code button through onInputChanged, unless a countdown
        // is running.
        accountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                onInputChanged(accountEdit, s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        imageCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The captcha confirm button is enabled only from 4 characters up. An alpha of 0.3
                // dims it while it is disabled.
                if (s.length() >= 4) {
                    confirmText.setEnabled(true);
                    confirmText.setAlpha(1.f);
                } else {
                    confirmText.setEnabled(false);
                    confirmText.setAlpha(0.3f);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    protected void showHintText() {
        // Colors only the "换一张" part: the span starts at the length of "看不清？", which is 4, and
        // runs to the end. In a 7-character string that covers indices 4 to 6.
        SpannableString t2 = new SpannableString("看不清？" + "换一张");
        t2.setSpan(new ForegroundColorSpan(ColorUtil.parseColor("#00704A"))
                , "看不清？".length(), t2.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        refreshText.setText(t2);
    }

    /**
     * Overridable factory for the presenter. Callers cast its result to LoginDataSource.
     */
    protected LoginDataSource newPresenter() {
        return new LoginDataSource();
    }

    /**
     * Swaps the text-code panel and the captcha panel by sliding both one screen width. On first
     * use the captcha panel is made visible but parked one width to the right. Example with a
     * width of 1080: the captcha panel sits at 1080, so the text panel goes to -1080 and the
     * captcha panel to 0. The next call finds the captcha panel at 0 and moves them back to 0 and
     * 1080.
     */
    protected void toggleImageVerify() {
        int width = getResources().getDisplayMetrics().widthPixels;
        if (imageVerifyLayout.getVisibility() != View.VISIBLE) {
            verifyTextLayout.setTranslationX(0f);
            imageVerifyLayout.setTranslationX(width);
            imageVerifyLayout.setVisibility(View.VISIBLE);
        }

        float transX = imageVerifyLayout.getTranslationX();
        AnimatorSet set = new AnimatorSet();
        // The direction is chosen from the captcha panel's translation at the moment of the call.
        // A positive value means it is off-screen to the right, so it slides in.
        if (transX > 0f) {
            set.playTogether(
                    ObjectAnimator.ofFloat(verifyTextLayout, "translationX"
                            , verifyTextLayout.getTranslationX(), -width)
                    , ObjectAnimator.ofFloat(imageVerifyLayout, "translationX"
                            , imageVerifyLayout.getTranslationX(), 0f)
            );
        } else {
            set.playTogether(
                    ObjectAnimator.ofFloat(verifyTextLayout, "translationX"
                            , verifyTextLayout.getTranslationX(), 0f)
                    , ObjectAnimator.ofFloat(imageVerifyLayout, "translationX"
                            , imageVerifyLayout.getTranslationX(), width)
            );
        }
        set.setDuration(400L);
        set.start();
    }

    /**
     * Slides the captcha panel back out only when it is fully on screen. After sliding out it
     * stays VISIBLE, so visibility alone cannot tell whether it is showing.
     */
    protected void checkImageVerifyShown() {
        if (imageVerifyLayout.getVisibility() == View.VISIBLE        && imageVerifyLayout.getTranslationX() == 0f) {
            toggleImageVerify();
        }
    }

    /**
     * Makes the activity window full width and content height, anchored to the bottom. Zero decor
     * padding lets the sheet reach both screen edges.
     */
    protected void setupWindow() {
        Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wl.gravity = Gravity.BOTTOM;
        window.setAttributes(wl);
    }

    /**
     * 手机号或验证码编辑框内容发生变化
     *
     * @param et   编辑框
     * @param text 内容
     */
    protected void onInputChanged(View et, String text) {
        // Only the length is checked here: 11 or more characters enables the code button.
        if (et.getId() == R.id.account_et) {
            // verifyPending is true while the countdown ticks. Without this check, typing in the
            // phone field would re-enable the button mid-countdown.
            if (!((LoginDataSource) presenter).verifyPending) {
                setCodeButtonEnabled(text.length() >= 11);
            }
        } else if (et.getId() == R.id.code_et) {
            String username = accountEdit.getText().toString().trim();
            // Login starts when the trimmed phone has at least 11 characters and the code has
            // exactly 4. Typing a fifth character does not start it again, but deleting back to 4
            // does.
            if (username.length() >= 11 && !TextUtils.isEmpty(text) && text.length() == 4) {
                // The raw-typed adapter forwards loadDataFinished(Object) to the typed overload
                // below, which closes the dialogs and the activity on success.
                login(new DataLoadAdapter() {
                    @Override
                    public void loadDataFinished(Object data) {
                        loadDataFinished((JupiterResponse<LoginModel>) data);
                    }

                    public void loadDataFinished(JupiterResponse<LoginModel> model) {
                        super.loadDataFinished(model);
                        dismissDialogs();
                        finish();
                    }

                    @Override
                    public void loadDataFailed(ErrorMsg errorMsg) {
                        super.loadDataFailed(errorMsg);
                        // On failure the dialog is closed, the server message is shown as a toast,
                        // and the code field is cleared. The clear fires the watcher with empty
                        // text, which does not start another login.
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        com.renlevik.mobile.kingkong.biz.util.ToastUtil.showToast(errorMsg.content);
                        codeEdit.setText("");
                    }

                    @Override
                    public void loadDataStart() {
                        super.loadDataStart();
                        progressDialog.show();
                    }
                });
            }
        }
    }

    /**
     * Reads both fields fresh and trimmed at call time, so the code sent is whatever the field
     * holds when the watcher fires.
     */
    protected void login(DataLoadAdapter<JupiterResponse<LoginModel>> dataLoadAdapter) {
        String username = accountEdit.getText().toString().trim();
        String password = codeEdit.getText().toString().trim();
        ((LoginDataSource) presenter).login(username, password, dataLoadAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both close icons, the sheet's and the captcha panel's, end the activity and cancel
            // the pending login in AccountService.
            case R.id.close_img:
            case R.id.img_close:
                finish();
                AccountService.instance().cancelLogin();
                break;
            case R.id.code_btn:
                requestVerifyCode();
                break;
            // The captcha confirm repeats the code request. requestVerifyCode adds the typed
            // captcha text to it.
            case R.id.tv_confirm:
                requestVerifyCode();
                break;
            case R.id.tv_refresh:
                refreshImageCode();
                break;
            case R.id.text_voice:
                String phone = accountEdit.getText().toString();
                // The presenter validates the phone before the confirm dialog appears. Confirming
                // sends type 10 with no captcha and starts no countdown, so the code button is
                // left as it is.
                if (((LoginDataSource) presenter).checkPhoneNumber(phone)) {
                    DialogUtils.createConfirmDialog(this, "您将收到一个电话，来获取语音验证码", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            sendVerifyCode(accountEdit.getText().toString().trim(), 10, "", false);
                        }
                    }).show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back works the same as the close icons: the activity finishes and the login is
        // cancelled.
        AccountService.instance().cancelLogin();
    }

    /**
     * 请求验证码
     */
    protected void requestVerifyCode() {
        // Sends type 0 with whatever is in the captcha field, which is empty until the captcha
        // panel has been used. A countdown is requested for success.
        String phone;
        if (accountEdit != null) {
            phone = accountEdit.getText().toString().trim();
            String imageCode = imageCodeEdit.getText().toString().trim();
            if (((LoginDataSource) presenter).checkPhoneNumber(phone)) {
                sendVerifyCode(phone, 0, imageCode, true);
            }
        }
    }

    /**
     * 发送验证码
     *
     * @param phone          手机号
     * @param sendType       发送方式
     * @param captcha        图形验证码
     * @param startCountdown 是否启动验证码按钮倒计时
     */
    protected void sendVerifyCode(String phone, final int sendType, String captcha, final boolean startCountdown) {
        ((LoginDataSource) presenter).sendVerifyCode(phone, sendType, captcha, new DataLoadAdapter() {
            @Override
            public void loadDataFinished(Object data) {
                loadDataFinished((VerifyResult) data);
            }

            public void loadDataFinished(VerifyResult result) {
                // Only 0, 1, -11 and -12 are handled. Any other code is ignored without feedback.
                switch (result.code) {
                    case 0:
                        ToastUtil.showLongNew("获取验证码失败，请重试");
                        break;
                    case 1:
                        ToastUtil.showLongNew("发送成功");
                        codeEdit.requestFocus();
                        if (startCountdown) {
                            startCountdown();
                        }
                        // After a successful send, the captcha panel slides away if it is
                        // currently on screen.
                        checkImageVerifyShown();
                        break;
                    case -11:
                        // -11 toggles the captcha panel and shows the bitmap the presenter
                        // currently holds.
                        toggleImageVerify();
                        showImageCode();
                        break;
                    case -12: // 图形验证码错误
                        com.renlevik.mobile.kingkong.biz.util.ToastUtil.showToast("验证失败：验证码不匹配");
                        showImageCode();
                        // Clearing the captcha field also disables the confirm button through its
                        // watcher.
                        imageCodeEdit.setText("");
                        break;
                }
            }

            @Override
            public void loadDataFailed(ErrorMsg errorMsg) {
                // The countdown only starts on success, so for requests that use it, a failure
                // restores the button to "获取验证码" through resetCodeButton.
                if (startCountdown) {
                    resetCodeButton(codeButton);
                }
                com.renlevik.mobile.kingkong.biz.util.ToastUtil.showToast(errorMsg.content);
            }
        });
    }

    /**
     * 倒计时
     */
    protected void startCountdown() {
        // Cancels any running countdown first, so two tasks never tick on the same button.
        if (countdownTask != null) {
            countdownTask.cancel();
        }

        countdownTask = new AbstractTimerTask() {
            // run decrements before displaying, so the first tick shows "29秒" and the last shows
            // "1秒". The tick after that, with remaining at 1, resets the button. That is 29
            // display ticks and one reset tick, each 1000 ms apart, run on the main thread.
            int remaining = 30;

            @Override
            public long taskInterval() {
                return 1000;
            }

            @Override
            public boolean needRunOnMainThread() {
                return true;
            }

            public void run() {
                ((LoginDataSource) presenter).verifyPending = true;
                if (remaining <= 1) {
                    ((LoginDataSource) presenter).verifyPending = false;
                    resetCodeButton(codeButton);
                    // The voice-code option is revealed when a countdown ends.
                    voiceButton.setVisibility(View.VISIBLE);
                    if (enabledBackground != null) {
                        codeButton.setBackground(enabledBackground);
                    }
                } else {
                    codeButton.setEnabled(false);
                    codeButton.setText((--remaining) + countdownUnit);
                    codeButton.setTextColor(ColorUtil.parseColor("#999999"));
                    if (disabledBackground != null) {
                        codeButton.setBackground(disabledBackground);
                    }
                }
            }
        };
        TimerScheduler.getInstance().schedule(countdownTask);
    }

    /**
     * 恢复到未发送状态
     *
     * @param button 要恢复的按钮
     */
    protected void resetCodeButton(TextView button) {
        // Cancels the countdown and re-enables the button. It does not touch the presenter's
        // verifyPending flag.
        if (countdownTask != null) {
            countdownTask.cancel();
        }
        setCodeButtonEnabled(true);
        button.setText("获取验证码");
    }

    /**
     * 设置发送验证码按钮状态
     *
     * @param enabled 是否启用
     */
    protected void setCodeButtonEnabled(boolean enabled) {
        // Both states set background, enabled flag and text color together, so the button's look
        // always matches whether it can be tapped.
        if (enabled) {
            codeButton.setBackground(enabledBackground);
            codeButton.setEnabled(true);
            codeButton.setTextColor(ResourceUtil.getColor(R.color.black_text_color));
        } else {
            codeButton.setBackground(disabledBackground);
            codeButton.setEnabled(false);
            codeButton.setTextColor(ResourceUtil.getColor(R.color.mall_discount));
        }
    }

    /**
     * 刷新图形验证码
     */
    protected void refreshImageCode() {
        // Asks the presenter for a new captcha for the current phone. On success the presenter's
        // captchaBitmap is shown.
        String account = accountEdit.getText().toString().trim();
        ((LoginDataSource) presenter).loadCaptcha(account, new DataLoadAdapter() {
            @Override
            public void loadDataFinished(Object data) {
                loadDataFinished((VerifyResult) data);
            }

            public void loadDataFinished(VerifyResult data) {
                showImageCode();
            }

            @Override
            public void loadDataFailed(ErrorMsg errorMsg) {
                com.renlevik.mobile.kingkong.biz.util.ToastUtil.showToast(errorMsg.content);
            }
        });
    }

    /**
     * 刷新验证码图片
     */
    protected void showImageCode() {
        // If the presenter holds no bitmap, the image and focus are left unchanged.
        if (((LoginDataSource) presenter).captchaBitmap != null) {
            captchaImage.setImageBitmap(((LoginDataSource) presenter).captchaBitmap);
            imageCodeEdit.requestFocus();
        }
    }

}

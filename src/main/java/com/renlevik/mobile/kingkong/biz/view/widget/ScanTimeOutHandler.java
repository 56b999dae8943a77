/*
 * Shows escalating hints on a scan-prompt TextView when nothing has been scanned for a while. The
 * constructor keeps the TextView's initial text as the default and calls scanSuccess. scanSuccess
 * cancels pending messages, restores the default text and schedules two delayed messages on the
 * handler. After 3000 ms the text changes to a waiting hint, and after 6000 ms it changes to a
 * tappable help hint. Each later scanSuccess call restarts both timers, and a tap on the help hint
 * opens the help web page.
 */
package com.renlevik.mobile.kingkong.biz.view.widget;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.renlaria.jupiter.toolbox.AppConfig2;
import com.renlevik.mobile.kingkong.R;
import com.renlevik.mobile.kingkong.biz.config.AppUrls;

public class ScanTimeOutHandler implements View.OnClickListener {

    public static final int MSG_WHAT_WAIT = 1;
    public static final int MSG_WHAT_HELP = 2;

    public static final String URL_H5_HELP_PAGE = "/app/app-store-h5/qrcodeguide.html";

    private TextView contentTv;

    private String defContent;

    public final long waitTime = 3000;
    public final long helpTime = 6000;

    @SuppressLint("HandlerLeak")
    private Handler timeOutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Both hint messages switch to the highlight background, and only scanSuccess puts the
            // transparent one back.
            contentTv.setBackgroundResource(R.drawable.scan_time_out_bg);
            switch (msg.what) {
                case MSG_WHAT_WAIT:
                    contentTv.setText("请对准条码/二维码，耐心等待");
                    break;
                case MSG_WHAT_HELP:
                    contentTv.setClickable(true);
                    contentTv.setText("扫不出来? 点我获取帮助");
                    break;
            }
        }
    };

    /**
     * 接收TextView,并且启动计时器
     *
     * @param contentTv 提示文字
     */
    public ScanTimeOutHandler(TextView contentTv) {
        this.contentTv = contentTv;
        defContent = this.contentTv.getText().toString();
        this.contentTv.setClickable(false);
        this.contentTv.setOnClickListener(this);
        // setOnClickListener makes the view clickable again, so scanSuccess must run after it to
        // leave the view unclickable until the help message arrives.
        scanSuccess();
    }

    /**
     * 扫到东西后调用,重新开始计时
     */
    public void scanSuccess() {
        // Removing both messages first stops an older countdown from overwriting the text after a
        // fresh scan; for example, a scan at 5 s drops the help message still due at 6 s.
        timeOutHandler.removeMessages(MSG_WHAT_WAIT);
        timeOutHandler.removeMessages(MSG_WHAT_HELP);
        contentTv.setBackgroundResource(android.R.color.transparent);
        contentTv.setClickable(false);
        if (TextUtils.isEmpty(defContent)) {
            contentTv.setVisibility(View.GONE);
        } else {
            contentTv.setText(defContent);
            contentTv.setVisibility(View.VISIBLE);
        }
        timeOutHandler.sendEmptyMessageDelayed(MSG_WHAT_WAIT, waitTime);
        timeOutHandler.sendEmptyMessageDelayed(MSG_WHAT_HELP, helpTime);
    }

    @Override
    public void onClick(View v) {
        Uri uri = Uri.parse("xbl://web?url=" + AppUrls.ApiEndpoints.h5Host + URL_H5_HELP_PAGE);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);

        // The activity is started from the application context rather than from an Activity, which
        // requires FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppConfig2.getAppContext().startActivity(intent);
    }
}

/*
 * Builds an error panel by inflating view_error into this LinearLayout. It exposes a click hook
 * for the refresh text and a way to set the error message. The one- and two-argument constructors
 * chain to the three-argument one, which inflates the layout and looks up the child views once.
 */
package com.renlevik.mobile.kingkong.biz.view.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlevik.mobile.kingkong.R;

/**
 * 加载失败的view
 *
 */

public class ErrorView extends LinearLayout {
    private TextView refreshView;
    /**
     * Public, so callers can change the message directly as well as through setErrorTv.
     */
    public TextView contentText;
    private LinearLayout contentLayout;

    public ErrorView(Context context) {
        this(context, null);
    }

    public ErrorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ErrorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public void initView(Context context) {
        // A null context skips inflation and leaves all child view fields null.
        if (null == context) {
            return;
        }
        LayoutInflater.from(context).inflate(R.layout.view_error, this, true);

        refreshView = (TextView) findViewById(R.id.refresh_tv);
        contentText = (TextView) findViewById(R.id.text_error);
        contentLayout = (LinearLayout) findViewById(R.id.content_ll);
    }


    public void setOnRefreshClickListener(OnClickListener onClickListener) {
        // A null listener is ignored and does not clear one already set.
        if (null != onClickListener) {
            refreshView.setOnClickListener(onClickListener);
        }
    }


    public void setErrorTv(String desc){
        contentText.setText(desc);
    }

}

/*
 * A FrameLayout button built in code from two centred children: a label TextView that fills the
 * frame and an indeterminate ProgressBar that starts hidden. setStatus switches between them.
 * Loading shows only the spinner, disabled shows the label at half alpha, and every other value
 * shows the label at full alpha. The label always shows completeText, which is read once from
 * android:text (an empty string when it is absent) and can be replaced with setCompleteText. The
 * status starts as complete.
 */
package com.renlevik.mobile.kingkong.biz.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 带加载状态的按钮。
 * 状态 0: 不可用（文字半透明）；1: 加载中（显示进度圈，隐藏文字）；2: 完成（显示 completeText）。
 */
public class LoadingButton extends FrameLayout {

    public static final int STATUS_DISABLED = 0;
    public static final int STATUS_LOADING = 1;
    public static final int STATUS_COMPLETE = 2;

    public View root;
    public TextView addTv;
    public ProgressBar progressBar;

    private int status = STATUS_COMPLETE;
    private String completeText;

    public LoadingButton(Context context) {
        this(context, null);
    }

    public LoadingButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Reads only the standard android:text attribute from the XML. The TypedArray is recycled
        // right after index 0 is read.
        TypedArray ta = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        CharSequence text = ta.getText(0);
        ta.recycle();
        completeText = text == null ? "" : text.toString();

        root = this;
        addTv = new TextView(context);
        addTv.setGravity(Gravity.CENTER);
        addTv.setText(completeText);
        addView(addTv, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));

        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(GONE);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setStatus(int status) {
        this.status = status;
        switch (status) {
            case STATUS_LOADING:
                // INVISIBLE rather than GONE keeps the label in measurement, so a wrap_content
                // button keeps its size while the spinner shows.
                addTv.setVisibility(INVISIBLE);
                progressBar.setVisibility(VISIBLE);
                break;
            case STATUS_DISABLED:
                progressBar.setVisibility(GONE);
                addTv.setVisibility(VISIBLE);
                addTv.setText(completeText);
                addTv.setAlpha(0.5f);
                break;
            // Any value other than 0 or 1 lands here, not only STATUS_COMPLETE.
            default:
                progressBar.setVisibility(GONE);
                addTv.setVisibility(VISIBLE);
                addTv.setText(completeText);
                addTv.setAlpha(1f);
                break;
        }
    }

    public int getStatus() {
        return status;
    }

    public void setCompleteText(String completeText) {
        this.completeText = completeText;
        // While loading, the label is hidden, so the new text is only stored. setStatus writes it
        // into the label when the button leaves the loading state.
        if (status != STATUS_LOADING) {
            addTv.setText(completeText);
        }
    }
}

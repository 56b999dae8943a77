/*
 * Shows an empty-state prompt made of a message text and a button, inflated into this LinearLayout
 * when it is constructed. Callers fill it in afterwards through the setters for the text, the
 * button label, listener, visibility and background. Each setter writes straight through to the
 * matching child view.
 */
package com.renlevik.mobile.kingkong.biz.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlevik.mobile.kingkong.R;

/**
 * 提示之centner的layout
 */
public class PromptPageEmptyKingKong extends LinearLayout {

    protected Context context = null;

    protected TextView textView = null;

    protected Button button = null;

    public PromptPageEmptyKingKong(Context context) {
        super(context);
        init(context);
    }

    public PromptPageEmptyKingKong(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PromptPageEmptyKingKong(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);

    }

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as root attaches the layout's views to this LinearLayout, so the
        // returned view is this layout and the lookups below find its children.
        View parentView = inflater.inflate(R.layout.view_global_empty_kingkong, this);
        textView = (TextView) parentView.findViewById(R.id.text);
        button = (Button) parentView.findViewById(R.id.global_empty_btn);
    }

    public void setBtnText(String text) {
        button.setText(text);
    }

    public void setTvText(String text) {
        textView.setText(text);
    }

    public void setBtnListener(OnClickListener listener) {
        button.setOnClickListener(listener);
    }

    public void setBtnVisibility(int visibility) {
        button.setVisibility(visibility);
    }

    /**
     * A resource id of 0 falls back to the default button drawable, so callers can pass 0 to mean
     * the standard look.
     */
    public void setBtnBackground(int drawableId) {
        if (drawableId == 0) {
            drawableId = R.drawable.btn_i_knowed;
        }
        button.setBackgroundResource(drawableId);
    }

}

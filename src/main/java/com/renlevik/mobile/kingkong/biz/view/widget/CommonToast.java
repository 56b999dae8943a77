/*
 * Toast whose view is a TextView inflated from layout_common_toast; callers set the message
 * through getTextView.
 */
package com.renlevik.mobile.kingkong.biz.view.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TextView;
import android.widget.Toast;

import com.renlevik.mobile.kingkong.R;

public class CommonToast extends Toast {

    private Context context = null;
    private TextView tv = null;

    public CommonToast(Context context) {
        super(context);
        this.context = context;
        init();
    }

    private void init() {
        // The layout's root must be a TextView, or the cast throws.
        tv = (TextView) LayoutInflater.from(context).inflate(R.layout.layout_common_toast, null);
        setView(tv);
    }

    public TextView getTextView(){
        return tv;
    }
}

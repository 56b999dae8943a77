/*
 * Reports the dialog closing to an optional closeListener. Every dismiss call notifies it. A back
 * press also notifies it when the dialog is still showing afterwards.
 */
package com.renlevik.mobile.kingkong.biz.view.dialog;

import android.app.Dialog;
import android.content.Context;

import com.renlevik.mobile.kingkong.biz.view.dialog.callback.DialogDismissListener;

public class CallbackDialog extends Dialog {

    public DialogDismissListener closeListener;

    public CallbackDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // A cancelable dialog was just cancelled, and dismiss has told closeListener already.
        if (closeListener != null && isShowing()) {
            closeListener.onDismiss();
        }
    }

    @Override
    public void dismiss() {
        // The listener is called after super.dismiss, so it runs with the dialog already
        // dismissed.
        super.dismiss();
        if (closeListener != null) {
            closeListener.onDismiss();
        }
    }
}

/*
 * Builds a dialog from dialog_app_update with a title, a message and two buttons. The dialog does
 * not close on a back press or an outside touch. Callers fill the texts through the setters and
 * attach their own handlers to the buttons from getOkButton and getCancelButton, since the dialog
 * wires no listeners itself.
 */
package com.renlevik.mobile.kingkong.biz.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renlevik.mobile.kingkong.R;

public class AppUpdateDialog extends Dialog {

    private Context context = null;

    private TextView titleView = null;
    private TextView contentView = null;
    private Button okButton = null;
    private Button cancelButton = null;

    public AppUpdateDialog(Context context) {
        super(context, R.style.package_dialog_style);
        this.context = context;
        initViews();
    }

    private void initViews() {
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_app_update, null);
        titleView = (TextView) contentView.findViewById(R.id.text_title);
        this.contentView = (TextView) contentView.findViewById(R.id.text_content);
        okButton = (Button) contentView.findViewById(R.id.btn_ok);
        cancelButton = (Button) contentView.findViewById(R.id.btn_cancel);
        // With back press and outside touches both ignored, closing the dialog is left to code the
        // caller attaches, such as a button listener.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(contentView);
    }

    public void setTitleText(String title) {
        titleView.setText(title);
    }

    public void setContentText(String content) {
        contentView.setText(content);
    }

    public Button getOkButton() {
        return okButton;
    }

    public Button getCancelButton() {
        return cancelButton;
    }

}

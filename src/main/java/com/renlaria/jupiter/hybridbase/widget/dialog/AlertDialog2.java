/*
 * Builds a one-button alert in code when the dialog is created. The constructor only stores the
 * texts. onCreate stacks the shared rounded panel, a divider and the confirm button. A click calls
 * the listener, if one is set by then, and closes the dialog. getConfirmButton returns null until
 * onCreate has run.
 */
package com.renlaria.jupiter.hybridbase.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One-button alert for the page's alert call: title, message and a confirm button (text "确定"
 * when the page gives none). The button tells the listener and closes the dialog.
 */
public class AlertDialog2 extends Dialog {

    public interface OnConfirmListener {
        void onConfirm();
    }

    private final String title;
    private final String message;
    private final String button;
    private OnConfirmListener listener;
    private TextView confirmButton;

    public AlertDialog2(Context context, String title, String message, String button) {
        super(context);
        this.title = title;
        this.message = message;
        this.button = button;
    }

    public void setListener(OnConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Requested before super.onCreate and before any content is set, as the window requires;
        // the panel draws its own title row instead.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        Context context = getContext();
        LinearLayout panel = DialogViews.alertPanel(context, title, message);
        panel.addView(DialogViews.line(context, false));
        confirmButton = DialogViews.button(context, DialogViews.orDefault(button, "确定"), DialogViews.BUTTON_COLOR);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so it may be set after construction; with
                // none, the button still closes the dialog.
                if (listener != null) {
                    listener.onConfirm();
                }
                // Dismissal comes after the callback, so the listener runs while the dialog is
                // still showing.
                dismiss();
            }
        });
        panel.addView(confirmButton);
        setContentView(panel);
        if (getWindow() != null) {
            // A transparent window background lets the panel's rounded white corners show instead
            // of the default dialog frame.
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
    }

    public TextView getConfirmButton() {
        return confirmButton;
    }
}

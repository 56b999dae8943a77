/*
 * Shows a two-button AlertDialog built from the request params and forwards each user action to
 * the page through reportHandle. execute reads the params into fields, then builds and shows the
 * dialog. A success reply follows at once, and later replies come from the button and dismiss
 * listeners on the main thread.
 */
package com.renlaria.jupiter.hybridbase.bridge.handler;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.WindowManager;

/**
 * confirm: shows title and message with a confirm and a cancel button (texts from "confirm" and
 * "cancel", else "确定"/"取消"). Replies 301 for confirm, 302 for cancel, 303 when the dialog closes.
 */
public class ConfirmDialogHandler extends JsHandlerBase {

    private String title;
    private String message;
    private String confirm;
    private String cancel;

    @Override
    public void execute() {
        readParams();
        showDialog();
    }

    private void readParams() {
        // optString returns an empty string for a missing key, so the isEmpty checks below also
        // cover params that are absent.
        this.title = getRequest().params.optString("title");
        this.message = getRequest().params.optString("message");
        this.confirm = getRequest().params.optString("confirm");
        this.cancel = getRequest().params.optString("cancel");
    }

    private void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getHybridView().getContext());
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        builder.setMessage(message);
        // Clicking either button also dismisses the dialog, so 301 or 302 is always followed by
        // 303.
        builder.setPositiveButton(TextUtils.isEmpty(confirm) ? "确定" : confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                reportHandle(301, null, true, null);
            }
        });
        builder.setNegativeButton(TextUtils.isEmpty(cancel) ? "取消" : cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                reportHandle(302, null, true, null);
            }
        });
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                reportHandle(303, null, true, null);
            }
        });
        // show throws BadTokenException when the host's window is no longer valid; the page then
        // gets an error and no dialog replies.
        try {
            builder.show();
            reportSuccess(null, false, null);
        } catch (WindowManager.BadTokenException e) {
            reportError(null);
        }
    }
}

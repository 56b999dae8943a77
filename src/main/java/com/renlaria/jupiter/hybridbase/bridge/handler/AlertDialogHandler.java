/*
 * Shows a one-button alert dialog built from the request's title, message and button text. Success
 * is reported as soon as the dialog is on screen. The confirm and dismiss events are reported
 * later, on the same request, through reportHandle with codes 301 and 303.
 */
package com.renlaria.jupiter.hybridbase.bridge.handler;

import android.content.DialogInterface;
import android.view.WindowManager;

import com.renlaria.jupiter.hybridbase.widget.dialog.AlertDialog2;

public class AlertDialogHandler extends JsHandlerBase {

    private String title;

    private String message;

    private String button;


    @Override
    public void execute() {
        readParams();
        showDialog();
    }

    /**
     * optString returns an empty string for a missing key, so absent parameters show as blank text
     * rather than failing.
     */
    private void readParams() {
        this.title = getRequest().params.optString("title");
        this.message = getRequest().params.optString("message");
        this.button = getRequest().params.optString("button");
    }

    private void showDialog() {
        AlertDialog2 alertDialog = new AlertDialog2(getHybridView().getContext(), title, message, button);
        alertDialog.setListener(new AlertDialog2.OnConfirmListener() {
            @Override
            public void onConfirm() {
                reportHandle(301, null, true, null);
            }
        });
        // Dismiss fires after a confirm as well, so the page may receive both 301 and then 303.
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                reportHandle(303, null, true, null);
            }
        });
        // show throws BadTokenException when the window behind the context can no longer host a
        // dialog. That case is turned into an error report instead of a crash.
        try {
            alertDialog.show();
            reportSuccess(null, false, null);
        } catch (WindowManager.BadTokenException e) {
            reportError(null);
        }
    }
}

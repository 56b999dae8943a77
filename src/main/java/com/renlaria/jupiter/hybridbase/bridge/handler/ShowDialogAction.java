/*
 * Shows a PromptDialog built from the request's text fields and reports its outcomes through
 * reportHandle codes. Confirm sends 301 with {"result": ...}, cancel sends 302 and dismiss sends
 * 303. The call itself is answered right after show succeeds, so the page receives the success
 * report before any of those codes.
 */
package com.renlaria.jupiter.hybridbase.bridge.handler;

import android.content.DialogInterface;
import android.view.WindowManager;

import com.renlaria.jupiter.hybridbase.widget.dialog.PromptDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowDialogAction extends JsHandlerBase {
    /**
     * All six strings are refilled by readParams on each execute; missing params arrive as empty
     * strings.
     */
    private String title;
    private String message;
    private String confirm;
    private String cancel;
    private String placeholder;
    private String text;

    @Override
    public void execute() {
        readParams();
        showDialog();
    }

    private void readParams() {
        title = getRequest().params.optString("title");
        message = getRequest().params.optString("message");
        confirm = getRequest().params.optString("confirm");
        cancel = getRequest().params.optString("cancel");
        placeholder = getRequest().params.optString("placeholder");
        text = getRequest().params.optString("text");
    }

    private void showDialog() {
        // The fields are passed in the order title, text, placeholder, message, confirm, cancel,
        // which is not the order readParams reads them.
        PromptDialog dialog = new PromptDialog(getHybridView().getContext(), title, text, placeholder, message, confirm, cancel);
        dialog.setListener(new PromptDialog.PromptListener() {
            @Override
            public void onConfirm(String result) {
                JSONObject object = new JSONObject();
                try {
                    object.put("result", result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // If the put fails, the object is still sent, just without "result".
                reportHandle(301, null, true, object);
            }

            @Override
            public void onCancel() {
                reportHandle(302, null, true, null);
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // This listener is registered apart from the prompt listener, so 303 is sent
                // whenever the dialog is dismissed, whatever dismissed it.
                reportHandle(303, null, true, null);
            }
        });

        try {
            dialog.show();
            reportSuccess(null, false, null);
        } catch (WindowManager.BadTokenException e) {
            reportError(null);
        }
    }
}

/*
 * Builds AlertDialog.Builder instances for two-button prompts whose message is parsed as HTML.
 * Every method returns the builder without showing it, so the caller must still create or show the
 * dialog.
 */
package com.renlaria.jupiter.toolbox.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.text.Html;

public class DialogUtils {
    public static AlertDialog.Builder newBuilder(@NonNull Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        return builder;
    }

    public static AlertDialog.Builder createConfirmDialog(@NonNull Context context,
                                                          @NonNull String confirmMsg,
                                                          @NonNull DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = newBuilder(context);
        // Html.fromHtml turns markup in confirmMsg into styled text, so "<b>Delete?</b>" is shown
        // in bold rather than with its tags.
        builder.setMessage(Html.fromHtml(confirmMsg));
        builder.setPositiveButton("确认", listener);
        // With a null listener, clicking the negative button only closes the dialog and runs no
        // code.
        builder.setNegativeButton("取消", null);
        return builder;
    }

    public static AlertDialog.Builder createCustomDialog(@NonNull Context context,
                                                         @NonNull String confirmMsg,
                                                         @NonNull DialogInterface.OnClickListener listener,
                                                         @NonNull String confirmBtn,
                                                         @NonNull String cancelBtn) {
        AlertDialog.Builder builder = newBuilder(context);
        builder.setMessage(Html.fromHtml(confirmMsg));
        // Same layout as createConfirmDialog, but both button labels come from the caller instead
        // of the fixed pair.
        builder.setPositiveButton(confirmBtn, listener);
        builder.setNegativeButton(cancelBtn, null);
        return builder;
    }

}

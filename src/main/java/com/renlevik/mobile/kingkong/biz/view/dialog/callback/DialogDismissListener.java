/*
 * Callback with no arguments, called when a dialog fragment is destroyed.
 */
package com.renlevik.mobile.kingkong.biz.view.dialog.callback;

public interface DialogDismissListener {

    void onDismiss();
}

/*
 * Callback that receives the item wrap produced by a dialog's action.
 */
package com.renlevik.mobile.kingkong.biz.view.dialog.callback;

import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.itemwrap.BaseItemWrap;

public interface DialogActionListener {

    void onAction(BaseItemWrap itemWrap);
}

/*
 * Callbacks reporting that an add or a delete action succeeded.
 */
package com.renlevik.mobile.kingkong.biz.view.widget.listener;

public interface IOnAddDelListener {

    void onAddSuccess();

    void onDelSuccess();
}

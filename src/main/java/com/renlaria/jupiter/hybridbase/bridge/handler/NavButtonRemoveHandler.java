/*
 * Puts the prepared button into the toolbar's right slot with setRightButton or setRightIcon. When
 * enabled is true, a click reports 301 to the page; otherwise the native clickListener from
 * NavButtonHandler is used and may be null. The bitmap is released after a base64 button is set,
 * and unknown types change nothing.
 */
package com.renlaria.jupiter.hybridbase.bridge.handler;

import android.view.View;

public class NavButtonRemoveHandler extends NavButtonHandler {
    @Override
    public void applyButton() {
        switch (type) {
            case "native":
                getHybridView().getToolBar().setRightButton(text, icon, disabled, enabled ? new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        reportHandle(301, null, false, null);
                    }
                } : clickListener);
                break;
            case "base64":
                getHybridView().getToolBar().setRightIcon(bitmap, enabled ? new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        reportHandle(301, null, false, null);
                    }
                } : clickListener);
                bitmap = null;
                break;
        }
    }
}

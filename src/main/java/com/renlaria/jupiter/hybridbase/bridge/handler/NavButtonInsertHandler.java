/*
 * Puts the prepared button into the toolbar's third slot with setThirdButton or setThirdIcon. When
 * enabled is true, a click reports 301 to the page; otherwise the native clickListener from
 * NavButtonHandler is used and may be null. The base64 bitmap is released after it is handed to
 * the toolbar, and unknown types are ignored.
 */
package com.renlaria.jupiter.hybridbase.bridge.handler;

import android.view.View;

public class NavButtonInsertHandler extends NavButtonHandler {
    @Override
    public void applyButton() {
        switch (type) {
            case "native":
                getHybridView().getToolBar().setThirdButton(text, icon, disabled, enabled ? new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        reportHandle(301, null, false, null);
                    }
                } : clickListener);
                break;
            case "base64":
                getHybridView().getToolBar().setThirdIcon(bitmap, enabled ? new View.OnClickListener() {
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

/*
 * Puts the prepared button into the toolbar's left slot. A "native" type uses the text, icon and
 * disabled state; "base64" uses the decoded bitmap. When the request has a real callback id, a
 * click reports 301 to the page. Otherwise the native clickListener prepared by NavButtonHandler
 * is used, which may be null.
 */
package com.renlaria.jupiter.hybridbase.bridge.handler;

import android.view.View;

public class NavButtonAddHandler extends NavButtonHandler {
    @Override
    public void applyButton() {
        switch (type) {
            case "native":
                getHybridView().getToolBar().setLeftButton(this.text, this.icon, this.disabled, enabled ? new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        reportHandle(301, null, false, null);
                    }
                } : clickListener);
                break;
            case "base64":
                getHybridView().getToolBar().setLeftIcon(this.bitmap, enabled ? new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        reportHandle(301, null, false, null);
                    }
                } : clickListener);
                // The reference is dropped once the toolbar has the bitmap, so the handler no
                // longer holds it.
                this.bitmap = null;
                break;
        }
    }
}

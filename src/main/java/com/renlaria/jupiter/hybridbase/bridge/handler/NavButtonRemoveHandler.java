package com.renlaria.jupiter.hybridbase.bridge.handler;

import android.view.View;

public class NavButtonRemoveHandler extends NavButtonHandler {
    @Override
    public void applyButton() {
        switch (type) {
            case "native":
                getHost2().getToolBar().setRightButton(text, icon, disabled, enabled ? new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        reportHandle(301, null, false, null);
                    }
                } : clickListener);
                break;
            case "base64":
                getHost2().getToolBar().setRightIcon(bitmap, enabled ? new View.OnClickListener() {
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

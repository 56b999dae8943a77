/*
 * Extends the JsBridgeHost contract with what a hybrid web page host must also provide: title bar
 * and toolbar access, menu configuration, activity launching, closing and reset.
 */
package com.renlaria.jupiter.hybridbase.bridge;

import android.content.Intent;

import com.renlaria.jupiter.hybridbase.ui.TitleBar;
import com.renlaria.jupiter.hybridbase.ui.TitleBarStyle;
import com.renlaria.jupiter.hybridbase.widget.titlebar.BaseTitleBar;
import com.renlaria.jupiter.jsbridge.handler.JsBridgeHost;

public interface HybridView extends JsBridgeHost {

    TitleBarStyle getTitleBar();

    TitleBar getToolBar();

    void startActivity(final Intent intent);

    void startActivityForResult(final Intent intent, final int requestCode);

    void reset();

    void setMenuConfig(BaseTitleBar menuConfig);

    void finish();

}

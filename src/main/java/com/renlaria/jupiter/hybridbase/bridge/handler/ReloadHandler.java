/*
 * Reloads the host when it is a JupiterWebBaseFragment. No report is sent to the page in either
 * case.
 */
package com.renlaria.jupiter.hybridbase.bridge.handler;

import com.renlaria.jupiter.hybridbase.ui.JupiterWebBaseFragment;

public class ReloadHandler extends JsHandlerBase {

    @Override
    public void execute() {
        if (getHybridView() instanceof JupiterWebBaseFragment) {
            ((JupiterWebBaseFragment) getHybridView()).reload();
        }
    }
}

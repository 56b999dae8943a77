/*
 * Calls reset on a JupiterWebBaseFragment host and reports success. Any other host gets no call
 * and no report.
 */
package com.renlaria.jupiter.hybridbase.bridge.handler;

import com.renlaria.jupiter.hybridbase.ui.JupiterWebBaseFragment;

public class ResetHandler extends JsHandlerBase {

    @Override
    public void execute() {
        if (getHybridView() instanceof JupiterWebBaseFragment) {
            ((JupiterWebBaseFragment) getHybridView()).reset();
            reportSuccess(null, true, null);
        }
    }
}

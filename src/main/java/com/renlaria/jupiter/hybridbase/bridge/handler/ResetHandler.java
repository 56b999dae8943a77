package com.renlaria.jupiter.hybridbase.bridge.handler;

import com.renlaria.jupiter.hybridbase.ui.JupiterWebBaseFragment;

public class ResetHandler extends JsHandlerBase {

    @Override
    public void execute() {
        if (getHost2() instanceof JupiterWebBaseFragment) {
            ((JupiterWebBaseFragment) getHost2()).reset();
            reportSuccess(null, true, null);
        }
    }
}

/*
 * Shows or hides the HybridView's toolbar according to the request's "flag" parameter.
 */
package com.renlaria.jupiter.hybridbase.bridge.handler;

public class NavBarVisibilityHandler extends JsHandlerBase {

    private String flag;

    @Override
    public void execute() {
        readFlag();
        // Only the exact strings "show" and "hide" are accepted. A missing flag reads as an empty
        // string and, like any other value, ends in an error report.
        if (flag.equals("show")) {
            getHybridView().getToolBar().setVisible(true);
            reportSuccess(null, true, null);
        } else if (flag.equals("hide")) {
            getHybridView().getToolBar().setVisible(false);
            reportSuccess(null, true, null);
        } else {
            reportError("unimplemented parameters");
        }
    }

    private void readFlag() {
        this.flag = getRequest().params.optString("flag");
    }
}

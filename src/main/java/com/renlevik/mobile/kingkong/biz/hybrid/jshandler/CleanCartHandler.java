/*
 * Removes the wraps named in the request args from the cart cache, overwrites the saved submit
 * data with empty values and reports success; a request missing params or args is only tracked as
 * an event.
 */
package com.renlevik.mobile.kingkong.biz.hybrid.jshandler;

import com.renlaria.jupiter.hybridbase.bridge.handler.JsHandlerBase;
import com.renlaria.jupiter.statistics.ElementEventType;
import com.renlaria.jupiter.statistics.GAHelper;
import com.renlevik.mobile.kingkong.biz.businesslogic.cart.CartCache;

public class CleanCartHandler extends JsHandlerBase {
    @Override
    public void execute() {
        if ((getRequest() == null) || (getRequest().params == null) || (getRequest().args == null)) {
            // No callback is sent on this path, so the page gets no reply.
            GAHelper.trackEvent("CleanCartargsnull", ElementEventType.VIEW);
            return;
        }

        CartCache.getInstance().removeWraps(getRequest().args);
        CartCache.getInstance().saveSubmitData("", "");
        reportSuccess(null, true, null);
    }
}

/*
 * Holds the layout id that WXPayCallbackActivity sets as its content view.
 */
package com.renlaria.jupiter.pay;

public final class ResourceIds {

    public static final class Layout {

        public static final int activity_wxpay_call_back = 2131361851;

    }
}

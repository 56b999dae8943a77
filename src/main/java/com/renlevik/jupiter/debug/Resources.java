/*
 * Re-exports ids from the package's generated R class under fixed names, so DebugActivity finds
 * its views and layout through these constants. Each constant equals the R entry of the same name.
 */
package com.renlevik.jupiter.debug;

public final class Resources {
    /**
     * View ids looked up in DebugActivity.initViews.
     */
    public static final class IdRes {
        public static final int btn_cancel_register=R.id.btn_cancel_register;
        public static final int btn_register=R.id.btn_register;
        public static final int exception=R.id.exception;
        public static final int info_text=R.id.info_text;
        public static final int last_crash_btn=R.id.last_crash_btn;
        public static final int mock_server_text=R.id.mock_server_text;
        public static final int rb_beta=R.id.rb_beta;
        public static final int rb_release=R.id.rb_release;
        public static final int scheme_button=R.id.scheme_button;
        public static final int scheme_text=R.id.scheme_text;
    }

    /**
     * Layout ids; activity_jupiter_debug is the one DebugActivity sets as its content.
     */
    public static final class LayoutRes {
        public static final int activity_jupiter_debug=R.layout.activity_jupiter_debug;
        public static final int layout_crash_detail=R.layout.layout_crash_detail;
    }
}

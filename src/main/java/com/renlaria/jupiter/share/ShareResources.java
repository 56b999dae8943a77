/*
 * Resource identifiers for the share screen, used by ShareActivity for its layout, clickable views
 * and transition animations. The layout and view ids are literal ints that must match the app's
 * generated resources. The two animations are instead read from the app's R class at build time.
 */
package com.renlaria.jupiter.share;

public final class ShareResources {

    public static final class Layout2 {
        public static final int activity_share = 2131361844;
        public static final int activity_wxshare_call_back = 2131361852;
    }

    public static final class Id {
        public static final int empty = 2131230879;
        public static final int close_btn = 2131230821;
        public static final int text_title = 2131231323;
        public static final int wx_contact_layout = 2131231416;
        public static final int wx_contact_img = 2131231415;
        public static final int wx_moments_layout = 2131231418;
        public static final int wx_moments_img = 2131231417;
    }

    // Debian's aapt puts attr at type 0x01, so these anims (0x7f01...) can't be pinned.
    public static final class Anim {
        public static final int share_bottom_in = com.renlevik.mobile.kingkong.R.anim.share_bottom_in;
        public static final int share_bottom_out = com.renlevik.mobile.kingkong.R.anim.share_bottom_out;
    }
}

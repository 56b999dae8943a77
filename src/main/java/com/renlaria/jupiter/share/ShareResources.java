package com.renlaria.jupiter.share;

/**
 * Resource ids used with setContentView, findViewById and View.getId(), taken from the app's
 * packaged resources (their fixed numbers clashed with other pinned ids).
 */
public final class ShareResources {

    public static final class Layout2 {
        public static final int activity_share = com.renlevik.mobile.kingkong.R.layout.activity_share;
        public static final int activity_wxshare_call_back = com.renlevik.mobile.kingkong.R.layout.activity_wxshare_call_back;
    }

    public static final class Id {
        public static final int empty = com.renlevik.mobile.kingkong.R.id.empty;
        public static final int close_btn = com.renlevik.mobile.kingkong.R.id.close_btn;
        public static final int text_title = com.renlevik.mobile.kingkong.R.id.text_title;
        public static final int wx_contact_layout = com.renlevik.mobile.kingkong.R.id.wx_contact_layout;
        public static final int wx_contact_img = com.renlevik.mobile.kingkong.R.id.wx_contact_img;
        public static final int wx_moments_layout = com.renlevik.mobile.kingkong.R.id.wx_moments_layout;
        public static final int wx_moments_img = com.renlevik.mobile.kingkong.R.id.wx_moments_img;
    }

    public static final class Anim {
        public static final int share_bottom_in = com.renlevik.mobile.kingkong.R.anim.share_bottom_in;
        public static final int share_bottom_out = com.renlevik.mobile.kingkong.R.anim.share_bottom_out;
    }
}

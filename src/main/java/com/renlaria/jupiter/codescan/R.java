package com.renlaria.jupiter.codescan;

public final class R {

    public static final class string {

        public static final int app_name = 0x7f0d0026;
    }


    public static final class styleable {
        public static final int[] XBLFinderView = {0x7f030065, 0x7f030080, 0x7f030090, 0x7f030091,
                0x7f030092, 0x7f030093, 0x7f0300c9, 0x7f0300dc, 0x7f030118, 0x7f030119, 0x7f030163};

        public static final int XBLFinderView_corner_color = 0;

        public static final int XBLFinderView_frame_color = 1;

        public static final int XBLFinderView_label_text = 2;

        public static final int XBLFinderView_label_text_color = 3;

        public static final int XBLFinderView_label_text_size = 4;

        public static final int XBLFinderView_laser_color = 5;

        public static final int XBLFinderView_line_drawable = 6;

        public static final int XBLFinderView_mask_color = 7;

        public static final int XBLFinderView_result_color = 8;

        public static final int XBLFinderView_result_point_color = 9;

        public static final int XBLFinderView_type = 10;
    }

    public static final class raw {
        public static final int beep = 0x7f0c0000;
    }


    public static final class attr {
        public static final int corner_color = 0x7f030065;

        public static final int frame_color = 0x7f030080;

        public static final int label_text = 0x7f030090;

        public static final int label_text_color = 0x7f030091;

        public static final int label_text_size = 0x7f030092;

        public static final int laser_color = 0x7f030093;

        public static final int line_drawable = 0x7f0300c9;

        public static final int mask_color = 0x7f0300dc;

        public static final int result_color = 0x7f030118;

        public static final int result_point_color = 0x7f030119;

        public static final int type = 0x7f030163;
    }


    public static final class layout {
        public static final int activity_scan = 0x7f0a002b;

        public static final int button_titlebar_back = 0x7f0a004c;

    }

    public static final class color {
        public static final int colorAccent = 0x7f050037;

        public static final int colorPrimary = 0x7f050038;

        // 一般用于statusbar
        public static final int colorPrimaryDark = 0x7f050039;

        public static final int corner_color = 0x7f05003d;

        //扫描的激光线
        public static final int laser_color = 0x7f05005e;

        public static final int result_point_color = 0x7f050097;

        public static final int result_view = 0x7f050098;

        //默认的扫描区取景框
        public static final int viewfinder_frame = 0x7f0500ca;

        //扫描框之外的遮罩
        public static final int viewfinder_mask = 0x7f0500cb;

        public static final int white = 0x7f0500cd;

    }

    public static final class dimen {
        //水平四边内部留出边界的值
        public static final int activity_horizontal_margin = 0x7f06004a;

        public static final int activity_vertical_margin = 0x7f06004b;
    }


    public static final class id {
        public static final int _qr_code_layout = 0x7f080000;

        public static final int auto_focus = 0x7f08002a;

        public static final int camera_start = 0x7f080050;

        public static final int camera_stop = 0x7f080051;

        public static final int decode = 0x7f08008a;

        public static final int decode_failed = 0x7f08008b;

        public static final int decode_quit = 0x7f08008c;

        public static final int encode_failed = 0x7f0800a2;

        public static final int encode_succeeded = 0x7f0800a3;

        public static final int finder_view = 0x7f0800b0;

        public static final int jupiter_view_titlebar = 0x7f080112;

        public static final int restart_preview = 0x7f0801a2;

        public static final int scan_quit = 0x7f0801b7;

        public static final int scanner_view = 0x7f0801b8;

        public static final int search_book_contents_failed = 0x7f0801c6;

        public static final int search_book_contents_succeeded = 0x7f0801c7;

    }


    public static final class mipmap {
        public static final int ic_scan_1 = 0x7f0b007e;

        public static final int ic_scan_2 = 0x7f0b007f;

        public static final int ic_scan_3 = 0x7f0b0080;

        public static final int ic_scan_4 = 0x7f0b0081;

        public static final int ic_scan_line = 0x7f0b0082;

    }
}

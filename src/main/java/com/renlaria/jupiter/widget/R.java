package com.renlaria.jupiter.widget;

public final class R {

    public static final class attr {
        public static final int lineSpacing = 2130903240;
        public static final int maxHeight = 2130903262;
        public static final int maxLine = 2130903263;
        public static final int sub_title = 2130903344;
        public static final int title = 2130903380;
    }

    public static final class color {
        public static final int background_gray = 2131034147;
        public static final int brown = 2131034159;
        public static final int click_gray = 2131034165;
        public static final int click_orange = 2131034166;
        public static final int dark_gray = 2131034177;
        public static final int deep_gray = 2131034181;
        public static final int deep_orange_red = 2131034182;
        public static final int font_gray = 2131034194;
        public static final int light_gray = 2131034207;
        public static final int light_grey = 2131034208;
        public static final int light_orange = 2131034209;
        public static final int light_red = 2131034210;
        public static final int line_blue = 2131034212;
        public static final int line_gray = 2131034213;
        public static final int main_bg = 2131034216;
        public static final int middle_gray = 2131034237;
        public static final int more_gray = 2131034238;
        public static final int orange_red = 2131034246;
        public static final int text_color_black = 2131034294;
        public static final int text_color_blue = 2131034295;
        public static final int text_color_disable = 2131034296;
        public static final int text_color_gray = 2131034297;
        public static final int text_color_green = 2131034298;
        public static final int text_color_link = 2131034299;
        public static final int text_color_orange = 2131034300;
        public static final int text_color_warning = 2131034301;
        public static final int text_color_white = 2131034302;
        public static final int text_gray = 2131034303;
        public static final int thin_gray = 2131034304;
        public static final int translucent_background = 2131034308;
        public static final int transparent = 2131034309;
        public static final int web_title = 2131034316;
        public static final int white = 2131034317;

    }

    public static final class dimen {
        public static final int text_size_12 = 2131099794;
        public static final int text_size_13 = 2131099795;
        public static final int text_size_14 = 2131099796;
        public static final int text_size_15 = 2131099797;
        public static final int text_size_16 = 2131099798;
        public static final int text_size_17 = 2131099799;
        public static final int text_size_18 = 2131099800;
        public static final int text_size_19 = 2131099801;
        public static final int text_size_20 = 2131099802;
        public static final int text_size_22 = 2131099803;
        public static final int text_size_24 = 2131099804;
        public static final int text_size_6 = 2131099805;
        public static final int text_size_8 = 2131099806;
    }

    public static final class id {
        public static final int root_view = 2131231153;

        public static final int titlebar_center_container = 2131231361;
        public static final int titlebar_left_container = 2131231362;
        public static final int titlebar_left_img = 2131231363;
        public static final int titlebar_right_container = 2131231364;
        public static final int titlebar_right_img = 2131231365;
        public static final int titlebar_subtitle = 2131231366;
        public static final int titlebar_title = 2131231367;
    }

    public static final class layout {
        public static final int layout_titlebar = 2131361941;
        public static final int widget_portable_scrollview = 2131362006;

    }

    public static final class mipmap {
        public static final int ic_back = 2131427402;

    }

    public static final class string {
        public static final int app_name = 2131558438;
    }

    public static final class styleable {
        public static final int FlowLayout_lineSpacing = 0;
        public static final int FlowLayout_maxLine = 1;
        public static final int JupiterTitleBar_sub_title = 0;
        public static final int JupiterTitleBar_title = 1;
        public static final int MaxHeightRelativeLayout_maxHeight = 0;
        public static final int[] FlowLayout = {R.attr.lineSpacing, R.attr.maxLine};
        public static final int[] JupiterTitleBar = {R.attr.sub_title, R.attr.title};
        public static final int[] MaxHeightRelativeLayout = {R.attr.maxHeight};
    }

}

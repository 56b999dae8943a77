/*
 * Holds integer resource identifiers as public static final constants, grouped by resource kind
 * into nested classes for styles, layouts, view IDs, drawables, dimensions, colors, animations and
 * styleable attributes. A caller picks a constant by group and name, such as R2.Id.webview, and
 * passes the int to whatever resolves resources. No logic runs here except one static initializer
 * in Styleable. Most fields are compile-time constants that get inlined into callers. The
 * Styleable group pairs attribute arrays with index constants, and those constants must stay in
 * step with the order of the arrays.
 */
package com.renlaria.jupiter.hybridbase;

/**
 * Serves only as a namespace. Every member is static, so an instance carries no state, and the
 * final modifier blocks subclassing.
 */
public final class R2 {
    /**
     * Two style identifiers. Both are higher than any value declared in the other groups, so the
     * value ranges of the groups do not overlap.
     */
    public static final class Style {
        /**
         * Each field in these groups has a literal initializer, which makes it a compile-time
         * constant. The compiler copies the number into every class that reads it, so changing a
         * value here does not reach callers until they are recompiled.
         */
        public static final int TitleBarTitleView = 2131624222;
        public static final int ZeusTitleBar = 2131624297;

        /**
         * An empty public constructor. An instance has no use because every field is static.
         */
        public Style() {
        }
    }

    /**
     * Layout identifiers, kept between 2131361850 and 2131362004. Declaration order is not value
     * order: the values climb to web_title_bar and then drop back to bad_network_view. Code that
     * relies on the position of an entry in this list is wrong.
     */
    public static final class Layout2 {
        public static final int activity_web_jupiter = 2131361850;
        public static final int fragment_jupiter_web = 2131361886;
        public static final int saori_alert_dialog = 2131361966;
        public static final int saori_confirm_dialog = 2131361967;
        public static final int saori_prompt_dialog = 2131361968;
        public static final int saori_web_action_sheet_dialog = 2131361969;
        public static final int saori_web_action_sheet_item = 2131361970;
        public static final int titans_error_item = 2131361976;
        public static final int titans_loading_item = 2131361977;
        /**
         * The name web_title_bar also appears in Id with a different value (2131362004 here,
         * 2131231408 there). The enclosing class therefore decides which identifier is meant, and
         * the layout value cannot stand in for the view ID.
         */
        public static final int web_title_bar = 2131362004;
        public static final int bad_network_view = 2131361856;
        public static final int load_more_footer = 2131361943;
        public static final int pull_to_refresh_header = 2131361960;
        public static final int pull_to_refresh_header_horizontal = 2131361961;
        public static final int pull_to_refresh_header_vertical = 2131361962;
        public static final int refresh_header = 2131361963;
        public static final int saori_action_sheet_dialog = 2131361964;
        public static final int saori_action_sheet_item = 2131361965;
        public static final int titans_pull_to_refresh_header = 2131361978;
        public static final int titans_title_bar_tab_layout = 2131361979;
        public static final int view_debug_view = 2131361988;
        public static final int view_vendor_operation = 2131362002;

        /**
         * An empty constructor, with no fields to set.
         */
        public Layout2() {
        }
    }

    /**
     * View identifiers, the largest group, spanning 2131230721 to 2131231409. A name here can
     * match a name in another group with a different number. For example, clear_icon is 2131230817
     * here but 2131165326 in Drawable2.
     */
    public static final class Id {
        public static final int button_close = 2131230792;
        public static final int button_copy = 2131230793;
        public static final int button_ll = 2131230794;
        public static final int button_lr = 2131230795;
        public static final int button_refresh = 2131230796;
        public static final int button_rl = 2131230797;
        public static final int button_rr = 2131230798;
        public static final int cancel_btn = 2131230803;
        public static final int clear_icon = 2131230817;
        public static final int confirm_btn = 2131230835;
        public static final int debug_text = 2131230857;
        public static final int divide_line = 2131230872;
        public static final int input = 2131230986;
        public static final int iv_arrow = 2131230989;
        public static final int iv_success = 2131230992;
        public static final int lay_web_parent = 2131231000;
        public static final int layout_web_state = 2131231038;
        public static final int list = 2131231044;
        public static final int message = 2131231061;
        public static final int name = 2131231068;
        public static final int ok_btn = 2131231086;
        public static final int pb_progress = 2131231104;
        public static final int progressbar = 2131231117;
        public static final int root_view = 2131231153;
        public static final int stub_debug_view = 2131231213;
        public static final int swipe_container = 2131231220;
        public static final int swipe_load_more_footer = 2131231221;
        public static final int swipe_refresh_header = 2131231222;
        public static final int swipe_target = 2131231223;
        public static final int text_container = 2131231261;
        public static final int tip = 2131231346;
        public static final int title = 2131231348;
        public static final int title_bar_left_view_container = 2131231353;
        public static final int title_bar_right_view_container = 2131231354;
        /**
         * tv_load_more and tv_refresh sit apart from tv_text, which is declared later with a value
         * between them (2131231391). Adding a new field anywhere in the list leaves existing
         * values unchanged.
         */
        public static final int tv_load_more = 2131231384;
        public static final int tv_refresh = 2131231388;
        public static final int url = 2131231396;
        public static final int tv_text = 2131231391;
        public static final int pull_to_refresh_image = 2131231122;
        public static final int pull_to_refresh_progress = 2131231123;
        public static final int pull_to_refresh_sub_text = 2131231124;
        public static final int pull_to_refresh_text = 2131231125;
        public static final int webview = 2131231409;
        public static final int title1 = 2131231349;
        public static final int title2 = 2131231350;
        public static final int title3 = 2131231351;
        public static final int tab1 = 2131231224;
        public static final int tab2 = 2131231225;
        public static final int tab3 = 2131231226;
        public static final int op_layout = 2131231089;
        public static final int lay_title_bar = 2131230999;
        public static final int web_title_bar = 2131231408;
        /**
         * From here to the end of the class, entries are declared in ascending value order. The
         * list as a whole is not sorted, because these values fall below many of the earlier ones.
         */
        public static final int above = 2131230721;
        public static final int anim_icon = 2131230759;
        public static final int blew = 2131230773;
        public static final int button_select_channel = 2131230799;
        public static final int circle = 2131230814;
        public static final int classic = 2131230816;
        public static final int error = 2131230888;
        public static final int fl_inner = 2131230898;
        public static final int gridview = 2131230914;
        public static final int radio_btn = 2131231129;
        public static final int rect = 2131231133;
        public static final int scale = 2131231158;
        public static final int scrollview = 2131231169;

        /**
         * An empty constructor; Id holds only static constants.
         */
        public Id() {
        }
    }

    /**
     * Drawable identifiers, all between 2131165269 and 2131165431. Blank lines split them into
     * sub-groups for reading only and have no effect on the values.
     */
    public static final class Drawable2 {

        /**
         * The three indicator entries are consecutive numbers: 2131165362, 2131165363, 2131165364.
         */
        public static final int indicator_arrow = 2131165362;
        public static final int indicator_bg_bottom = 2131165363;
        public static final int indicator_bg_top = 2131165364;

        public static final int icon_backward = 2131165352;
        public static final int icon_backward_normal = 2131165353;
        public static final int icon_backward_pressed = 2131165354;
        public static final int icon_forward = 2131165355;
        public static final int icon_forward_normal = 2131165356;
        public static final int icon_forward_pressed = 2131165357;
        public static final int icon_refresh = 2131165358;
        public static final int icon_refresh_normal = 2131165359;
        public static final int icon_refresh_pressed = 2131165360;

        /**
         * The block after this line mixes value order. For example, bad_network (2131165270) comes
         * after listview_margin_divider (2131165370), so nothing here depends on position.
         */
        public static final int clear_icon = 2131165326;
        public static final int default_ptr_flip = 2131165331;
        public static final int default_ptr_rotate = 2131165332;
        public static final int pull_arrow = 2131165392;
        public static final int radio_btn_off = 2131165393;
        public static final int radio_btn_on = 2131165394;
        public static final int refresh_success_def = 2131165396;
        public static final int saori_cancel_btn = 2131165398;
        public static final int saori_input_bg = 2131165399;
        public static final int saori_ok_btn = 2131165400;
        public static final int saori_radio_btn_bg = 2131165401;
        public static final int titans_icon_loading_small = 2131165416;
        public static final int titans_loading_small_bkg = 2131165417;
        public static final int titans_loading_small_main = 2131165418;
        public static final int zeus_tab_left_normal = 2131165426;
        public static final int zeus_tab_left_press = 2131165427;
        public static final int zeus_tab_mid_normal = 2131165428;
        public static final int zeus_tab_mid_press = 2131165429;
        public static final int zeus_tab_right_normal = 2131165430;
        public static final int zeus_tab_right_press = 2131165431;
        public static final int listview_margin_divider = 2131165370;
        public static final int bad_network = 2131165270;
        public static final int appbar_detailpage_bg = 2131165269;
        public static final int logo_bad_network = 2131165372;
        public static final int logo_empty_content = 2131165373;
        public static final int logo_no_result = 2131165374;
        public static final int ic_left_title_bar_close_u = 2131165345;
        public static final int ic_web_close = 2131165348;
        public static final int ic_left_title_bar_close = 2131165344;
        public static final int ic_favourite_on = 2131165343;
        public static final int ic_favourite_off = 2131165342;
        public static final int icon_web_share = 2131165361;
        public static final int ic_web_back_text = 2131165347;
        public static final int ic_web_back = 2131165346;
        public static final int ic_web_search = 2131165349;
        public static final int webview_progress_bg = 2131165425;

        /**
         * An empty constructor for the drawable group.
         */
        public Drawable2() {
        }
    }

    /**
     * Dimension identifiers, between 2131099724 and 2131099810. Each value is an identifier to
     * look up, not a measurement.
     */
    public static final class Dimen {
        public static final int bar_height_def = 2131099724;
        public static final int bar_height_large = 2131099725;
        public static final int button_height_default = 2131099726;
        public static final int button_height_large = 2131099727;
        public static final int button_height_small = 2131099728;
        public static final int button_padding = 2131099729;
        public static final int button_radius = 2131099730;
        public static final int corner_radius = 2131099731;
        public static final int divier_0_25 = 2131099734;
        public static final int divier_0_5 = 2131099735;
        public static final int font_size_default = 2131099736;
        public static final int font_size_large = 2131099737;
        public static final int font_size_middle = 2131099738;
        public static final int font_size_small = 2131099739;
        public static final int font_size_xlarge = 2131099740;
        public static final int font_size_xsmall = 2131099741;
        public static final int font_size_xxlarge = 2131099742;
        public static final int font_size_xxsmall = 2131099743;
        public static final int header_footer_left_right_padding = 2131099744;
        public static final int header_footer_top_bottom_padding = 2131099745;
        public static final int indicator_corner_radius = 2131099754;
        public static final int indicator_internal_padding = 2131099755;
        public static final int indicator_right_padding = 2131099756;
        public static final int item_icon_size = 2131099758;
        public static final int item_margin_default = 2131099759;
        public static final int item_margin_large = 2131099760;
        public static final int item_margin_middle = 2131099761;
        public static final int item_margin_small = 2131099762;
        public static final int item_margin_xlarge = 2131099763;
        public static final int load_more_footer_height_def = 2131099767;
        public static final int radio_button_conner_radius = 2131099785;
        public static final int radio_button_stroke_border = 2131099786;
        public static final int refresh_header_height_def = 2131099787;
        public static final int scrollbar_thumb_size = 2131099788;
        public static final int step_pager_tab_height = 2131099790;
        public static final int step_pager_tab_spacing = 2131099791;
        public static final int step_pager_tab_width = 2131099792;

        /**
         * The number in each text_size name is part of the name only. The field holds an
         * identifier like every other: text_size_12 is 2131099794, not twelve.
         */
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
        /**
         * text_size_6 and text_size_8 come after text_size_24 and have higher values (2131099805,
         * 2131099806). So the values rise in the order the names would sort as text, where "24"
         * comes before "6", not in numeric order of the suffix.
         */
        public static final int text_size_6 = 2131099805;
        public static final int text_size_8 = 2131099806;

        /**
         * titlebar_height (2131099808) and web_refresh_header_height (2131099810) skip 2131099809.
         * Values in this group are not guaranteed to be contiguous.
         */
        public static final int titlebar_height = 2131099808;
        public static final int web_refresh_header_height = 2131099810;
        /**
         * An empty constructor; Dimen holds only static constants.
         */
        public Dimen() {
        }
    }

    /**
     * Color identifiers, between 2131034139 and 2131034319. Like the other groups, each value
     * names a resource rather than holding a color value.
     */
    public static final class Color2 {
         public static final int alizarin = 2131034142;
        public static final int article_tag_stroke = 2131034143;
        public static final int black = 2131034150;
        public static final int blue = 2131034152;
        public static final int channel_tag_bg = 2131034164;
        public static final int colorPrimary = 2131034168;
        public static final int colorPrimary_disabled = 2131034170;
        public static final int comment_submit_btn = 2131034171;
        public static final int common_bg = 2131034172;
        /**
         * white (2131034317) is declared among the low values but is near the top of the range.
         * The blank-line groups below are not in value order relative to it.
         */
        public static final int white = 2131034317;

        public static final int dark_transparent_bg = 2131034178;
        public static final int deep_blue = 2131034179;
        public static final int deep_emerald = 2131034180;
        public static final int deep_gray = 2131034181;
        public static final int deep_turquoise = 2131034183;
        public static final int error_page_desc = 2131034191;

        public static final int half_transparent_bg = 2131034198;

        public static final int indicator_default = 2131034201;
        public static final int interview_avatar_bg_color = 2131034202;
        public static final int interview_time_color = 2131034203;
        public static final int jump_time_bg_color = 2131034204;
        public static final int jump_time_color = 2131034205;
        public static final int light_gray = 2131034207;
        public static final int lineDivider = 2131034211;
        public static final int log_btn_stroke = 2131034214;
        public static final int main_list_header_msg_bg = 2131034218;
        public static final int main_list_header_msg_txt = 2131034219;
        public static final int main_share_tip = 2131034220;
        public static final int main_share_tip_bg = 2131034221;
        public static final int main_share_txt = 2131034222;

        public static final int middle_gray = 2131034237;
        public static final int new_home_default_bg = 2131034239;
        public static final int new_home_red = 2131034240;
        public static final int new_year_red = 2131034241;

        public static final int pic_picnum_bg_color = 2131034248;
        public static final int press_bg = 2131034249;
        public static final int press_gray = 2131034250;

        public static final int qrshare_end_red = 2131034259;
        public static final int qrshare_start_red = 2131034260;
        public static final int question_common_bg_color = 2131034261;
        public static final int reload_btn_stroke = 2131034262;

        public static final int selection_tag_bg_color = 2131034272;
        public static final int selection_tag_color = 2131034273;
        public static final int selectorLine = 2131034274;
        public static final int selectorNormal = 2131034275;
        public static final int selectorPress = 2131034276;
        public static final int share_bg = 2131034277;

        public static final int special_article_red = 2131034280;
        public static final int splash_divide_line = 2131034281;
        public static final int splash_end_color = 2131034282;
        public static final int splash_start_color = 2131034283;
        public static final int splash_version_color = 2131034284;

        public static final int submit_btn_unenabled = 2131034285;

        public static final int title_line = 2131034305;
        public static final int titlebar_action_hint_text_color = 2131034306;

        public static final int transparent = 2131034309;
        public static final int transparent_white = 2131034310;

        public static final int video_hot_tag = 2131034311;
        public static final int video_info_bg = 2131034312;
        public static final int video_pic_bg = 2131034313;

        public static final int widget_gray_border = 2131034318;
        public static final int yellow = 2131034319;
        /**
         * actionSheetBlue and actionSheetGray are declared last but hold the lowest values in the
         * class (2131034139 and 2131034140). This confirms that declaration order carries no
         * meaning.
         */
        public static final int actionSheetBlue = 2131034139;
        public static final int actionSheetGray = 2131034140;
        /**
         * An empty constructor for the color group.
         */
        public Color2() {
        }
    }

    /**
     * Animation identifiers, 2130771986 to 2130771994. These are the lowest values among the named
     * groups, and below every attribute identifier in Styleable as well.
     */
    public static final class Anim {
        public static final int rotate_down = 2130771986;
        public static final int rotate_up = 2130771987;

        public static final int slide_in_from_bottom = 2130771990;
        public static final int slide_in_from_top = 2130771991;
        public static final int slide_out_to_bottom = 2130771992;
        public static final int slide_out_to_top = 2130771993;
        public static final int titans_loading_rotate_alpha = 2130771994;
        /**
         * An empty constructor for the animation group.
         */
        public Anim() {
        }
    }

    /**
     * Each int array lists the attribute identifiers of one styleable. Each constant named
     * Array_attr is that attribute's position in its array, so a result read through the array is
     * indexed by the matching constant. The values in every array ascend, and the index constants
     * follow the alphabetical order of their suffixes. Inserting an attribute therefore shifts the
     * index of every attribute after it.
     */
    public static final class Styleable {
        /**
         * This array is a blank final assigned in the static block, as are SwipeLoadLayout and the
         * other two arrays.
         */
        public static final int[] ComplexButton;
        /**
         * ComplexButton_textColor and ComplexButton_textSize are blank finals with no initializer,
         * so they are not compile-time constants. Their values are read when Styleable is
         * initialized, they are not inlined into callers, and they cannot be used as switch case
         * labels.
         */
        public static final int ComplexButton_textColor;
        public static final int ComplexButton_textSize;
        /**
         * PullToRefresh has 19 entries, so its index constants run from 0 to 18 with none skipped.
         */
        public static final int[] PullToRefresh;
        /**
         * These indices have literal initializers, unlike the ComplexButton and SwipeLoadLayout
         * indices. That makes them compile-time constants, so callers inline them and may use them
         * as switch case labels.
         */
        public static final int PullToRefresh_ptrAdapterViewBackground = 0;
        public static final int PullToRefresh_ptrAnimationStyle = 1;
        public static final int PullToRefresh_ptrDrawable = 2;
        public static final int PullToRefresh_ptrDrawableBottom = 3;
        public static final int PullToRefresh_ptrDrawableEnd = 4;
        public static final int PullToRefresh_ptrDrawableStart = 5;
        public static final int PullToRefresh_ptrDrawableTop = 6;
        public static final int PullToRefresh_ptrHeaderBackground = 7;
        public static final int PullToRefresh_ptrHeaderSubTextColor = 8;
        public static final int PullToRefresh_ptrHeaderTextAppearance = 9;
        public static final int PullToRefresh_ptrHeaderTextColor = 10;
        public static final int PullToRefresh_ptrListViewExtrasEnabled = 11;
        /**
         * For example, PullToRefresh[PullToRefresh_ptrMode] is PullToRefresh[12], the thirteenth
         * entry, which is 2130903300.
         */
        public static final int PullToRefresh_ptrMode = 12;
        public static final int PullToRefresh_ptrOverScroll = 13;
        public static final int PullToRefresh_ptrRefreshableViewBackground = 14;
        public static final int PullToRefresh_ptrRotateDrawableWhilePulling = 15;
        public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 16;
        public static final int PullToRefresh_ptrShowIndicator = 17;
        /**
         * The last index, 18, selects 2130903306, the final element of the 19-element array.
         */
        public static final int PullToRefresh_ptrSubHeaderTextAppearance = 18;
        /**
         * SwipeLoadLayout has 18 entries, so its index constants cover 0 to 17. All 18 are
         * assigned in the static block rather than at their declaration.
         */
        public static final int[] SwipeLoadLayout;
        public static final int SwipeLoadLayout_default_to_loading_more_scrolling_duration;
        public static final int SwipeLoadLayout_default_to_refreshing_scrolling_duration;
        public static final int SwipeLoadLayout_drag_ratio;
        public static final int SwipeLoadLayout_load_more_complete_delay_duration;
        public static final int SwipeLoadLayout_load_more_complete_to_default_scrolling_duration;
        public static final int SwipeLoadLayout_load_more_enabled;
        public static final int SwipeLoadLayout_load_more_final_drag_offset;
        public static final int SwipeLoadLayout_load_more_trigger_offset;
        public static final int SwipeLoadLayout_refresh_complete_delay_duration;
        public static final int SwipeLoadLayout_refresh_complete_to_default_scrolling_duration;
        public static final int SwipeLoadLayout_refresh_enabled;
        public static final int SwipeLoadLayout_refresh_final_drag_offset;
        public static final int SwipeLoadLayout_refresh_trigger_offset;
        public static final int SwipeLoadLayout_release_to_loading_more_scrolling_duration;
        public static final int SwipeLoadLayout_release_to_refreshing_scrolling_duration;
        /**
         * For example, SwipeLoadLayout_swipe_style is 15, which selects 2130903352, the first
         * entry after the run that ends at 2130903319.
         */
        public static final int SwipeLoadLayout_swipe_style;
        public static final int SwipeLoadLayout_swiping_to_load_more_to_default_scrolling_duration;
        public static final int SwipeLoadLayout_swiping_to_refresh_to_default_scrolling_duration;
        /**
         * Follows the same pairing as the other arrays despite its lowercase name: three
         * identifiers with indices 0 to 2.
         */
        public static final int[] slideswitch;
        /**
         * For example, slideswitch[slideswitch_themeColor] is slideswitch[2], which is 2130903372.
         */
        public static final int slideswitch_isOpen = 0;
        public static final int slideswitch_shape = 1;
        public static final int slideswitch_themeColor = 2;

        static {
            // Java requires each blank final in Styleable to be assigned exactly once in this
            // block; leaving one out or assigning it twice stops compilation. The block runs once,
            // in textual order, when Styleable is first initialized, and that finishes before any
            // reader outside the class sees these fields.
            ComplexButton_textColor = 0;
            ComplexButton_textSize = 1;
            // Index 0 (textColor) selects 2130903367 and index 1 (textSize) selects 2130903370.
            ComplexButton = new int[]{2130903367, 2130903370};
            // The eighteen assignments below must equal positions in the array built after them.
            // If an entry were added in the middle of that array, every later constant would point
            // one slot too early.
            SwipeLoadLayout_default_to_loading_more_scrolling_duration = 0;
            SwipeLoadLayout_default_to_refreshing_scrolling_duration = 1;
            SwipeLoadLayout_drag_ratio = 2;
            SwipeLoadLayout_load_more_complete_delay_duration = 3;
            SwipeLoadLayout_load_more_complete_to_default_scrolling_duration = 4;
            SwipeLoadLayout_load_more_enabled = 5;
            SwipeLoadLayout_load_more_final_drag_offset = 6;
            SwipeLoadLayout_load_more_trigger_offset = 7;
            SwipeLoadLayout_refresh_complete_delay_duration = 8;
            SwipeLoadLayout_refresh_complete_to_default_scrolling_duration = 9;
            SwipeLoadLayout_refresh_enabled = 10;
            SwipeLoadLayout_refresh_final_drag_offset = 11;
            SwipeLoadLayout_refresh_trigger_offset = 12;
            SwipeLoadLayout_release_to_loading_more_scrolling_duration = 13;
            SwipeLoadLayout_release_to_refreshing_scrolling_duration = 14;
            SwipeLoadLayout_swipe_style = 15;
            SwipeLoadLayout_swiping_to_load_more_to_default_scrolling_duration = 16;
            SwipeLoadLayout_swiping_to_refresh_to_default_scrolling_duration = 17;
            // With eighteen values in ascending order, the index constants above map one-to-one
            // onto this array. For example, index 8 (refresh_complete_delay_duration) selects
            // 2130903313.
            SwipeLoadLayout = new int[]{2130903144, 2130903145, 2130903156, 2130903253, 2130903254, 2130903255, 2130903256, 2130903257, 2130903313, 2130903314, 2130903315, 2130903316, 2130903317, 2130903318, 2130903319, 2130903352, 2130903353, 2130903354};

            // Built here rather than at its declaration. Its index constants do not depend on this
            // block because they are literals.
            PullToRefresh = new int[]{2130903288, 2130903289, 2130903290, 2130903291, 2130903292, 2130903293, 2130903294, 2130903295, 2130903296, 2130903297, 2130903298, 2130903299, 2130903300, 2130903301, 2130903302, 2130903303, 2130903304, 2130903305, 2130903306};

            // Three ascending identifiers matching slideswitch_isOpen (0), slideswitch_shape (1)
            // and slideswitch_themeColor (2).
            slideswitch = new int[]{2130903181, 2130903329, 2130903372};
        }

        /**
         * An empty constructor for the styleable group.
         */
        public Styleable() {
        }
    }

    /**
     * An empty constructor for the outer class. R2 declares no fields of its own, only the nested
     * groups.
     */
    public R2() {
    }
}

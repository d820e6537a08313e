package com.jaltetix.finwod;

public final class R {

    public static final class attr {
    }

    public static final class color {
        public static final int black = 2130968578;
        public static final int list_view_item_black_color = 2130968579;
        public static final int list_view_item_gray_color = 2130968580;
        public static final int list_view_item_name_color = 2130968581;
        public static final int sc_transparent_background = 2130968576;
        public static final int white = 2130968577;
    }

    public static final class drawable {
        public static final int a = 2130837504;
        public static final int a004 = 2130837505;
        public static final int arr_left = 2130837506;
        public static final int arr_right = 2130837507;
        public static final int btn_clear = 2130837508;
        public static final int btn_clear_1 = 2130837509;
        public static final int btn_clear_2 = 2130837510;
        public static final int btn_search = 2130837511;
        public static final int btn_search_image = 2130837512;
        public static final int btn_search_talk = 2130837513;
        public static final int btn_send = 2130837514;
        public static final int btn_upload_0 = 2130837515;
        public static final int btn_upload_1 = 2130837516;
        public static final int home_btn_bg_d = 2130837517;
        public static final int home_btn_bg_n = 2130837518;
        public static final int home_btn_bg_s = 2130837519;
        public static final int ic_preference_first_normal = 2130837520;
        public static final int ic_preference_first_pressed = 2130837521;
        public static final int ic_preference_last_normal = 2130837522;
        public static final int ic_preference_last_pressed = 2130837523;
        public static final int icon = 2130837524;
        public static final int list_divider = 2130837525;
        public static final int list_item_loadmore_bg = 2130837526;
        public static final int list_item_nor_color = 2130837527;
        public static final int list_item_select_bg = 2130837528;
        public static final int list_item_select_color = 2130837529;
        public static final int main_about = 2130837530;
        public static final int main_btn_bg = 2130837531;
        public static final int main_change = 2130837532;
        public static final int main_game = 2130837533;
        public static final int main_get = 2130837534;
        public static final int main_label = 2130837535;
        public static final int main_like = 2130837536;
        public static final int main_next = 2130837537;
        public static final int main_photo = 2130837538;
        public static final int main_photo_0 = 2130837539;
        public static final int main_prev = 2130837540;
        public static final int main_search = 2130837541;
        public static final int main_search_0 = 2130837542;
        public static final int main_talk = 2130837543;
        public static final int main_talk_0 = 2130837544;
        public static final int main_upload = 2130837545;
        public static final int main_wallpaper = 2130837546;
        public static final int maintab_toolbar_bg = 2130837547;
        public static final int preference_first_item = 2130837548;
        public static final int preference_last_item = 2130837549;
        public static final int textbanner_bg = 2130837550;
        public static final int top_scrolling = 2130837551;
        public static final int top_scrolling_bg = 2130837552;
        public static final int top_still = 2130837553;
        public static final int wb_bg_titlebar = 2130837554;
        public static final int wb_bg_walllist_right_top = 2130837555;
        public static final int wb_icon_tail_more_nor = 2130837556;
        public static final int wb_refresh_arrow = 2130837557;
        public static final int wb_refresh_arrow_up = 2130837558;
    }

    public static final class id {
        public static final int FrameLayout1 = 2131165230;
        public static final int adsLayout = 2131165186;
        public static final int app_img = 2131165213;
        public static final int bt_send = 2131165204;
        public static final int content = 2131165191;
        public static final int edtSearch = 2131165224;
        public static final int head_arrowImageView = 2131165235;
        public static final int head_contentLayout = 2131165234;
        public static final int head_lastUpdatedTextView = 2131165238;
        public static final int head_progressBar = 2131165236;
        public static final int head_tipsTextView = 2131165237;
        public static final int home_layout_top_scrolling = 2131165228;
        public static final int id_gallery = 2131165200;
        public static final int id_index_gallery_item_image = 2131165192;
        public static final int imageScrollView = 2131165199;
        public static final int keywordsFlow = 2131165185;
        public static final int labelText = 2131165184;
        public static final int layoutContent = 2131165218;
        public static final int layout_photo = 2131165203;
        public static final int listview_foot_more = 2131165231;
        public static final int listview_foot_progress = 2131165232;
        public static final int main_radio = 2131165188;
        public static final int menuLayout = 2131165187;
        public static final int moveView = 2131165205;
        public static final int pay = 2131165217;
        public static final int progress = 2131165229;
        public static final int radio_about = 2131165210;
        public static final int radio_change = 2131165195;
        public static final int radio_game = 2131165209;
        public static final int radio_get = 2131165196;
        public static final int radio_like = 2131165197;
        public static final int radio_next = 2131165190;
        public static final int radio_photo = 2131165206;
        public static final int radio_prev = 2131165189;
        public static final int radio_search = 2131165208;
        public static final int radio_talk = 2131165207;
        public static final int radio_upload = 2131165194;
        public static final int radio_wallpaper = 2131165198;
        public static final int searchButton = 2131165222;
        public static final int searchClearBtn = 2131165225;
        public static final int searchContent = 2131165226;
        public static final int searchText = 2131165223;
        public static final int searchTop = 2131165221;
        public static final int search_image = 2131165219;
        public static final int search_words = 2131165220;
        public static final int tabLayout = 2131165201;
        public static final int tabpager = 2131165211;
        public static final int talk_item_content = 2131165242;
        public static final int talk_item_img = 2131165240;
        public static final int talk_item_time = 2131165243;
        public static final int talk_item_title = 2131165241;
        public static final int talk_listView = 2131165227;
        public static final int titleBar = 2131165212;
        public static final int titleImage = 2131165202;
        public static final int title_main = 2131165214;
        public static final int tv_start = 2131165239;
        public static final int txt_about = 2131165216;
        public static final int txt_load = 2131165233;
        public static final int txt_version = 2131165215;
        public static final int waterfall_container = 2131165245;
        public static final int waterfall_image = 2131165246;
        public static final int waterfall_scroll = 2131165244;
        public static final int waterfall_text = 2131165247;
        public static final int wv = 2131165193;
    }

    public static final class layout {
        public static final int comment = 2130903040;
        public static final int content = 2130903041;
        public static final int gallery_item = 2130903042;
        public static final int game = 2130903043;
        public static final int image = 2130903044;
        public static final int main = 2130903045;
        public static final int main_tab_about = 2130903046;
        public static final int main_tab_game = 2130903047;
        public static final int main_tab_photo = 2130903048;
        public static final int main_tab_search = 2130903049;
        public static final int main_tab_talk = 2130903050;
        public static final int progress = 2130903051;
        public static final int pulldown_foot = 2130903052;
        public static final int pulldown_head = 2130903053;
        public static final int start = 2130903054;
        public static final int talk_item = 2130903055;
        public static final int talk_list = 2130903056;
        public static final int waterfall = 2130903057;
        public static final int waterfallitem = 2130903058;
    }

    public static final class string {
        public static final int app_name = 2131034112;
        public static final int btn_send = 2131034123;
        public static final int dialog_album = 2131034140;
        public static final int dialog_cancel = 2131034137;
        public static final int dialog_comment = 2131034153;
        public static final int dialog_confirm = 2131034136;
        public static final int dialog_download = 2131034134;
        public static final int dialog_exit = 2131034138;
        public static final int dialog_handle = 2131034135;
        public static final int dialog_notice = 2131034133;
        public static final int dialog_photo = 2131034139;
        public static final int html_about = 2131034156;
        public static final int html_start = 2131034154;
        public static final int html_version = 2131034155;
        public static final int main_label = 2131034130;
        public static final int main_next = 2131034132;
        public static final int main_prev = 2131034131;
        public static final int nav_about = 2131034117;
        public static final int nav_change = 2131034119;
        public static final int nav_game = 2131034116;
        public static final int nav_get = 2131034120;
        public static final int nav_image = 2131034118;
        public static final int nav_like = 2131034121;
        public static final int nav_photo = 2131034114;
        public static final int nav_search = 2131034113;
        public static final int nav_talk = 2131034115;
        public static final int nav_wallpaper = 2131034122;
        public static final int pull_to_refresh_pull_label = 2131034125;
        public static final int pull_to_refresh_refreshing_label = 2131034127;
        public static final int pull_to_refresh_release_label = 2131034126;
        public static final int pull_to_refresh_tap_label = 2131034128;
        public static final int pull_to_refresh_update = 2131034129;
        public static final int toast_change_over = 2131034145;
        public static final int toast_comment_must_puzzle = 2131034150;
        public static final int toast_commit_fail = 2131034149;
        public static final int toast_commit_success = 2131034148;
        public static final int toast_down_error = 2131034142;
        public static final int toast_get_net_fail = 2131034141;
        public static final int toast_get_over = 2131034144;
        public static final int toast_input_label = 2131034152;
        public static final int toast_ok = 2131034143;
        public static final int toast_sdcard = 2131034151;
        public static final int toast_wallpaper_fail = 2131034147;
        public static final int toast_wallpaper_success = 2131034146;
        public static final int txt_load = 2131034124;
    }

    public static final class style {
        public static final int main_tab_bottom = 2131099648;
    }
}

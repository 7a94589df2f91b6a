package com.netease.ntunisdk.qrcode;

public final class R {
    public static final class attr {
    }

    public static final class bool {
        public static final int unisdk_common_isTablet = 2131034112;
    }

    public static final class color {
        public static final int ntunisdk_corner_color = 2131099668;
        public static final int ntunisdk_head_bg = 2131099661;
        public static final int ntunisdk_head_text = 2131099662;
        public static final int ntunisdk_laser_color = 2131099667;
        public static final int ntunisdk_result_point_color = 2131099666;
        public static final int ntunisdk_result_view = 2131099664;
        public static final int ntunisdk_viewfinder_frame = 2131099665;
        public static final int ntunisdk_viewfinder_mask = 2131099663;
        public static final int unisdk_protocol_color_dark_green = 2131099650;
        public static final int unisdk_protocol_color_dark_red = 2131099652;
        public static final int unisdk_protocol_color_light_green = 2131099649;
        public static final int unisdk_protocol_color_light_red = 2131099651;
        public static final int unisdk_protocol_color_white = 2131099648;
    }

    public static final class dimen {
        public static final int ntunisdk_camera_text_size = 2131165195;
        public static final int ntunisdk_cature_view__btns_layout_h = 2131165197;
        public static final int ntunisdk_cature_view__btns_layout_w = 2131165196;
        public static final int ntunisdk_head_text_size = 2131165194;
        public static final int unisdk_protocol_view_bottom_height = 2131165185;
        public static final int unisdk_protocol_view_btn_width = 2131165186;
        public static final int unisdk_protocol_view_top_height = 2131165184;
    }

    public static final class drawable {
        public static final int ntunisdk_back = 2130837560;
        public static final int ntunisdk_open_album = 2130837561;
        public static final int ntunisdk_open_album_selected = 2130837562;
        public static final int ntunisdk_open_album_selector = 2130837558;
        public static final int ntunisdk_open_flash = 2130837563;
        public static final int ntunisdk_open_flash_selected = 2130837564;
        public static final int ntunisdk_open_flash_selector = 2130837559;
        public static final int unisdk_protocol_green_btn_selector = 2130837549;
        public static final int unisdk_protocol_left = 2130837550;
        public static final int unisdk_protocol_left_white = 2130837551;
        public static final int unisdk_protocol_line = 2130837552;
        public static final int unisdk_protocol_logo = 2130837553;
        public static final int unisdk_protocol_red_btn_selector = 2130837554;
        public static final int unisdk_protocol_right = 2130837555;
        public static final int unisdk_protocol_right_white = 2130837556;
        public static final int unisdk_webview_close = 2130837557;
    }

    public static final class id {
        public static final int btns_layout = 2131427396;
        public static final int ntunisdk_auto_focus = 2131427379;
        public static final int ntunisdk_decode = 2131427380;
        public static final int ntunisdk_decode_failed = 2131427381;
        public static final int ntunisdk_decode_succeeded = 2131427382;
        public static final int ntunisdk_encode_failed = 2131427383;
        public static final int ntunisdk_encode_succeeded = 2131427384;
        public static final int ntunisdk_head_rlt = 2131427391;
        public static final int ntunisdk_launch_product_query = 2131427385;
        public static final int ntunisdk_quit = 2131427386;
        public static final int ntunisdk_restart_preview = 2131427387;
        public static final int ntunisdk_return_scan_result = 2131427388;
        public static final int ntunisdk_scanner_toolbar_back = 2131427392;
        public static final int ntunisdk_scanner_toolbar_title = 2131427393;
        public static final int ntunisdk_scanner_view = 2131427394;
        public static final int ntunisdk_search_book_contents_failed = 2131427389;
        public static final int ntunisdk_search_book_contents_succeeded = 2131427390;
        public static final int ntunisdk_viewfinder_content = 2131427395;
        public static final int open_album_btn = 2131427398;
        public static final int open_flash_btn = 2131427397;
        public static final int progressBar1 = 2131427376;
        public static final int protocol_agree_tv = 2131427371;
        public static final int protocol_center_layout = 2131427372;
        public static final int unisdk_protocol_accept_btn = 2131427370;
        public static final int unisdk_protocol_accept_ll = 2131427369;
        public static final int unisdk_protocol_botttom_layout = 2131427364;
        public static final int unisdk_protocol_confirm_btn = 2131427366;
        public static final int unisdk_protocol_confirm_ll = 2131427365;
        public static final int unisdk_protocol_left_btn = 2131427373;
        public static final int unisdk_protocol_logo_iv = 2131427361;
        public static final int unisdk_protocol_page_tv = 2131427363;
        public static final int unisdk_protocol_reject_btn = 2131427368;
        public static final int unisdk_protocol_reject_ll = 2131427367;
        public static final int unisdk_protocol_right_btn = 2131427374;
        public static final int unisdk_protocol_title_tv = 2131427362;
        public static final int unisdk_protocol_top_layout = 2131427360;
        public static final int unisdk_protocol_tv = 2131427375;
    }

    public static final class layout {
        public static final int ntunisdk_scanner_land = 2130903055;
        public static final int ntunisdk_scanner_port = 2130903056;
        public static final int unisdk_protocol_view = 2130903052;
        public static final int unisdk_webview_progressdialog = 2130903053;
    }

    public static final class raw {
        public static final int ntunisdk_beep = 2131492864;
    }

    public static final class string {
        public static final int ntunisdk_camera_tips = 2131230746;
        public static final int ntunisdk_head_tv = 2131230744;
        public static final int ntunisdk_scan_fail = 2131230745;
        public static final int ntunisdk_scan_tips = 2131230747;
        public static final int unisdk_protocol_accept = 2131230722;
        public static final int unisdk_protocol_confirm = 2131230721;
        public static final int unisdk_protocol_reject = 2131230723;
        public static final int unisdk_protocol_title = 2131230720;
    }

    public static final class style {
        public static final int unisdk_protocol_dialog = 2131296256;
        public static final int unisdk_webview_dialog = 2131296257;
    }
}

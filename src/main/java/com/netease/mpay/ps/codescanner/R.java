package com.netease.mpay.ps.codescanner;

public final class R {

    public static final class id {
        public static final int progressBar1 = 2131427376;
        public static final int unisdk_protocol_accept_btn = 2131427370;
        public static final int unisdk_protocol_accept_ll = 2131427369;
        public static final int protocol_agree_tv = 2131427371;
        public static final int unisdk_protocol_botttom_layout = 2131427364;
        public static final int protocol_center_layout = 2131427372;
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
        public static final int netease_mpay_ps_codescanner__login_alert_dialog = 2131427399;
        public static final int netease_mpay_ps_codescanner__alert_title = 2131427400;
        public static final int netease_mpay_ps_codescanner__alert_message = 2131427401;
        public static final int netease_mpay_ps_codescanner__alert_negative = 2131427402;
        public static final int netease_mpay_ps_codescanner__button_dividing_line = 2131427403;
        public static final int netease_mpay_ps_codescanner__alert_positive = 2131427404;
        public static final int netease_mpay_ps_codescanner__login_text = 2131427405;
    }

    public static final class string {
        public static final int unisdk_protocol_title = 2131230720;
        public static final int unisdk_protocol_confirm = 2131230721;
        public static final int unisdk_protocol_accept = 2131230722;
        public static final int unisdk_protocol_reject = 2131230723;
        public static final int netease_mpay_ps_codescanner__attention = 2131230748;
        public static final int netease_mpay_ps_codescanner__confirmed = 2131230749;
        public static final int netease_mpay_ps_codescanner__cancel = 2131230750;
        public static final int netease_mpay_ps_codescanner__in_progress = 2131230751;
        public static final int netease_mpay_ps_codescanner__in_login_progress = 2131230752;
        public static final int netease_mpay_ps_codescanner__login_confirms = 2131230753;
        public static final int netease_mpay_ps_codescanner__network_err_illegal_param = 2131230754;
        public static final int netease_mpay_ps_codescanner__network_err_param_encoding = 2131230755;
        public static final int netease_mpay_ps_codescanner__network_err_server_status = 2131230756;
        public static final int netease_mpay_ps_codescanner__network_err_server_read = 2131230757;
        public static final int netease_mpay_ps_codescanner__network_err_client_protocol = 2131230758;
        public static final int netease_mpay_ps_codescanner__network_err_request_method = 2131230759;
        public static final int netease_mpay_ps_codescanner__network_err_fetchurl_others = 2131230760;
        public static final int netease_mpay_ps_codescanner__network_err_data_parsing = 2131230761;
        public static final int netease_mpay_ps_codescanner__network_err_cmwap_bad_network = 2131230762;
        public static final int netease_mpay_ps_codescanner__network_err_no_perr_certificate = 2131230763;
        public static final int netease_mpay_ps_codescanner__network_err_no_perr_certificate_date_error = 2131230764;
        public static final int netease_mpay_ps_codescanner__network_err_invalid_url_address = 2131230765;
        public static final int netease_mpay_ps_codescanner__scan_err_payment_uid = 2131230766;
        public static final int netease_mpay_ps_codescanner__scan_err_qrcode = 2131230767;
    }

    public static final class bool {
        public static final int unisdk_common_isTablet = 2131034112;
    }

    public static final class dimen {
        public static final int unisdk_protocol_view_top_height = 2131165184;
        public static final int unisdk_protocol_view_bottom_height = 2131165185;
        public static final int unisdk_protocol_view_btn_width = 2131165186;
        public static final int netease_mpay_ps_codescanner__alert_dialog_button_height = 2131165198;
        public static final int netease_mpay_ps_codescanner__login_alert_dialog_width = 2131165199;
        public static final int netease_mpay_ps_codescanner__login_alert_dialog_paddding_top = 2131165200;
        public static final int netease_mpay_ps_codescanner__login_alert_dialog_paddding_left = 2131165201;
        public static final int netease_mpay_ps_codescanner__login_alert_dialog_paddding_right = 2131165202;
        public static final int netease_mpay_ps_codescanner__login_alert_dialog_message_margin_top = 2131165203;
        public static final int netease_mpay_ps_codescanner__login_alert_dialog_button_margin_top = 2131165204;
        public static final int netease_mpay_ps_codescanner__login_alert_dialog_corner = 2131165205;
        public static final int netease_mpay_ps_codescanner__login_alert_dialog_title_text = 2131165206;
        public static final int netease_mpay_ps_codescanner__login_alert_dialog_message_text = 2131165207;
        public static final int netease_mpay_ps_codescanner__login_panel_padding_horizontal = 2131165208;
        public static final int netease_mpay_ps_codescanner__login_panel_padding_vertical = 2131165209;
        public static final int netease_mpay_ps_codescanner__login_text_normal = 2131165210;
        public static final int netease_mpay_ps_codescanner__login_scancode_err_dialog_width = 2131165211;
    }

    public static final class style {
        public static final int unisdk_protocol_dialog = 2131296256;
        public static final int unisdk_webview_dialog = 2131296257;
        public static final int NeteaseMpayCodeScanner_AlertDialog = 2131296265;
        public static final int NeteaseMpayCodeScanner_Login_ProgressDialog = 2131296266;
    }

    public static final class attr {
    }

    public static final class color {
        public static final int unisdk_protocol_color_white = 2131099648;
        public static final int unisdk_protocol_color_light_green = 2131099649;
        public static final int unisdk_protocol_color_dark_green = 2131099650;
        public static final int unisdk_protocol_color_light_red = 2131099651;
        public static final int unisdk_protocol_color_dark_red = 2131099652;
        public static final int netease_mpay_ps_codescanner__color_black_transparent_09 = 2131099669;
        public static final int netease_mpay_ps_codescanner__color_white = 2131099670;
        public static final int netease_mpay_ps_codescanner__color_gray_66 = 2131099671;
        public static final int netease_mpay_ps_codescanner__color_green = 2131099672;
        public static final int netease_mpay_ps_codescanner__background_color_black_transparent_09 = 2131099673;
        public static final int netease_mpay_ps_codescanner__font_color_gray = 2131099674;
        public static final int netease_mpay_ps_codescanner__button_white_background_pressed_color = 2131099675;
        public static final int netease_mpay_ps_codescanner__alert_background_color = 2131099676;
        public static final int netease_mpay_ps_codescanner__alert_message_color = 2131099677;
        public static final int netease_mpay_ps_codescanner__alert_button_font_color = 2131099678;
        public static final int netease_mpay_ps_codescanner__alert_divider_color = 2131099679;
    }

    public static final class layout {
        public static final int unisdk_protocol_view = 2130903052;
        public static final int unisdk_webview_progressdialog = 2130903053;
        public static final int netease_mpay_ps_codescanner__login_alert_dialog = 2130903057;
        public static final int netease_mpay_ps_codescanner__login_progress_dialog = 2130903058;
    }

    public static final class drawable {
        public static final int unisdk_protocol_logo = 2130837553;
        public static final int unisdk_protocol_left = 2130837550;
        public static final int unisdk_protocol_right = 2130837555;
        public static final int unisdk_protocol_left_white = 2130837551;
        public static final int unisdk_protocol_right_white = 2130837556;
        public static final int unisdk_protocol_red_btn_selector = 2130837554;
        public static final int unisdk_protocol_green_btn_selector = 2130837549;
        public static final int unisdk_protocol_line = 2130837552;
        public static final int unisdk_webview_close = 2130837557;
        public static final int netease_mpay_ps_codescanner__alert_dialog_background = 2130837565;
        public static final int netease_mpay_ps_codescanner__alert_dialog_left_button = 2130837566;
        public static final int netease_mpay_ps_codescanner__alert_dialog_left_button_state_pressed = 2130837567;
        public static final int netease_mpay_ps_codescanner__alert_dialog_right_button = 2130837568;
        public static final int netease_mpay_ps_codescanner__alert_dialog_right_button_state_pressed = 2130837569;
        public static final int netease_mpay_ps_codescanner__alert_dialog_single_button = 2130837570;
        public static final int netease_mpay_ps_codescanner__alert_dialog_single_button_state_pressed = 2130837571;
    }
}

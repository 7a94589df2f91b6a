package com.netease.ntunisdk;

public final class R {
    public static final class attr {
    }
    public static final class bool {
        public static final int unisdk_common_isTablet=0x7f050000;
    }
    public static final class color {
        public static final int unisdk_protocol_color_dark_green=0x7f060002;
        public static final int unisdk_protocol_color_dark_red=0x7f060004;
        public static final int unisdk_protocol_color_light_green=0x7f060001;
        public static final int unisdk_protocol_color_light_red=0x7f060003;
        public static final int unisdk_protocol_color_white=0x7f060000;
    }
    public static final class dimen {
        public static final int unisdk_protocol_view_bottom_height=0x7f070001;
        public static final int unisdk_protocol_view_btn_width=0x7f070002;
        public static final int unisdk_protocol_view_top_height=0x7f070000;
    }
    public static final class drawable {
        public static final int unisdk_protocol_green_btn_selector=0x7f02002d;
        public static final int unisdk_protocol_left=0x7f02002e;
        public static final int unisdk_protocol_left_white=0x7f02002f;
        public static final int unisdk_protocol_line=0x7f020030;
        public static final int unisdk_protocol_logo=0x7f020031;
        public static final int unisdk_protocol_red_btn_selector=0x7f020032;
        public static final int unisdk_protocol_right=0x7f020033;
        public static final int unisdk_protocol_right_white=0x7f020034;
        public static final int unisdk_webview_close=0x7f020035;
    }
    public static final class id {
        public static final int progressBar1=0x7f0b0030;
        public static final int protocol_agree_tv=0x7f0b002b;
        public static final int protocol_center_layout=0x7f0b002c;
        public static final int unisdk_protocol_accept_btn=0x7f0b002a;
        public static final int unisdk_protocol_accept_ll=0x7f0b0029;
        public static final int unisdk_protocol_botttom_layout=0x7f0b0024;
        public static final int unisdk_protocol_confirm_btn=0x7f0b0026;
        public static final int unisdk_protocol_confirm_ll=0x7f0b0025;
        public static final int unisdk_protocol_left_btn=0x7f0b002d;
        public static final int unisdk_protocol_logo_iv=0x7f0b0021;
        public static final int unisdk_protocol_page_tv=0x7f0b0023;
        public static final int unisdk_protocol_reject_btn=0x7f0b0028;
        public static final int unisdk_protocol_reject_ll=0x7f0b0027;
        public static final int unisdk_protocol_right_btn=0x7f0b002e;
        public static final int unisdk_protocol_title_tv=0x7f0b0022;
        public static final int unisdk_protocol_top_layout=0x7f0b0020;
        public static final int unisdk_protocol_tv=0x7f0b002f;
    }
    public static final class layout {
        public static final int unisdk_protocol_view=0x7f03000c;
        public static final int unisdk_webview_progressdialog=0x7f03000d;
    }
    public static final class string {
        public static final int app_name=0x7f080009;
        public static final int unisdk_protocol_accept=0x7f080002;
        public static final int unisdk_protocol_confirm=0x7f080001;
        public static final int unisdk_protocol_reject=0x7f080003;
        public static final int unisdk_protocol_title=0x7f080000;
    }
    public static final class style {
        public static final int unisdk_protocol_dialog=0x7f090000;
        public static final int unisdk_webview_dialog=0x7f090001;
    }
}

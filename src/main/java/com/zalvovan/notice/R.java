package com.zalvovan.notice;

public final class R {
    private R() {}

    public static final class attr {
        private attr() {}

        public static final int adSize = 0x7f020022;
        public static final int adSizes = 0x7f020023;
        public static final int adUnitId = 0x7f020024;
        public static final int buttonSize = 0x7f020043;
        public static final int circleCrop = 0x7f020051;
        public static final int colorScheme = 0x7f020060;
        public static final int imageAspectRatio = 0x7f0200a3;
        public static final int imageAspectRatioAdjust = 0x7f0200a4;
        public static final int scopeUris = 0x7f0200da;
    }

    public static final class drawable {
        private drawable() {}

        public static final int common_full_open_on_phone = 0x7f060071;
        public static final int common_google_signin_btn_icon_dark = 0x7f060072;
        public static final int common_google_signin_btn_icon_dark_focused = 0x7f060073;
        public static final int common_google_signin_btn_icon_dark_normal = 0x7f060074;
        public static final int common_google_signin_btn_icon_light = 0x7f060077;
        public static final int common_google_signin_btn_icon_light_focused = 0x7f060078;
        public static final int common_google_signin_btn_icon_light_normal = 0x7f060079;
        public static final int common_google_signin_btn_text_dark = 0x7f06007b;
        public static final int common_google_signin_btn_text_dark_focused = 0x7f06007c;
        public static final int common_google_signin_btn_text_dark_normal = 0x7f06007d;
        public static final int common_google_signin_btn_text_light = 0x7f060080;
        public static final int common_google_signin_btn_text_light_focused = 0x7f060081;
        public static final int common_google_signin_btn_text_light_normal = 0x7f060082;
        public static final int ic_plusone_medium_off_client = 0x7f060086;
        public static final int ic_plusone_small_off_client = 0x7f060087;
        public static final int ic_plusone_standard_off_client = 0x7f060088;
        public static final int ic_plusone_tall_off_client = 0x7f060089;
        public static final int nm_dialog_background = 0x7f0600ef;
        public static final int nm_dialog_left_button = 0x7f0600f0;
        public static final int nm_dialog_right_button = 0x7f0600f1;
        public static final int nm_network_error_character = 0x7f060114;
        public static final int nm_notice_back_button = 0x7f060115;
        public static final int nm_notice_back_button_disabled = 0x7f060116;
        public static final int nm_notice_back_button_drawable = 0x7f060117;
        public static final int nm_notice_back_button_enabled = 0x7f060118;
        public static final int nm_notice_browser_button_disabled = 0x7f060119;
        public static final int nm_notice_browser_button_drawable = 0x7f06011a;
        public static final int nm_notice_browser_button_enabled = 0x7f06011b;
        public static final int nm_notice_checkbox = 0x7f06011c;
        public static final int nm_notice_checkbox_checked = 0x7f06011d;
        public static final int nm_notice_checkbox_drawable = 0x7f06011e;
        public static final int nm_notice_close_button = 0x7f06011f;
        public static final int nm_notice_dimmed_back_button = 0x7f060120;
        public static final int nm_notice_do_not_show_today = 0x7f060121;
        public static final int nm_notice_forward_button_disabled = 0x7f060122;
        public static final int nm_notice_forward_button_drawable = 0x7f060123;
        public static final int nm_notice_forward_button_enabled = 0x7f060124;
        public static final int nm_notice_progressbar = 0x7f060125;
        public static final int nm_notice_refresh_button_disabled = 0x7f060126;
        public static final int nm_notice_refresh_button_drawable = 0x7f060127;
        public static final int nm_notice_refresh_button_enabled = 0x7f060128;
        public static final int nm_notice_round_rect = 0x7f060129;
        public static final int nm_notice_share_button_disabled = 0x7f06012a;
        public static final int nm_notice_share_button_drawable = 0x7f06012b;
        public static final int nm_notice_share_button_enabled = 0x7f06012c;
        public static final int nm_notice_stop_button_disabled = 0x7f06012d;
        public static final int nm_notice_stop_button_drawable = 0x7f06012e;
        public static final int nm_notice_stop_button_enabled = 0x7f06012f;
        public static final int nm_progress = 0x7f060130;
        public static final int nm_promotion_checkbox = 0x7f060131;
        public static final int nm_promotion_checkbox_checked = 0x7f060132;
        public static final int nm_promotion_checkbox_drawable = 0x7f060133;
        public static final int nm_promotion_close_button = 0x7f060134;
        public static final int nm_promotion_close_button_drawable = 0x7f060135;
        public static final int nm_promotion_close_button_pressed = 0x7f060136;
        public static final int nm_promotion_progressbar = 0x7f060137;
        public static final int nm_promotion_progressbar_1 = 0x7f060138;
        public static final int nm_promotion_progressbar_2 = 0x7f060139;
        public static final int nm_promotion_progressbar_3 = 0x7f06013a;
        public static final int nm_promotion_progressbar_4 = 0x7f06013b;
        public static final int nm_promotion_title_background = 0x7f06013c;
    }

    public static final class dimen {
        private dimen() {}

        public static final int nm_notice_controller_height = 0x7f05009a;
        public static final int nm_notice_dimmed_gnb_button_height = 0x7f05009b;
        public static final int nm_notice_dimmed_gnb_button_width = 0x7f05009c;
        public static final int nm_notice_dimmed_gnb_height = 0x7f05009d;
        public static final int nm_notice_gnb_button_height = 0x7f05009e;
        public static final int nm_notice_gnb_button_width = 0x7f05009f;
        public static final int nm_notice_gnb_height = 0x7f0500a0;
        public static final int nm_notice_progressbar_height = 0x7f0500a1;
        public static final int uiview_gnb_height = 0x7f0500e2;
        public static final int uiview_gnb_left_button_width = 0x7f0500e3;
        public static final int uiview_gnb_right_button_width = 0x7f0500e4;
    }

    public static final class color {
        private color() {}

        public static final int common_google_signin_btn_text_dark = 0x7f04003f;
        public static final int common_google_signin_btn_text_dark_default = 0x7f040040;
        public static final int common_google_signin_btn_text_dark_disabled = 0x7f040041;
        public static final int common_google_signin_btn_text_dark_focused = 0x7f040042;
        public static final int common_google_signin_btn_text_dark_pressed = 0x7f040043;
        public static final int common_google_signin_btn_text_light = 0x7f040044;
        public static final int common_google_signin_btn_text_light_default = 0x7f040045;
        public static final int common_google_signin_btn_text_light_disabled = 0x7f040046;
        public static final int common_google_signin_btn_text_light_focused = 0x7f040047;
        public static final int common_google_signin_btn_text_light_pressed = 0x7f040048;
    }

    public static final class id {
        private id() {}

        public static final int adjust_height = 0x7f07001b;
        public static final int adjust_width = 0x7f07001c;
        public static final int auto = 0x7f070021;
        public static final int button = 0x7f070027;
        public static final int center = 0x7f07002b;
        public static final int dark = 0x7f070041;
        public static final int dialog_left_button = 0x7f070044;
        public static final int dialog_message_text = 0x7f070045;
        public static final int dialog_right_button = 0x7f070046;
        public static final int icon_only = 0x7f070056;
        public static final int light = 0x7f07005e;
        public static final int nm_notice_backpressed = 0x7f0700d6;
        public static final int nm_notice_browser = 0x7f0700d7;
        public static final int nm_notice_checkbox = 0x7f0700d8;
        public static final int nm_notice_close = 0x7f0700d9;
        public static final int nm_notice_controller = 0x7f0700da;
        public static final int nm_notice_dimmed_stroke_view = 0x7f0700db;
        public static final int nm_notice_error_layout = 0x7f0700dc;
        public static final int nm_notice_floating_back = 0x7f0700dd;
        public static final int nm_notice_forward = 0x7f0700de;
        public static final int nm_notice_frame = 0x7f0700df;
        public static final int nm_notice_not_show_today = 0x7f0700e0;
        public static final int nm_notice_progressbar = 0x7f0700e1;
        public static final int nm_notice_refresh = 0x7f0700e2;
        public static final int nm_notice_safe_area = 0x7f0700e3;
        public static final int nm_notice_share = 0x7f0700e4;
        public static final int nm_notice_stop = 0x7f0700e5;
        public static final int nm_notice_textview = 0x7f0700e6;
        public static final int nm_notice_title = 0x7f0700e7;
        public static final int nm_notice_title_stroke_view = 0x7f0700e8;
        public static final int nm_notice_titlebar = 0x7f0700e9;
        public static final int nm_notice_webview = 0x7f0700ea;
        public static final int nm_promotion_bottom_layout = 0x7f0700eb;
        public static final int nm_promotion_checkbox = 0x7f0700ec;
        public static final int nm_promotion_closebutton = 0x7f0700ed;
        public static final int nm_promotion_error_layout = 0x7f0700ee;
        public static final int nm_promotion_framelayout = 0x7f0700ef;
        public static final int nm_promotion_imageview_layout = 0x7f0700f0;
        public static final int nm_promotion_layout = 0x7f0700f1;
        public static final int nm_promotion_link_webview_framelayout = 0x7f0700f2;
        public static final int nm_promotion_loading = 0x7f0700f3;
        public static final int nm_promotion_scrollview = 0x7f0700f5;
        public static final int nm_promotion_textview = 0x7f0700f6;
        public static final int nm_push_content = 0x7f070111;
        public static final int nm_push_content_image = 0x7f070112;
        public static final int nm_push_content_layout = 0x7f070113;
        public static final int nm_push_custom_notification = 0x7f070114;
        public static final int nm_push_icon_image = 0x7f070115;
        public static final int nm_push_time = 0x7f070116;
        public static final int nm_push_title = 0x7f070117;
        public static final int none = 0x7f07016b;
        public static final int normal = 0x7f07016c;
        public static final int radio = 0x7f070176;
        public static final int standard = 0x7f070193;
        public static final int text = 0x7f07019a;
        public static final int text2 = 0x7f07019b;
        public static final int wide = 0x7f0701a8;
        public static final int wrap_content = 0x7f0701aa;
    }

    public static final class integer {
        private integer() {}

        public static final int google_play_services_version = 0x7f080004;
    }

    public static final class layout {
        private layout() {}

        public static final int nm_confirm_dialog_no_titlebar = 0x7f09002a;
        public static final int nm_network_error = 0x7f090033;
        public static final int nm_notice_dimmed_view = 0x7f090034;
        public static final int nm_notice_view = 0x7f090035;
        public static final int nm_promotion_view = 0x7f090038;
        public static final int nm_push_custom_notification_folded_view = 0x7f090039;
        public static final int nm_push_custom_notification_unfolded_image_view = 0x7f09003a;
        public static final int nm_push_custom_notification_unfolded_text_view = 0x7f09003b;
    }

    public static final class string {
        private string() {}

        public static final int common_google_play_services_enable_button = 0x7f0c003b;
        public static final int common_google_play_services_enable_text = 0x7f0c003c;
        public static final int common_google_play_services_enable_title = 0x7f0c003d;
        public static final int common_google_play_services_install_button = 0x7f0c003e;
        public static final int common_google_play_services_install_title = 0x7f0c0040;
        public static final int common_google_play_services_notification_ticker = 0x7f0c0042;
        public static final int common_google_play_services_unknown_issue = 0x7f0c0043;
        public static final int common_google_play_services_unsupported_text = 0x7f0c0044;
        public static final int common_google_play_services_update_button = 0x7f0c0045;
        public static final int common_google_play_services_update_text = 0x7f0c0046;
        public static final int common_google_play_services_update_title = 0x7f0c0047;
        public static final int common_google_play_services_updating_text = 0x7f0c0048;
        public static final int common_google_play_services_wear_update_text = 0x7f0c0049;
        public static final int common_open_on_phone = 0x7f0c004a;
        public static final int common_signin_button_text = 0x7f0c004b;
        public static final int common_signin_button_text_long = 0x7f0c004c;
        public static final int nm_failed_to_purchase = 0x7f0c0068;
        public static final int nm_notice_confirm = 0x7f0c0076;
        public static final int nm_notice_not_show_today = 0x7f0c0077;
        public static final int nm_notice_unexpected_error = 0x7f0c0078;
        public static final int nm_promotion_not_show_today = 0x7f0c0079;
        public static final int nm_promotion_unexpected_error = 0x7f0c007a;
        public static final int nm_uiview_download_game_cancle = 0x7f0c0099;
        public static final int nm_uiview_download_game_confirm = 0x7f0c009a;
        public static final int nm_uiview_download_game_desc = 0x7f0c009b;
        public static final int nm_uiview_network_error = 0x7f0c009c;
        public static final int nm_uiview_ok = 0x7f0c009d;
        public static final int nm_uiview_start_game_cancle = 0x7f0c009e;
        public static final int nm_uiview_start_game_confirm = 0x7f0c009f;
        public static final int nm_uiview_start_game_desc = 0x7f0c00a0;
        public static final int push_close = 0x7f0c00a4;
        public static final int push_run = 0x7f0c00a5;
    }

    public static final class style {
        private style() {}

        public static final int Theme_IAPTheme = 0x7f0d011b;
    }

    public static final class styleable {
        private styleable() {}

        public static final int[] AdsAttrs = { 0x7f020022, 0x7f020023, 0x7f020024 };
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        public static final int[] LoadingImageView = { 0x7f020051, 0x7f0200a3, 0x7f0200a4 };
        public static final int LoadingImageView_circleCrop = 0;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 2;
        public static final int[] SignInButton = { 0x7f020043, 0x7f020060, 0x7f0200da };
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
    }
}

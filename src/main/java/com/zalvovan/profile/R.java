package com.zalvovan.profile;

public final class R {
    private R() {}

    public static final class attr {
        private attr() {}

        public static final int adSize = 2130837538;
        public static final int adSizes = 2130837539;
        public static final int adUnitId = 2130837540;
        public static final int buttonSize = 2130837571;
        public static final int circleCrop = 2130837585;
        public static final int colorScheme = 2130837600;
        public static final int imageAspectRatio = 2130837667;
        public static final int imageAspectRatioAdjust = 2130837668;
        public static final int scopeUris = 2130837722;
    }

    public static final class color {
        private color() {}

        public static final int common_google_signin_btn_text_dark = 2130968639;
        public static final int common_google_signin_btn_text_dark_default = 2130968640;
        public static final int common_google_signin_btn_text_dark_disabled = 2130968641;
        public static final int common_google_signin_btn_text_dark_focused = 2130968642;
        public static final int common_google_signin_btn_text_dark_pressed = 2130968643;
        public static final int common_google_signin_btn_text_light = 2130968644;
        public static final int common_google_signin_btn_text_light_default = 2130968645;
        public static final int common_google_signin_btn_text_light_disabled = 2130968646;
        public static final int common_google_signin_btn_text_light_focused = 2130968647;
        public static final int common_google_signin_btn_text_light_pressed = 2130968648;
    }

    public static final class dimen {
        private dimen() {}

        public static final int uiview_gnb_height = 2131034338;
        public static final int uiview_gnb_left_button_width = 2131034339;
        public static final int uiview_gnb_right_button_width = 2131034340;
    }

    public static final class drawable {
        private drawable() {}

        public static final int common_full_open_on_phone = 2131099761;
        public static final int common_google_signin_btn_icon_dark = 2131099762;
        public static final int common_google_signin_btn_icon_dark_focused = 2131099763;
        public static final int common_google_signin_btn_icon_dark_normal = 2131099764;
        public static final int common_google_signin_btn_icon_light = 2131099767;
        public static final int common_google_signin_btn_icon_light_focused = 2131099768;
        public static final int common_google_signin_btn_icon_light_normal = 2131099769;
        public static final int common_google_signin_btn_text_dark = 2131099771;
        public static final int common_google_signin_btn_text_dark_focused = 2131099772;
        public static final int common_google_signin_btn_text_dark_normal = 2131099773;
        public static final int common_google_signin_btn_text_light = 2131099776;
        public static final int common_google_signin_btn_text_light_focused = 2131099777;
        public static final int common_google_signin_btn_text_light_normal = 2131099778;
        public static final int ic_plusone_medium_off_client = 2131099782;
        public static final int ic_plusone_small_off_client = 2131099783;
        public static final int ic_plusone_standard_off_client = 2131099784;
        public static final int ic_plusone_tall_off_client = 2131099785;
        public static final int nm_dialog_background = 2131099887;
        public static final int nm_dialog_left_button = 2131099888;
        public static final int nm_dialog_right_button = 2131099889;
        public static final int nm_network_error_character = 2131099924;
        public static final int nm_progress = 2131099952;
        public static final int nm_promotion_checkbox = 2131099953;
        public static final int nm_promotion_checkbox_checked = 2131099954;
        public static final int nm_promotion_checkbox_drawable = 2131099955;
        public static final int nm_promotion_close_button = 2131099956;
        public static final int nm_promotion_close_button_drawable = 2131099957;
        public static final int nm_promotion_close_button_pressed = 2131099958;
        public static final int nm_promotion_progressbar = 2131099959;
        public static final int nm_promotion_progressbar_1 = 2131099960;
        public static final int nm_promotion_progressbar_2 = 2131099961;
        public static final int nm_promotion_progressbar_3 = 2131099962;
        public static final int nm_promotion_progressbar_4 = 2131099963;
        public static final int nm_promotion_title_background = 2131099964;
    }

    public static final class id {
        private id() {}

        public static final int adjust_height = 2131165211;
        public static final int adjust_width = 2131165212;
        public static final int auto = 2131165217;
        public static final int dark = 2131165249;
        public static final int dialog_left_button = 2131165252;
        public static final int dialog_message_text = 2131165253;
        public static final int dialog_right_button = 2131165254;
        public static final int icon_only = 2131165270;
        public static final int light = 2131165278;
        public static final int nm_promotion_bottom_layout = 2131165419;
        public static final int nm_promotion_checkbox = 2131165420;
        public static final int nm_promotion_closebutton = 2131165421;
        public static final int nm_promotion_error_layout = 2131165422;
        public static final int nm_promotion_framelayout = 2131165423;
        public static final int nm_promotion_imageview_layout = 2131165424;
        public static final int nm_promotion_layout = 2131165425;
        public static final int nm_promotion_link_webview_framelayout = 2131165426;
        public static final int nm_promotion_loading = 2131165427;
        public static final int nm_promotion_scrollview = 2131165429;
        public static final int nm_promotion_textview = 2131165430;
        public static final int nm_push_content = 2131165457;
        public static final int nm_push_content_image = 2131165458;
        public static final int nm_push_content_layout = 2131165459;
        public static final int nm_push_custom_notification = 2131165460;
        public static final int nm_push_icon_image = 2131165461;
        public static final int nm_push_time = 2131165462;
        public static final int nm_push_title = 2131165463;
        public static final int none = 2131165547;
        public static final int standard = 2131165587;
        public static final int wide = 2131165608;
    }

    public static final class integer {
        private integer() {}

        public static final int google_play_services_version = 2131230724;
    }

    public static final class layout {
        private layout() {}

        public static final int nm_confirm_dialog_no_titlebar = 2131296298;
        public static final int nm_network_error = 2131296307;
        public static final int nm_promotion_view = 2131296312;
        public static final int nm_push_custom_notification_folded_view = 2131296313;
        public static final int nm_push_custom_notification_unfolded_image_view = 2131296314;
        public static final int nm_push_custom_notification_unfolded_text_view = 2131296315;
    }

    public static final class string {
        private string() {}

        public static final int common_google_play_services_enable_button = 2131492923;
        public static final int common_google_play_services_enable_text = 2131492924;
        public static final int common_google_play_services_enable_title = 2131492925;
        public static final int common_google_play_services_install_button = 2131492926;
        public static final int common_google_play_services_install_title = 2131492928;
        public static final int common_google_play_services_notification_ticker = 2131492930;
        public static final int common_google_play_services_unknown_issue = 2131492931;
        public static final int common_google_play_services_unsupported_text = 2131492932;
        public static final int common_google_play_services_update_button = 2131492933;
        public static final int common_google_play_services_update_text = 2131492934;
        public static final int common_google_play_services_update_title = 2131492935;
        public static final int common_google_play_services_updating_text = 2131492936;
        public static final int common_google_play_services_wear_update_text = 2131492937;
        public static final int common_open_on_phone = 2131492938;
        public static final int common_signin_button_text = 2131492939;
        public static final int common_signin_button_text_long = 2131492940;
        public static final int nm_failed_to_purchase = 2131492968;
        public static final int nm_promotion_not_show_today = 2131492985;
        public static final int nm_promotion_unexpected_error = 2131492986;
        public static final int nm_uiview_download_game_cancle = 2131493017;
        public static final int nm_uiview_download_game_confirm = 2131493018;
        public static final int nm_uiview_download_game_desc = 2131493019;
        public static final int nm_uiview_network_error = 2131493020;
        public static final int nm_uiview_ok = 2131493021;
        public static final int nm_uiview_start_game_cancle = 2131493022;
        public static final int nm_uiview_start_game_confirm = 2131493023;
        public static final int nm_uiview_start_game_desc = 2131493024;
        public static final int push_close = 2131493028;
        public static final int push_run = 2131493029;
    }

    public static final class style {
        private style() {}

        public static final int Theme_IAPTheme = 2131558683;
    }

    public static final class styleable {
        private styleable() {}

        public static final int[] AdsAttrs = {2130837538, 2130837539, 2130837540};
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        public static final int[] LoadingImageView = {2130837585, 2130837667, 2130837668};
        public static final int LoadingImageView_circleCrop = 0;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 2;
        public static final int[] SignInButton = {2130837571, 2130837600, 2130837722};
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
    }
}

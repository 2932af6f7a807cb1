package com.zalvovan.ja1;

/**
 * SDK에서 사용하는 리소스 ID 모음
 */
public final class R {

    private R() {}

    public static final class attr {
        /* Ad attributes */
        public static final int adSize = 0x7f020022;

        public static final int adSizes = 0x7f020023;

        public static final int adUnitId = 0x7f020024;

        public static final int buttonSize = 0x7f020043;

        public static final int colorScheme = 0x7f020060;

        public static final int scopeUris = 0x7f0200da;

        public static final int circleCrop = 0x7f020051;

        public static final int imageAspectRatio = 0x7f0200a3;

        public static final int imageAspectRatioAdjust = 0x7f0200a4;

        private attr() {}
    }

    public static final class color {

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

        private color() {}
    }

    public static final class dimen {

        /** Height of uiview gnb */
        public static final int uiview_gnb_height = 0x7f0500e2;

        /** Width of gnb left button */
        public static final int uiview_gnb_left_button_width = 0x7f0500e3;

        /** Width of gnb right button */
        public static final int uiview_gnb_right_button_width = 0x7f0500e4;

        private dimen() {}
    }

    public static final class drawable {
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

        private drawable() {}
    }

    public static final class id {
        public static final int adjust_height = 0x7f07001b;
        public static final int adjust_width = 0x7f07001c;
        public static final int auto = 0x7f070021;
        public static final int dark = 0x7f070041;
        public static final int dialog_left_button = 0x7f070044;
        public static final int dialog_message_text = 0x7f070045;
        public static final int dialog_right_button = 0x7f070046;
        public static final int icon_only = 0x7f070056;
        public static final int light = 0x7f07005e;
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
        public static final int standard = 0x7f070193;
        public static final int wide = 0x7f0701a8;

        private id() {}
    }

    public static final class integer {
        public static final int google_play_services_version = 0x7f080004;

        private integer() {}
    }

    public static final class layout {
        public static final int nm_confirm_dialog_no_titlebar = 0x7f09002a;
        public static final int nm_network_error = 0x7f090033;
        public static final int nm_promotion_view = 0x7f090038;
        public static final int nm_push_custom_notification_folded_view = 0x7f090039;
        public static final int nm_push_custom_notification_unfolded_image_view = 0x7f09003a;
        public static final int nm_push_custom_notification_unfolded_text_view = 0x7f09003b;

        private layout() {}
    }

    public static final class string {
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
        /*
            Promotion
         */
        public static final int nm_failed_to_purchase = 0x7f0c0068;

        public static final int nm_promotion_not_show_today = 0x7f0c0079;

        public static final int nm_promotion_unexpected_error = 0x7f0c007a;

        /*
            start
         */
        public static final int nm_uiview_download_game_cancle = 0x7f0c0099;

        public static final int nm_uiview_download_game_confirm = 0x7f0c009a;

        public static final int nm_uiview_download_game_desc = 0x7f0c009b;

        public static final int nm_uiview_network_error = 0x7f0c009c;

        public static final int nm_uiview_ok = 0x7f0c009d;

        public static final int nm_uiview_start_game_cancle = 0x7f0c009e;

        public static final int nm_uiview_start_game_confirm = 0x7f0c009f;

        public static final int nm_uiview_start_game_desc = 0x7f0c00a0;

        /*
            Push
         */
        public static final int push_close = 0x7f0c00a4;
        public static final int push_run = 0x7f0c00a5;

        private string() {}
    }

    /** Styleable array 선언 */
    public static final class styleable {
        /**
         * Attributes that can be used with a AdsAttrs.
         * @see #AdsAttrs_adSize
         * @see #AdsAttrs_adSizes
         * @see #AdsAttrs_adUnitId
         */
        public static final int[] AdsAttrs = {
                0x7f020022, 0x7f020023,
                0x7f020024
        };
        /** Offset of adSize in {@link #AdsAttrs}. */
        public static final int AdsAttrs_adSize = 0;
        /** Offset of adSizes in {@link #AdsAttrs}. */
        public static final int AdsAttrs_adSizes = 1;
        /** Offset of adUnitId in {@link #AdsAttrs}. */
        public static final int AdsAttrs_adUnitId = 2;
        /**
         * Attributes that can be used with a LoadingImageView.
         * @see #LoadingImageView_circleCrop
         * @see #LoadingImageView_imageAspectRatio
         * @see #LoadingImageView_imageAspectRatioAdjust
         */
        public static final int[] LoadingImageView = {
                0x7f020051, 0x7f0200a3,
                0x7f0200a4
        };
        /** Offset of circleCrop in {@link #LoadingImageView}. */
        public static final int LoadingImageView_circleCrop = 0;
        /** Offset of imageAspectRatio in {@link #LoadingImageView}. */
        public static final int LoadingImageView_imageAspectRatio = 1;
        /** Offset of imageAspectRatioAdjust in {@link #LoadingImageView}. */
        public static final int LoadingImageView_imageAspectRatioAdjust = 2;
        /**
         * Attributes that can be used with a SignInButton.
         * @see #SignInButton_buttonSize
         * @see #SignInButton_colorScheme
         * @see #SignInButton_scopeUris
         */
        public static final int[] SignInButton = {
                0x7f020043, 0x7f020060,
                0x7f0200da
        };

        /** Offset of buttonSize in {@link #SignInButton}. */
        public static final int SignInButton_buttonSize = 0;

        /** Offset of colorScheme in {@link #SignInButton}. */
        public static final int SignInButton_colorScheme = 1;

        /** Offset of scopeUris in {@link #SignInButton}. */
        public static final int SignInButton_scopeUris = 2;

        private styleable() {}
    }

    /* Application theme */
    public static final class style {
        public static final int Theme_IAPTheme = 0x7f0d011b;

        private style() {}
    }

}

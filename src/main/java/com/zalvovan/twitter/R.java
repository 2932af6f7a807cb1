package com.zalvovan.twitter;

public final class R {
	private R() {
	}

	public static final class attr {
		public static final int adSize = 2130837538;
		public static final int adSizes = 2130837539;
		public static final int adUnitId = 2130837540;
		public static final int buttonSize = 2130837571;
		public static final int circleCrop = 2130837585;
		public static final int colorScheme = 2130837600;
		public static final int font = 2130837647;
		public static final int fontProviderAuthority = 2130837649;
		public static final int fontProviderCerts = 2130837650;
		public static final int fontProviderFetchStrategy = 2130837651;
		public static final int fontProviderFetchTimeout = 2130837652;
		public static final int fontProviderPackage = 2130837653;
		public static final int fontProviderQuery = 2130837654;
		public static final int fontStyle = 2130837655;
		public static final int fontWeight = 2130837656;
		public static final int imageAspectRatio = 2130837667;
		public static final int imageAspectRatioAdjust = 2130837668;
		public static final int scopeUris = 2130837722;

		private attr() {
		}
	}

	public static final class bool {
		public static final int abc_action_bar_embed_tabs = 2130903040;

		private bool() {
		}
	}

	public static final class color {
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
		public static final int common_google_signin_btn_tint = 2130968649;
		public static final int notification_action_color_filter = 2130968681;
		public static final int notification_icon_bg_color = 2130968682;
		public static final int notification_material_background_media_default_color = 2130968683;
		public static final int primary_text_default_material_dark = 2130968688;
		public static final int ripple_material_light = 2130968693;
		public static final int secondary_text_default_material_dark = 2130968694;
		public static final int secondary_text_default_material_light = 2130968695;

		private color() {
		}
	}

	public static final class dimen {
		public static final int compat_button_inset_horizontal_material = 2131034206;
		public static final int compat_button_inset_vertical_material = 2131034207;
		public static final int compat_button_padding_horizontal_material = 2131034208;
		public static final int compat_button_padding_vertical_material = 2131034209;
		public static final int compat_control_corner_material = 2131034210;
		public static final int nm_twitter_webview_controller_height = 2131034310;
		public static final int nm_twitter_webview_gnb_button_height = 2131034311;
		public static final int nm_twitter_webview_gnb_button_width = 2131034312;
		public static final int nm_twitter_webview_gnb_height = 2131034313;
		public static final int nm_twitter_webview_progressbar_height = 2131034314;
		public static final int notification_action_icon_size = 2131034315;
		public static final int notification_action_text_size = 2131034316;
		public static final int notification_big_circle_margin = 2131034317;
		public static final int notification_content_margin_start = 2131034318;
		public static final int notification_large_icon_height = 2131034319;
		public static final int notification_large_icon_width = 2131034320;
		public static final int notification_main_column_padding_top = 2131034321;
		public static final int notification_media_narrow_margin = 2131034322;
		public static final int notification_right_icon_size = 2131034323;
		public static final int notification_right_side_padding_top = 2131034324;
		public static final int notification_small_icon_background_padding = 2131034325;
		public static final int notification_small_icon_size_as_large = 2131034326;
		public static final int notification_subtext_size = 2131034327;
		public static final int notification_top_pad = 2131034328;
		public static final int notification_top_pad_large_text = 2131034329;
		public static final int uiview_gnb_height = 2131034338;
		public static final int uiview_gnb_left_button_width = 2131034339;
		public static final int uiview_gnb_right_button_width = 2131034340;

		private dimen() {
		}
	}

	public static final class drawable {
		public static final int common_full_open_on_phone = 2131099761;
		public static final int common_google_signin_btn_icon_dark = 2131099762;
		public static final int common_google_signin_btn_icon_dark_focused = 2131099763;
		public static final int common_google_signin_btn_icon_dark_normal = 2131099764;
		public static final int common_google_signin_btn_icon_dark_normal_background = 2131099765;
		public static final int common_google_signin_btn_icon_disabled = 2131099766;
		public static final int common_google_signin_btn_icon_light = 2131099767;
		public static final int common_google_signin_btn_icon_light_focused = 2131099768;
		public static final int common_google_signin_btn_icon_light_normal = 2131099769;
		public static final int common_google_signin_btn_icon_light_normal_background = 2131099770;
		public static final int common_google_signin_btn_text_dark = 2131099771;
		public static final int common_google_signin_btn_text_dark_focused = 2131099772;
		public static final int common_google_signin_btn_text_dark_normal = 2131099773;
		public static final int common_google_signin_btn_text_dark_normal_background = 2131099774;
		public static final int common_google_signin_btn_text_disabled = 2131099775;
		public static final int common_google_signin_btn_text_light = 2131099776;
		public static final int common_google_signin_btn_text_light_focused = 2131099777;
		public static final int common_google_signin_btn_text_light_normal = 2131099778;
		public static final int common_google_signin_btn_text_light_normal_background = 2131099779;
		public static final int googleg_disabled_color_18 = 2131099780;
		public static final int googleg_standard_color_18 = 2131099781;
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
		public static final int nm_twitter_webview_back_button = 2131100039;
		public static final int nm_twitter_webview_back_button_disabled = 2131100040;
		public static final int nm_twitter_webview_back_button_drawable = 2131100041;
		public static final int nm_twitter_webview_back_button_enabled = 2131100042;
		public static final int nm_twitter_webview_browser_button_disabled = 2131100043;
		public static final int nm_twitter_webview_browser_button_drawable = 2131100044;
		public static final int nm_twitter_webview_browser_button_enabled = 2131100045;
		public static final int nm_twitter_webview_close_button = 2131100046;
		public static final int nm_twitter_webview_dimmed_back_button = 2131100047;
		public static final int nm_twitter_webview_forward_button_disabled = 2131100048;
		public static final int nm_twitter_webview_forward_button_drawable = 2131100049;
		public static final int nm_twitter_webview_forward_button_enabled = 2131100050;
		public static final int nm_twitter_webview_progressbar = 2131100051;
		public static final int nm_twitter_webview_refresh_button_disabled = 2131100052;
		public static final int nm_twitter_webview_refresh_button_drawable = 2131100053;
		public static final int nm_twitter_webview_refresh_button_enabled = 2131100054;
		public static final int nm_twitter_webview_round_rect = 2131100055;
		public static final int nm_twitter_webview_stop_button_disabled = 2131100056;
		public static final int nm_twitter_webview_stop_button_drawable = 2131100057;
		public static final int nm_twitter_webview_stop_button_enabled = 2131100058;
		public static final int notification_action_background = 2131100059;
		public static final int notification_bg = 2131100060;
		public static final int notification_bg_low = 2131100061;
		public static final int notification_bg_low_normal = 2131100062;
		public static final int notification_bg_low_pressed = 2131100063;
		public static final int notification_bg_normal = 2131100064;
		public static final int notification_bg_normal_pressed = 2131100065;
		public static final int notification_icon_background = 2131100066;
		public static final int notification_template_icon_bg = 2131100067;
		public static final int notification_template_icon_low_bg = 2131100068;
		public static final int notification_tile_bg = 2131100069;
		public static final int notify_panel_notification_icon_bg = 2131100070;

		private drawable() {
		}
	}

	public static final class id {
		public static final int action0 = 2131165190;
		public static final int action_container = 2131165198;
		public static final int action_divider = 2131165200;
		public static final int action_image = 2131165201;
		public static final int action_text = 2131165207;
		public static final int actions = 2131165208;
		public static final int adjust_height = 2131165211;
		public static final int adjust_width = 2131165212;
		public static final int async = 2131165216;
		public static final int auto = 2131165217;
		public static final int blocking = 2131165220;
		public static final int button = 2131165223;
		public static final int cancel_action = 2131165225;
		public static final int center = 2131165227;
		public static final int chronometer = 2131165231;
		public static final int dark = 2131165249;
		public static final int dialog_left_button = 2131165252;
		public static final int dialog_message_text = 2131165253;
		public static final int dialog_right_button = 2131165254;
		public static final int end_padder = 2131165259;
		public static final int forever = 2131165265;
		public static final int icon = 2131165268;
		public static final int icon_group = 2131165269;
		public static final int icon_only = 2131165270;
		public static final int info = 2131165273;
		public static final int italic = 2131165275;
		public static final int light = 2131165278;
		public static final int line1 = 2131165279;
		public static final int line3 = 2131165280;
		public static final int media_actions = 2131165292;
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
		public static final int nm_twitter_webview_Frame = 2131165530;
		public static final int nm_twitter_webview_backpressed = 2131165531;
		public static final int nm_twitter_webview_browser = 2131165532;
		public static final int nm_twitter_webview_close = 2131165533;
		public static final int nm_twitter_webview_controller = 2131165534;
		public static final int nm_twitter_webview_dimmed_stroke_view = 2131165535;
		public static final int nm_twitter_webview_error_layout = 2131165536;
		public static final int nm_twitter_webview_floating_back = 2131165537;
		public static final int nm_twitter_webview_forward = 2131165538;
		public static final int nm_twitter_webview_progressbar = 2131165539;
		public static final int nm_twitter_webview_refresh = 2131165540;
		public static final int nm_twitter_webview_safe_area = 2131165541;
		public static final int nm_twitter_webview_stop = 2131165542;
		public static final int nm_twitter_webview_title = 2131165543;
		public static final int nm_twitter_webview_title_stroke_view = 2131165544;
		public static final int nm_twitter_webview_titlebar = 2131165545;
		public static final int nm_twitter_webview_webview = 2131165546;
		public static final int none = 2131165547;
		public static final int normal = 2131165548;
		public static final int notification_background = 2131165549;
		public static final int notification_main_column = 2131165550;
		public static final int notification_main_column_container = 2131165551;
		public static final int radio = 2131165558;
		public static final int right_icon = 2131165560;
		public static final int right_side = 2131165561;
		public static final int standard = 2131165587;
		public static final int status_bar_latest_event_content = 2131165589;
		public static final int tag_transition_group = 2131165593;
		public static final int text = 2131165594;
		public static final int text2 = 2131165595;
		public static final int time = 2131165598;
		public static final int title = 2131165599;
		public static final int wide = 2131165608;
		public static final int wrap_content = 2131165610;

		private id() {
		}
	}

	public static final class integer {
		public static final int cancel_button_image_alpha = 2131230722;
		public static final int google_play_services_version = 2131230724;
		public static final int status_bar_notification_info_maxnum = 2131230725;

		private integer() {
		}
	}

	public static final class layout {
		public static final int nm_confirm_dialog_no_titlebar = 2131296298;
		public static final int nm_network_error = 2131296307;
		public static final int nm_promotion_view = 2131296312;
		public static final int nm_push_custom_notification_folded_view = 2131296313;
		public static final int nm_push_custom_notification_unfolded_image_view = 2131296314;
		public static final int nm_push_custom_notification_unfolded_text_view = 2131296315;
		public static final int nm_twitter_webview_dimmed = 2131296322;
		public static final int notification_action = 2131296323;
		public static final int notification_action_tombstone = 2131296324;
		public static final int notification_media_action = 2131296325;
		public static final int notification_media_cancel_action = 2131296326;
		public static final int notification_template_big_media = 2131296327;
		public static final int notification_template_big_media_custom = 2131296328;
		public static final int notification_template_big_media_narrow = 2131296329;
		public static final int notification_template_big_media_narrow_custom = 2131296330;
		public static final int notification_template_custom_big = 2131296331;
		public static final int notification_template_icon_group = 2131296332;
		public static final int notification_template_lines_media = 2131296333;
		public static final int notification_template_media = 2131296334;
		public static final int notification_template_media_custom = 2131296335;
		public static final int notification_template_part_chronometer = 2131296336;
		public static final int notification_template_part_time = 2131296337;

		private layout() {
		}
	}

	public static final class string {
		public static final int common_google_play_services_enable_button = 2131492923;
		public static final int common_google_play_services_enable_text = 2131492924;
		public static final int common_google_play_services_enable_title = 2131492925;
		public static final int common_google_play_services_install_button = 2131492926;
		public static final int common_google_play_services_install_text = 2131492927;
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
		public static final int fcm_fallback_notification_channel_label = 2131492942;
		public static final int nm_failed_to_purchase = 2131492968;
		public static final int nm_promotion_not_show_today = 2131492985;
		public static final int nm_promotion_unexpected_error = 2131492986;
		public static final int nm_twitter_webview_confirm = 2131493014;
		public static final int nm_twitter_webview_not_show_today = 2131493015;
		public static final int nm_twitter_webview_unexpected_error = 2131493016;
		public static final int nm_uiview_download_game_cancle = 2131493017;
		public static final int nm_uiview_download_game_confirm = 2131493018;
		public static final int nm_uiview_download_game_desc = 2131493019;
		public static final int nm_uiview_network_error = 2131493020;
		public static final int nm_uiview_ok = 2131493021;
		public static final int nm_uiview_start_game_cancle = 2131493022;
		public static final int nm_uiview_start_game_confirm = 2131493023;
		public static final int nm_uiview_start_game_desc = 2131493024;
		public static final int nm_uiview_upload_extension_error = 2131493025;
		public static final int nm_uiview_upload_size_error = 2131493026;
		public static final int push_close = 2131493028;
		public static final int push_run = 2131493029;
		public static final int s1 = 2131493030;
		public static final int s2 = 2131493031;
		public static final int s3 = 2131493032;
		public static final int s4 = 2131493033;
		public static final int s5 = 2131493034;
		public static final int s6 = 2131493035;
		public static final int status_bar_notification_info_overflow = 2131493038;

		private string() {
		}
	}

	public static final class style {
		public static final int TextAppearance_Compat_Notification = 2131558649;
		public static final int TextAppearance_Compat_Notification_Info = 2131558650;
		public static final int TextAppearance_Compat_Notification_Info_Media = 2131558651;
		public static final int TextAppearance_Compat_Notification_Line2 = 2131558652;
		public static final int TextAppearance_Compat_Notification_Line2_Media = 2131558653;
		public static final int TextAppearance_Compat_Notification_Media = 2131558654;
		public static final int TextAppearance_Compat_Notification_Time = 2131558655;
		public static final int TextAppearance_Compat_Notification_Time_Media = 2131558656;
		public static final int TextAppearance_Compat_Notification_Title = 2131558657;
		public static final int TextAppearance_Compat_Notification_Title_Media = 2131558658;
		public static final int Theme_IAPTheme = 2131558683;
		public static final int Widget_Compat_NotificationActionContainer = 2131558765;
		public static final int Widget_Compat_NotificationActionText = 2131558766;

		private style() {
		}
	}

	public static final class styleable {
		public static final int[] AdsAttrs = {2130837538, 2130837539, 2130837540};
		public static final int AdsAttrs_adSize = 0;
		public static final int AdsAttrs_adSizes = 1;
		public static final int AdsAttrs_adUnitId = 2;
		public static final int[] FontFamily = {2130837649, 2130837650, 2130837651, 2130837652, 2130837653, 2130837654};
		public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, 2130837647, 2130837655, 2130837656};
		public static final int FontFamilyFont_android_font = 0;
		public static final int FontFamilyFont_android_fontStyle = 2;
		public static final int FontFamilyFont_android_fontWeight = 1;
		public static final int FontFamilyFont_font = 3;
		public static final int FontFamilyFont_fontStyle = 4;
		public static final int FontFamilyFont_fontWeight = 5;
		public static final int FontFamily_fontProviderAuthority = 0;
		public static final int FontFamily_fontProviderCerts = 1;
		public static final int FontFamily_fontProviderFetchStrategy = 2;
		public static final int FontFamily_fontProviderFetchTimeout = 3;
		public static final int FontFamily_fontProviderPackage = 4;
		public static final int FontFamily_fontProviderQuery = 5;
		public static final int[] LoadingImageView = {2130837585, 2130837667, 2130837668};
		public static final int LoadingImageView_circleCrop = 0;
		public static final int LoadingImageView_imageAspectRatio = 1;
		public static final int LoadingImageView_imageAspectRatioAdjust = 2;
		public static final int[] SignInButton = {2130837571, 2130837600, 2130837722};
		public static final int SignInButton_buttonSize = 0;
		public static final int SignInButton_colorScheme = 1;
		public static final int SignInButton_scopeUris = 2;

		private styleable() {
		}
	}
}

package com.zalvovan.promotion;

public final class R {
	private R() {}

	public static final class attr {
		public static final int adSize=0x7F020022;
		public static final int adSizes=0x7F020023;
		public static final int adUnitId=0x7F020024;
		public static final int buttonSize=0x7F020043;
		public static final int circleCrop=0x7F020051;
		public static final int colorScheme=0x7F020060;
		public static final int imageAspectRatio=0x7F0200A3;
		public static final int imageAspectRatioAdjust=0x7F0200A4;
		public static final int scopeUris=0x7F0200DA;

		private attr() {}
	}
	public static final class color {
		public static final int common_google_signin_btn_text_dark=0x7F03003F;
		public static final int common_google_signin_btn_text_dark_default=0x7F030040;
		public static final int common_google_signin_btn_text_dark_disabled=0x7F030041;
		public static final int common_google_signin_btn_text_dark_focused=0x7F030042;
		public static final int common_google_signin_btn_text_dark_pressed=0x7F030043;
		public static final int common_google_signin_btn_text_light=0x7F030044;
		public static final int common_google_signin_btn_text_light_default=0x7F030045;
		public static final int common_google_signin_btn_text_light_disabled=0x7F030046;
		public static final int common_google_signin_btn_text_light_focused=0x7F030047;
		public static final int common_google_signin_btn_text_light_pressed=0x7F030048;

		private color() {}
	}
	public static final class dimen {
		public static final int nm_promotion_v2_controller_height=0x7F0400A2;
		public static final int nm_promotion_v2_gnb_button_height=0x7F0400A3;
		public static final int nm_promotion_v2_gnb_button_width=0x7F0400A4;
		public static final int nm_promotion_v2_gnb_height=0x7F0400A5;
		public static final int nm_promotion_v2_progressbar_height=0x7F0400A6;
		public static final int uiview_gnb_height=0x7F0400E2;
		public static final int uiview_gnb_left_button_width=0x7F0400E3;
		public static final int uiview_gnb_right_button_width=0x7F0400E4;

		private dimen() {}
	}
	public static final class drawable {
		public static final int common_full_open_on_phone=0x7F050071;
		public static final int common_google_signin_btn_icon_dark=0x7F050072;
		public static final int common_google_signin_btn_icon_dark_focused=0x7F050073;
		public static final int common_google_signin_btn_icon_dark_normal=0x7F050074;
		public static final int common_google_signin_btn_icon_light=0x7F050077;
		public static final int common_google_signin_btn_icon_light_focused=0x7F050078;
		public static final int common_google_signin_btn_icon_light_normal=0x7F050079;
		public static final int common_google_signin_btn_text_dark=0x7F05007B;
		public static final int common_google_signin_btn_text_dark_focused=0x7F05007C;
		public static final int common_google_signin_btn_text_dark_normal=0x7F05007D;
		public static final int common_google_signin_btn_text_light=0x7F050080;
		public static final int common_google_signin_btn_text_light_focused=0x7F050081;
		public static final int common_google_signin_btn_text_light_normal=0x7F050082;
		public static final int ic_plusone_medium_off_client=0x7F050086;
		public static final int ic_plusone_small_off_client=0x7F050087;
		public static final int ic_plusone_standard_off_client=0x7F050088;
		public static final int ic_plusone_tall_off_client=0x7F050089;
		public static final int nm_dialog_background=0x7F0500EF;
		public static final int nm_dialog_left_button=0x7F0500F0;
		public static final int nm_dialog_right_button=0x7F0500F1;
		public static final int nm_network_error_character=0x7F050114;
		public static final int nm_progress=0x7F050130;
		public static final int nm_promotion_checkbox=0x7F050131;
		public static final int nm_promotion_checkbox_checked=0x7F050132;
		public static final int nm_promotion_checkbox_drawable=0x7F050133;
		public static final int nm_promotion_close_button=0x7F050134;
		public static final int nm_promotion_close_button_drawable=0x7F050135;
		public static final int nm_promotion_close_button_pressed=0x7F050136;
		public static final int nm_promotion_progressbar=0x7F050137;
		public static final int nm_promotion_progressbar_1=0x7F050138;
		public static final int nm_promotion_progressbar_2=0x7F050139;
		public static final int nm_promotion_progressbar_3=0x7F05013A;
		public static final int nm_promotion_progressbar_4=0x7F05013B;
		public static final int nm_promotion_title_background=0x7F05013C;
		public static final int nm_promotion_v2_back_button=0x7F05013D;
		public static final int nm_promotion_v2_back_button_disabled=0x7F05013E;
		public static final int nm_promotion_v2_back_button_drawable=0x7F05013F;
		public static final int nm_promotion_v2_back_button_enabled=0x7F050140;
		public static final int nm_promotion_v2_browser_button_disabled=0x7F050141;
		public static final int nm_promotion_v2_browser_button_drawable=0x7F050142;
		public static final int nm_promotion_v2_browser_button_enabled=0x7F050143;
		public static final int nm_promotion_v2_checkbox=0x7F050144;
		public static final int nm_promotion_v2_checkbox_checked=0x7F050145;
		public static final int nm_promotion_v2_checkbox_drawable=0x7F050146;
		public static final int nm_promotion_v2_close_button=0x7F050147;
		public static final int nm_promotion_v2_dimmed_back_button=0x7F050148;
		public static final int nm_promotion_v2_do_not_show_today=0x7F050149;
		public static final int nm_promotion_v2_down=0x7F05014A;
		public static final int nm_promotion_v2_forward_button_disabled=0x7F05014B;
		public static final int nm_promotion_v2_forward_button_drawable=0x7F05014C;
		public static final int nm_promotion_v2_forward_button_enabled=0x7F05014D;
		public static final int nm_promotion_v2_progressbar=0x7F05014E;
		public static final int nm_promotion_v2_refresh_button_disabled=0x7F05014F;
		public static final int nm_promotion_v2_refresh_button_drawable=0x7F050150;
		public static final int nm_promotion_v2_refresh_button_enabled=0x7F050151;
		public static final int nm_promotion_v2_round_rect=0x7F050152;
		public static final int nm_promotion_v2_share_button_disabled=0x7F050153;
		public static final int nm_promotion_v2_share_button_drawable=0x7F050154;
		public static final int nm_promotion_v2_share_button_enabled=0x7F050155;
		public static final int nm_promotion_v2_stop_button_disabled=0x7F050156;
		public static final int nm_promotion_v2_stop_button_drawable=0x7F050157;
		public static final int nm_promotion_v2_stop_button_enabled=0x7F050158;

		private drawable() {}
	}
	public static final class id {
		public static final int adjust_height=0x7F06001B;
		public static final int adjust_width=0x7F06001C;
		public static final int auto=0x7F060021;
		public static final int button=0x7F060027;
		public static final int center=0x7F06002B;
		public static final int dark=0x7F060041;
		public static final int dialog_left_button=0x7F060044;
		public static final int dialog_message_text=0x7F060045;
		public static final int dialog_right_button=0x7F060046;
		public static final int icon_only=0x7F060056;
		public static final int light=0x7F06005E;
		public static final int nm_promotion_bottom_layout=0x7F0600EB;
		public static final int nm_promotion_checkbox=0x7F0600EC;
		public static final int nm_promotion_closebutton=0x7F0600ED;
		public static final int nm_promotion_error_layout=0x7F0600EE;
		public static final int nm_promotion_framelayout=0x7F0600EF;
		public static final int nm_promotion_imageview_layout=0x7F0600F0;
		public static final int nm_promotion_layout=0x7F0600F1;
		public static final int nm_promotion_link_webview_framelayout=0x7F0600F2;
		public static final int nm_promotion_loading=0x7F0600F3;
		public static final int nm_promotion_safe_area=0x7F0600F4;
		public static final int nm_promotion_scrollview=0x7F0600F5;
		public static final int nm_promotion_textview=0x7F0600F6;
		public static final int nm_promotion_v2_Frame=0x7F0600F7;
		public static final int nm_promotion_v2_backpressed=0x7F0600F8;
		public static final int nm_promotion_v2_browser=0x7F0600F9;
		public static final int nm_promotion_v2_checkbox=0x7F0600FA;
		public static final int nm_promotion_v2_checkbox_layout=0x7F0600FB;
		public static final int nm_promotion_v2_controller=0x7F0600FC;
		public static final int nm_promotion_v2_dimmed_stroke_view=0x7F0600FD;
		public static final int nm_promotion_v2_down=0x7F0600FE;
		public static final int nm_promotion_v2_floating_back=0x7F0600FF;
		public static final int nm_promotion_v2_forward=0x7F060100;
		public static final int nm_promotion_v2_fullscreen=0x7F060101;
		public static final int nm_promotion_v2_imageview_layout=0x7F060102;
		public static final int nm_promotion_v2_imageview_scrollview=0x7F060103;
		public static final int nm_promotion_v2_layout=0x7F060104;
		public static final int nm_promotion_v2_progressbar=0x7F060105;
		public static final int nm_promotion_v2_refresh=0x7F060106;
		public static final int nm_promotion_v2_share=0x7F060107;
		public static final int nm_promotion_v2_stop=0x7F060108;
		public static final int nm_promotion_v2_textview=0x7F060109;
		public static final int nm_promotion_v2_title=0x7F06010A;
		public static final int nm_promotion_v2_title_stroke_view=0x7F06010B;
		public static final int nm_promotion_v2_titlebar=0x7F06010C;
		public static final int nm_promotion_v2_view_close=0x7F06010D;
		public static final int nm_promotion_v2_view_error_layout=0x7F06010E;
		public static final int nm_promotion_v2_view_link_webview=0x7F06010F;
		public static final int nm_promotion_v2_webview_framelayout=0x7F060110;
		public static final int nm_push_content=0x7F060111;
		public static final int nm_push_content_image=0x7F060112;
		public static final int nm_push_content_layout=0x7F060113;
		public static final int nm_push_custom_notification=0x7F060114;
		public static final int nm_push_icon_image=0x7F060115;
		public static final int nm_push_time=0x7F060116;
		public static final int nm_push_title=0x7F060117;
		public static final int none=0x7F06016B;
		public static final int normal=0x7F06016C;
		public static final int radio=0x7F060176;
		public static final int standard=0x7F060193;
		public static final int text=0x7F06019A;
		public static final int text2=0x7F06019B;
		public static final int wide=0x7F0601A8;
		public static final int wrap_content=0x7F0601AA;

		private id() {}
	}
	public static final class integer {
		public static final int google_play_services_version=0x7F070004;

		private integer() {}
	}
	public static final class layout {
		public static final int nm_confirm_dialog_no_titlebar=0x7F08002A;
		public static final int nm_network_error=0x7F080033;
		public static final int nm_promotion_v2_dimmed_view=0x7F080036;
		public static final int nm_promotion_v2_view=0x7F080037;
		public static final int nm_promotion_view=0x7F080038;
		public static final int nm_push_custom_notification_folded_view=0x7F080039;
		public static final int nm_push_custom_notification_unfolded_image_view=0x7F08003A;
		public static final int nm_push_custom_notification_unfolded_text_view=0x7F08003B;

		private layout() {}
	}
	public static final class string {
		public static final int common_google_play_services_enable_button=0x7F0B003B;
		public static final int common_google_play_services_enable_text=0x7F0B003C;
		public static final int common_google_play_services_enable_title=0x7F0B003D;
		public static final int common_google_play_services_install_button=0x7F0B003E;
		public static final int common_google_play_services_install_title=0x7F0B0040;
		public static final int common_google_play_services_notification_ticker=0x7F0B0042;
		public static final int common_google_play_services_unknown_issue=0x7F0B0043;
		public static final int common_google_play_services_unsupported_text=0x7F0B0044;
		public static final int common_google_play_services_update_button=0x7F0B0045;
		public static final int common_google_play_services_update_text=0x7F0B0046;
		public static final int common_google_play_services_update_title=0x7F0B0047;
		public static final int common_google_play_services_updating_text=0x7F0B0048;
		public static final int common_google_play_services_wear_update_text=0x7F0B0049;
		public static final int common_open_on_phone=0x7F0B004A;
		public static final int common_signin_button_text=0x7F0B004B;
		public static final int common_signin_button_text_long=0x7F0B004C;
		public static final int nm_failed_to_purchase=0x7F0B0068;
		public static final int nm_promotion_not_show_today=0x7F0B0079;
		public static final int nm_promotion_unexpected_error=0x7F0B007A;
		public static final int nm_promotion_v2_confirm=0x7F0B007B;
		public static final int nm_promotion_v2_not_show_today=0x7F0B007C;
		public static final int nm_promotion_v2_purchase_fail=0x7F0B007D;
		public static final int nm_promotion_v2_unexpected_error=0x7F0B007E;
		public static final int nm_uiview_download_game_cancle=0x7F0B0099;
		public static final int nm_uiview_download_game_confirm=0x7F0B009A;
		public static final int nm_uiview_download_game_desc=0x7F0B009B;
		public static final int nm_uiview_network_error=0x7F0B009C;
		public static final int nm_uiview_ok=0x7F0B009D;
		public static final int nm_uiview_start_game_cancle=0x7F0B009E;
		public static final int nm_uiview_start_game_confirm=0x7F0B009F;
		public static final int nm_uiview_start_game_desc=0x7F0B00A0;
		public static final int push_close=0x7F0B00A4;
		public static final int push_run=0x7F0B00A5;

		private string() {}
	}
	public static final class style {
		public static final int Theme_IAPTheme=0x7F0C011B;

		private style() {}
	}
	public static final class styleable {
		public static final int[] AdsAttrs={
			0x7F020022, 0x7F020023, 0x7F020024
		};
		public static final int AdsAttrs_adSize=0;
		public static final int AdsAttrs_adSizes=1;
		public static final int AdsAttrs_adUnitId=2;
		public static final int[] LoadingImageView={
			0x7F020051, 0x7F0200A3, 0x7F0200A4
		};
		public static final int LoadingImageView_circleCrop=0;
		public static final int LoadingImageView_imageAspectRatio=1;
		public static final int LoadingImageView_imageAspectRatioAdjust=2;
		public static final int[] SignInButton={
			0x7F020043, 0x7F020060, 0x7F0200DA
		};
		public static final int SignInButton_buttonSize=0;
		public static final int SignInButton_colorScheme=1;
		public static final int SignInButton_scopeUris=2;

		private styleable() {}
	}
}

package com.zalvovan.termsofservice;

public final class R {
	private R() {}

	public static final class attr {
		/**
		 * Fixed ad size, specified as one of the following constants: <ul>
		 * <li>{@code BANNER}</li> <li>{@code FULL_BANNER}</li>
		 * <li>{@code LEADERBOARD}</li> <li>{@code MEDIUM_RECTANGLE}</li>
		 * <li>{@code SMART_BANNER}</li> <li>{@code WIDE_SKYSCRAPER}</li> </ul>
		 *
		 *
		 * <p>Must be a <b>reference to another resource, in the form
		 * "{@code @[+][package:]type:name}"</b> or a <b>string value</b>. May be
		 * a <b>reference to another resource</b>, of the form
		 * "{@code @[+][package:]type:name}" or to a <b>theme attribute</b>, of
		 * the form "{@code ?[package:][type:]name}".
		 */
		public static final int adSize = 0x7f020022;

		/**
		 * Flexible ad size(s). This attribute can be used to specify an array of
		 * {@code AdSize}s, passed in through a comma seperated string; to
		 * specify a {@code SMART_BANNER}, simply pass the string
		 * {@code SMART_BANNER}.
		 *
		 *
		 * <p>Must be a <b>reference to another resource, in the form
		 * "{@code @[+][package:]type:name}"</b> or a <b>string value</b>. May be
		 * a <b>reference to another resource</b>, of the form
		 * "{@code @[+][package:]type:name}" or to a <b>theme attribute</b>, of
		 * the form "{@code ?[package:][type:]name}".
		 */
		public static final int adSizes = 0x7f020023;

		/**
		 * The AdMob ad unit ID.
		 *
		 *
		 * <p>Must be a <b>reference to another resource, in the form
		 * "{@code @[+][package:]type:name}"</b> or a <b>string value</b>. May be
		 * a <b>reference to another resource</b>, of the form
		 * "{@code @[+][package:]type:name}" or to a <b>theme attribute</b>, of
		 * the form "{@code ?[package:][type:]name}".
		 */
		public static final int adUnitId = 0x7f020024;

		/**
		 * The size of the button. Choices are: standard, wide and icon_only.
		 *
		 *
		 * <p>Must be one of the following constant values.</p>
		 *
		 * <table> <colgroup align="left" /> <colgroup align="left" /> <colgroup
		 * align="left" /> <tr><th>Constant</th><th>Value</th><th>Description</th></tr>
		 * <tr><td><code>standard</code></td><td>0</td><td> </td></tr>
		 * <tr><td><code>wide</code></td><td>1</td><td> </td></tr>
		 * <tr><td><code>icon_only</code></td><td>2</td><td> </td></tr> </table>
		 */
		public static final int buttonSize = 0x7f020043;

		/**
		 * Specified to make loaded image circle cropped.
		 */
		public static final int circleCrop = 0x7f020051;

		/**
		 * The color scheme used for the button. Supported colors are light, dark
		 * and auto. The default is light.
		 *
		 *
		 * <p>Must be one of the following constant values.</p>
		 *
		 * <table> <colgroup align="left" /> <colgroup align="left" /> <colgroup
		 * align="left" /> <tr><th>Constant</th><th>Value</th><th>Description</th></tr>
		 * <tr><td><code>light</code></td><td>0</td><td> </td></tr>
		 * <tr><td><code>dark</code></td><td>1</td><td> </td></tr>
		 * <tr><td><code>auto</code></td><td>2</td><td> </td></tr> </table>
		 */
		public static final int colorScheme = 0x7f020060;

		/**
		 * The float value defines the aspect ratio of the image (relative to its
		 * width) that should be used to show the image.
		 */
		public static final int imageAspectRatio = 0x7f0200a3;

		/**
		 * The adjustViewBound attribute translates to the adjustViewBound
		 * property of internal ImageView.
		 */
		public static final int imageAspectRatioAdjust = 0x7f0200a4;

		/**
		 * The set of additional scopes to request beyond basic profile.
		 */
		public static final int scopeUris = 0x7f0200da;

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

		/**
		 * Terms of Service를 표시하기 위한 Dialog의 Background color
		 */
		public static final int nm_tos_cpp_background_1 = 0x7f04005f;

		/**
		 * Terms of Service를 표시하기 위한 Dialog의 Background color
		 */
		public static final int nm_tos_cpp_background_2 = 0x7f040060;

		/**
		 * Terms of Service를 표시하기 위한 Dialog의 버튼 Text color
		 */
		public static final int nm_tos_cpp_button_text = 0x7f040061;

		/**
		 * Terms of Service를 표시하기 위한 Dialog의 CPP Color
		 */
		public static final int nm_tos_cpp_content_1 = 0x7f040062;

		/**
		 * Terms of Service를 표시하기 위한 Dialog의 CPP Color
		 */
		public static final int nm_tos_cpp_content_2 = 0x7f040063;

		/**
		 * Terms of Service를 표시하기 위한 Dialog의 Toggle이 선택된 Color
		 */
		public static final int nm_tos_cpp_content_3 = 0x7f040064;

		/**
		 * Terms of Service를 표시하기 위한 Dialog의 Toggle이 선택하지 않은 Color
		 */
		public static final int nm_tos_cpp_content_4 = 0x7f040065;

		/**
		 * Terms of Service를 표시하기 위한 Dialog의 선택되지 않은 항목 Color
		 */
		public static final int nm_tos_cpp_not_selected = 0x7f040066;

		/**
		 * Terms of Service를 표시하기 위한 Dialog의 Title Color
		 */
		public static final int nm_tos_cpp_title = 0x7f040067;

		public static final int nm_toskr_agree_color = 0x7f040068;

		private color() {}
	}

	public static final class dimen {
		public static final int nm_common_webview_controller_height = 0x7f05006f;
		public static final int nm_common_webview_gnb_button_height = 0x7f050070;
		public static final int nm_common_webview_gnb_button_width = 0x7f050071;
		public static final int nm_common_webview_gnb_height = 0x7f050072;
		public static final int nm_common_webview_progressbar_height = 0x7f050073;

		/**
		 * Common WebView의 넓이
		 */
		public static final int nm_tos_background_width = 0x7f0500a7;

		/**
		 * Common WebView의 viewController 높이
		 */
		public static final int nm_tos_controller_height = 0x7f0500a8;

		/**
		 * Terms of Service를 표시하기 위한 Dialog의 Age content의 layout weight
		 */
		public static final int nm_tos_cpp_age_content_margin_weight = 0x7f0500a9;

		/**
		 * Terms of Service를 표시하기 위한 Dialog의 Age content의 layout weight
		 */
		public static final int nm_tos_cpp_age_content_weight = 0x7f0500aa;

		/**
		 * Terms of Service를 표시하기 위한 Dialog의 Age 14세의 layout weight
		 */
		public static final int nm_tos_cpp_age_weight_1 = 0x7f0500ab;

		/**
		 * Terms of Service를 표시하기 위한 Dialog의 Age 30세의 layout weight
		 */
		public static final int nm_tos_cpp_age_weight_10 = 0x7f0500ac;

		/**
		 * Terms of Service를 표시하기 위한 Dialog의 Age 14세의 layout weight
		 */
		public static final int nm_tos_cpp_age_weight_2 = 0x7f0500ad;

		/**
		 * Terms of Service를 표시하기 위한 Dialog의 Age 15세의 layout weight
		 */
		public static final int nm_tos_cpp_age_weight_3 = 0x7f0500ae;

		/**
		 * Terms of Service를 표시하기 위한 Dialog의 Age 16세의 layout weight
		 */
		public static final int nm_tos_cpp_age_weight_4 = 0x7f0500af;

		/**
		 * Terms of Service를 표시하기 위한 Dialog의 Age 17세의 layout weight
		 */
		public static final int nm_tos_cpp_age_weight_5 = 0x7f0500b0;

		/**
		 * Terms of Service를 표시하기 위한 Dialog의 Age 18세의 layout weight
		 */
		public static final int nm_tos_cpp_age_weight_6 = 0x7f0500b1;

		/**
		 * Terms of Service를 표시하기 위한 Dialog의 Age 19세의 layout weight
		 */
		public static final int nm_tos_cpp_age_weight_7 = 0x7f0500b2;

		/**
		 * Terms of Service를 표시하기 위한 Dialog의 Age 20세의 layout weight
		 */
		public static final int nm_tos_cpp_age_weight_8 = 0x7f0500b3;

		/**
		 * Terms of Service를 표시하기 위한 Dialog의 Age 29세의 layout weight
		 */
		public static final int nm_tos_cpp_age_weight_9 = 0x7f0500b4;

		/**
		 * Terms of Service를 표시하기 위한 Dialog의 좌우 하단 ScrollView height에
		 * 대한 layout weight
		 */
		public static final int nm_tos_cpp_age_weight_height_bottom = 0x7f0500b5;

		/**
		 * Terms of Service를 표시하기 위한 Dialog의 좌우 중단 ScrollView height에
		 * 대한 layout weight
		 */
		public static final int nm_tos_cpp_age_weight_height_center = 0x7f0500b6;

		/**
		 * Terms of Service를 표시하기 위한 Dialog의 좌우 상단 ScrollView height에
		 * 대한 layout weight
		 */
		public static final int nm_tos_cpp_age_weight_height_top = 0x7f0500b7;

		/**
		 * Terms of Service를 표시하기 위한 Dialog의 좌우 ScrollView의 width에 대한
		 * layout weight
		 */
		public static final int nm_tos_cpp_age_weight_width_center = 0x7f0500b8;

		/**
		 * Terms of Service를 표시하기 위한 Dialog의 좌측 ScrollView의 width에 대한
		 * layout weight
		 */
		public static final int nm_tos_cpp_age_weight_width_left = 0x7f0500b9;

		/**
		 * Terms of Service를 표시하기 위한 Dialog의 우측 ScrollView의 width에 대한
		 * layout weight
		 */
		public static final int nm_tos_cpp_age_weight_width_right = 0x7f0500ba;

		/**
		 * Terms of Service를 표시하기 위한 Dialog의 하단 버튼 높이
		 */
		public static final int nm_tos_cpp_button_height = 0x7f0500bb;

		/**
		 * Terms of Service를 표시하기 위한 Dialog의 각종 Button의 Text Size
		 */
		public static final int nm_tos_cpp_button_text_size = 0x7f0500bc;

		/**
		 * Terms of Service를 표시하기 위한 Dialog의 Content 1 Text Size
		 */
		public static final int nm_tos_cpp_content_1_text_size = 0x7f0500bd;

		/**
		 * Terms of Service를 표시하기 위한 Dialog의 Content 2 Text Size
		 */
		public static final int nm_tos_cpp_content_2_text_size = 0x7f0500be;

		/**
		 * Terms of Service를 표시하기 위한 Dialog의 Content 3 Text Size
		 */
		public static final int nm_tos_cpp_content_3_text_size = 0x7f0500bf;

		/**
		 * Terms of Service를 표시하기 위한 Dialog의 Content 4 Text Size
		 */
		public static final int nm_tos_cpp_content_4_text_size = 0x7f0500c0;

		/**
		 * Terms of Service를 표시하기 위한 Dialog의 Title Text Size
		 */
		public static final int nm_tos_cpp_title_text_size = 0x7f0500c1;

		/**
		 * Common WebView의 GNB 높이
		 */
		public static final int nm_tos_gnb_button_height = 0x7f0500c2;

		/**
		 * Common WebView의 GNB 버튼 가로 길이
		 */
		public static final int nm_tos_gnb_button_width = 0x7f0500c3;

		/**
		 * Common WebView의 GNB 세로 길이
		 */
		public static final int nm_tos_gnb_height = 0x7f0500c4;

		/**
		 * Common WebView의 progressbar 높이
		 */
		public static final int nm_tos_progressbar_height = 0x7f0500c5;

		/**
		 * UI View GNB height.
		 */
		public static final int uiview_gnb_height = 0x7f0500e2;

		/**
		 * UI View GNB 좌측 버튼의 width.
		 */
		public static final int uiview_gnb_left_button_width = 0x7f0500e3;

		/**
		 * UI View GNB 우측 버튼의 width.
		 */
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

		/**
		 * common web view의 back 버튼
		 */
		public static final int nm_common_webview_back_button = 0x7f06009f;

		/**
		 * common web view의 back 버튼(비활성화)
		 */
		public static final int nm_common_webview_back_button_disabled = 0x7f0600a0;

		/**
		 * common web view의 back 버튼(드로어블)
		 */
		public static final int nm_common_webview_back_button_drawable = 0x7f0600a1;

		/**
		 * common web view의 back 버튼(활성화)
		 */
		public static final int nm_common_webview_back_button_enabled = 0x7f0600a2;

		/**
		 * common web view의 browser 버튼(비활성화)
		 */
		public static final int nm_common_webview_browser_button_disabled = 0x7f0600a3;

		/**
		 * common web view의 browser 버튼(드로어블)
		 */
		public static final int nm_common_webview_browser_button_drawable = 0x7f0600a4;

		/**
		 * common web view의 browser 버튼(활성화)
		 */
		public static final int nm_common_webview_browser_button_enabled = 0x7f0600a5;

		/**
		 * Common web view의 체크 버튼
		 */
		public static final int nm_common_webview_checkbox = 0x7f0600a6;

		/**
		 * Common web view의 체크 버튼 체크 되었을 때
		 */
		public static final int nm_common_webview_checkbox_checked = 0x7f0600a7;

		/**
		 * Common web view의 체크 버튼 드로어블
		 */
		public static final int nm_common_webview_checkbox_drawable = 0x7f0600a8;

		/**
		 * Common web view의 닫기 버튼
		 */
		public static final int nm_common_webview_close_button = 0x7f0600a9;

		/**
		 * Erro Dialog에서 백버튼을 누를 때, 하단 Common Web View의 Back 버튼 이미지
		 */
		public static final int nm_common_webview_dimmed_back_button = 0x7f0600aa;

		/**
		 * Common web view 하단의 오늘 하루 열지 않기 체크 박스
		 */
		public static final int nm_common_webview_do_not_show_today = 0x7f0600ab;

		/**
		 * common web view의 foward 버튼(비활성화)
		 */
		public static final int nm_common_webview_forward_button_disabled = 0x7f0600ac;

		/**
		 * common web view의 foward 버튼(드로어블)
		 */
		public static final int nm_common_webview_forward_button_drawable = 0x7f0600ad;

		/**
		 * common web view의 foward 버튼(활성화)
		 */
		public static final int nm_common_webview_forward_button_enabled = 0x7f0600ae;

		/**
		 * Common web view의 progress bar 드로어블
		 */
		public static final int nm_common_webview_progressbar = 0x7f0600af;

		/**
		 * common web view의 refresh 버튼(비활성화)
		 */
		public static final int nm_common_webview_refresh_button_disabled = 0x7f0600b0;

		/**
		 * common web view의 refresh 버튼(드로어블)
		 */
		public static final int nm_common_webview_refresh_button_drawable = 0x7f0600b1;

		/**
		 * common web view의 refresh 버튼(활성화)
		 */
		public static final int nm_common_webview_refresh_button_enabled = 0x7f0600b2;

		/**
		 * Common web view의 Title bar 배경
		 */
		public static final int nm_common_webview_round_rect = 0x7f0600b3;

		/**
		 * common web view의 scheme browser 버튼(비활성화)
		 */
		public static final int nm_common_webview_share_button_disabled = 0x7f0600b4;

		/**
		 * common web view의 scheme browser 버튼(드로어블)
		 */
		public static final int nm_common_webview_share_button_drawable = 0x7f0600b5;

		/**
		 * common web view의 scheme browser 버튼(활성화)
		 */
		public static final int nm_common_webview_share_button_enabled = 0x7f0600b6;

		/**
		 * Common web view의 stop 버튼(비활성화)
		 */
		public static final int nm_common_webview_stop_button_disabled = 0x7f0600b7;

		/**
		 * Common web view의 stop 버튼(드로어블)
		 */
		public static final int nm_common_webview_stop_button_drawable = 0x7f0600b8;

		/**
		 * Common web view의 stop 버튼(활성화)
		 */
		public static final int nm_common_webview_stop_button_enabled = 0x7f0600b9;

		/**
		 * Terms of service를 표시하기 위한 custom dialog의 backgroud 드로어블
		 */
		public static final int nm_dialog_background = 0x7f0600ef;

		/**
		 * Terms of service를 표시하기 위한 custom dialog의 left button 드로어블
		 */
		public static final int nm_dialog_left_button = 0x7f0600f0;

		/**
		 * Terms of service를 표시하기 위한 custom dialog의 right button 드로어블
		 */
		public static final int nm_dialog_right_button = 0x7f0600f1;

		/**
		 * Network Error에서 기기와 Network 아이콘 배경에 포함된 캐릭터
		 */
		public static final int nm_network_error_character = 0x7f060114;

		/**
		 * Terms of service를 표시하기 위한 custom dialog의 진행 프로그레스 드로어블
		 */
		public static final int nm_progress = 0x7f060130;

		/**
		 * Promotion view의 체크 버튼
		 */
		public static final int nm_promotion_checkbox = 0x7f060131;

		/**
		 * Promotion view의 체크 버튼 체크 되었을 때
		 */
		public static final int nm_promotion_checkbox_checked = 0x7f060132;

		/**
		 * Promotion view의 체크 버튼 드로어블
		 */
		public static final int nm_promotion_checkbox_drawable = 0x7f060133;

		/**
		 * Promotion view의 닫기 버튼
		 */
		public static final int nm_promotion_close_button = 0x7f060134;

		/**
		 * Promotion view의 닫기 버튼 드로어블
		 */
		public static final int nm_promotion_close_button_drawable = 0x7f060135;

		/**
		 * Promotion view의 닫기 버튼 터치 상태
		 */
		public static final int nm_promotion_close_button_pressed = 0x7f060136;

		/**
		 * Promotion view 하단의 Progress bar
		 */
		public static final int nm_promotion_progressbar = 0x7f060137;

		/**
		 * Promotion view 하단의 Progress bar 1%
		 */
		public static final int nm_promotion_progressbar_1 = 0x7f060138;

		/**
		 * Promotion view 하단의 Progress bar 30%
		 */
		public static final int nm_promotion_progressbar_2 = 0x7f060139;

		/**
		 * Promotion view 하단의 Progress bar 60%
		 */
		public static final int nm_promotion_progressbar_3 = 0x7f06013a;

		/**
		 * Promotion view 하단의 Progress bar 100%
		 */
		public static final int nm_promotion_progressbar_4 = 0x7f06013b;

		/**
		 * Promotion view 각 Promotion 제목 Background
		 */
		public static final int nm_promotion_title_background = 0x7f06013c;

		/**
		 * Terms of Service를 표시하기 위한 Dialog의 동의하기
		 */
		public static final int nm_tos_agree = 0x7f060159;

		/**
		 * Terms of Service를 표시하기 위한 Dialog의 동의하기 체크 된 배경
		 */
		public static final int nm_tos_agree_background = 0x7f06015a;

		/**
		 * Terms of Service를 표시하기 위한 Dialog의 동의하기 체크
		 */
		public static final int nm_tos_agree_check = 0x7f06015b;

		/**
		 * Terms of Service를 표시하기 위한 Dialog의 동의하기 체크 선택된 버튼
		 */
		public static final int nm_tos_agree_check_pressed = 0x7f06015c;

		/**
		 * Terms of Service를 표시하기 위한 Dialog의 동의하기 버튼
		 */
		public static final int nm_tos_agree_drawable = 0x7f06015d;

		/**
		 * Terms of Service를 표시하기 위한 Dialog의 동의하기 선택된 버튼
		 */
		public static final int nm_tos_agree_pressed = 0x7f06015e;

		/**
		 * Terms of service를 표시하기 위한 webview toolbar의 back 버튼
		 */
		public static final int nm_tos_back_button = 0x7f06015f;

		/**
		 * Terms of service를 표시하기 위한 webview toolbar의 back 버튼(비활성화)
		 */
		public static final int nm_tos_back_button_disabled = 0x7f060160;

		/**
		 * Terms of service를 표시하기 위한 webview toolbar의 back 버튼(드로어블)
		 */
		public static final int nm_tos_back_button_drawable = 0x7f060161;

		/**
		 * Terms of service를 표시하기 위한 webview toolbar의 back 버튼(활성화)
		 */
		public static final int nm_tos_back_button_enabled = 0x7f060162;

		/**
		 * Terms of service를 표시하기 위한 webview toolbar의 browser 버튼(비활성화)
		 */
		public static final int nm_tos_browser_button_disabled = 0x7f060163;

		/**
		 * Terms of service를 표시하기 위한 webview toolbar의 browser 버튼(드로어블)
		 */
		public static final int nm_tos_browser_button_drawable = 0x7f060164;

		/**
		 * Terms of service를 표시하기 위한 webview toolbar의 browser 버튼(활성화)
		 */
		public static final int nm_tos_browser_button_enabled = 0x7f060165;

		/**
		 * Terms of Service를 표시하기 위한 Dialog의 동의 체크 버튼
		 */
		public static final int nm_tos_checkbox = 0x7f060166;

		/**
		 * Terms of Service를 표시하기 위한 Dialog의 동의 체크 버튼 체크 되었을 때
		 */
		public static final int nm_tos_checkbox_checked = 0x7f060167;

		/**
		 * Terms of Service를 표시하기 위한 Dialog의 동의 체크 버튼 드로어블
		 */
		public static final int nm_tos_checkbox_drawable = 0x7f060168;

		/**
		 * Terms of service를 표시하기 위한 webview toolbar의 닫기 버튼
		 */
		public static final int nm_tos_close_button = 0x7f060169;

		/**
		 * Terms of Service를 표시하기 위한 Dialog의 배경
		 */
		public static final int nm_tos_cpp_background_2 = 0x7f06016a;

		/**
		 * Error Dialog에서 백버튼을 누를 때, 하단 Common Web View의 Back 버튼 이미지
		 */
		public static final int nm_tos_dimmed_back_button = 0x7f06016b;

		/**
		 * Terms of service를 표시하기 위한 Dialog의 체크 박스
		 */
		public static final int nm_tos_do_not_show_today = 0x7f06016c;

		/**
		 * Terms of service를 표시하기 위한 webview toolbar의 foward 버튼(비활성화)
		 */
		public static final int nm_tos_forward_button_disabled = 0x7f06016d;

		/**
		 * Terms of service를 표시하기 위한 webview toolbar의 foward 버튼(드로어블)
		 */
		public static final int nm_tos_forward_button_drawable = 0x7f06016e;

		/**
		 * Terms of service를 표시하기 위한 webview toolbar의 foward 버튼(활성화)
		 */
		public static final int nm_tos_forward_button_enabled = 0x7f06016f;

		/**
		 * Terms of Service를 표시하기 위한 Dialog의 Progress bar 배경
		 */
		public static final int nm_tos_progressbar = 0x7f060170;

		/**
		 * Terms of service를 표시하기 위한 webview toolbar의 refresh 버튼(비활성화)
		 */
		public static final int nm_tos_refresh_button_disabled = 0x7f060171;

		/**
		 * Terms of service를 표시하기 위한 webview toolbar의 refresh 버튼(드로어블)
		 */
		public static final int nm_tos_refresh_button_drawable = 0x7f060172;

		/**
		 * Terms of service를 표시하기 위한 webview toolbar의 refresh 버튼(활성화)
		 */
		public static final int nm_tos_refresh_button_enabled = 0x7f060173;

		/**
		 * Common Web View의 Title bar
		 */
		public static final int nm_tos_round_rect = 0x7f060174;

		/**
		 * Terms of service를 표시하기 위한 webview toolbar의 scheme browser 버튼(비활성화)
		 */
		public static final int nm_tos_share_button_disabled = 0x7f060175;

		/**
		 * Terms of service를 표시하기 위한 webview toolbar의 scheme browser 버튼(드로어블)
		 */
		public static final int nm_tos_share_button_drawable = 0x7f060176;

		/**
		 * Terms of service를 표시하기 위한 webview toolbar의 scheme browser 버튼(활성화)
		 */
		public static final int nm_tos_share_button_enabled = 0x7f060177;

		/**
		 * Terms of service를 표시하기 위한 webview toolbar의 stop 버튼(비활성화)
		 */
		public static final int nm_tos_stop_button_disabled = 0x7f060178;

		/**
		 * Terms of service를 표시하기 위한 webview toolbar의 stop 버튼(드로어블)
		 */
		public static final int nm_tos_stop_button_drawable = 0x7f060179;

		/**
		 * Terms of service를 표시하기 위한 webview toolbar의 stop 버튼(활성화)
		 */
		public static final int nm_tos_stop_button_enabled = 0x7f06017a;

		public static final int nm_toskr_agree_disable = 0x7f06017b;
		public static final int nm_toskr_agree_drawable = 0x7f06017c;
		public static final int nm_toskr_agree_enable = 0x7f06017d;

		/**
		 * Terms of service를 표시하기 위한 webview toolbar의 모두 동의하기 체크 박스
		 */
		public static final int nm_toskr_all_check = 0x7f06017e;
		public static final int nm_toskr_all_check_drawable = 0x7f06017f;

		/**
		 * Terms of service를 표시하기 위한 webview toolbar의 모두 동의하기 체크 버튼 선택된
		 * 버튼
		 */
		public static final int nm_toskr_all_check_pressed = 0x7f060180;
		public static final int nm_toskr_check = 0x7f060181;

		/**
		 * Terms of service를 표시하기 위한 webview toolbar의 모두 동의하기 체크 박스
		 */
		public static final int nm_toskr_check_drawable = 0x7f060182;
		public static final int nm_toskr_check_pressed = 0x7f060183;
		public static final int nm_toskr_checkbox_drawable = 0x7f060184;

		/**
		 * Terms of service를 표시하기 위한 webview toolbar의 개인정보이용 동의 박스
		 */
		public static final int nm_toskr_detail_button = 0x7f060185;

		/**
		 * Terms of service를 표시하기 위한 webview toolbar의 dot
		 */
		public static final int nm_toskr_dot_drawable = 0x7f060186;

		private drawable() {}
	}

	public static final class id {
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
		public static final int nm_common_webview_Frame = 0x7f070073;

		/**
		 * common web view의 backpressed 버튼
		 */
		public static final int nm_common_webview_backpressed = 0x7f070074;

		/**
		 * common web view의 browser 버튼
		 */
		public static final int nm_common_webview_browser = 0x7f070075;

		/**
		 * common web view의 체크 버튼
		 */
		public static final int nm_common_webview_checkbox = 0x7f070076;

		/**
		 * common web view의 닫기 버튼
		 */
		public static final int nm_common_webview_close = 0x7f070077;

		/**
		 * common web view의 gnb view
		 */
		public static final int nm_common_webview_controller = 0x7f070078;

		/**
		 * Error Dialog에서 백버튼을 누를 때, 하단 Common Web View 표시하기 위한 dimmed area
		 */
		public static final int nm_common_webview_dimmed_area = 0x7f070079;

		/**
		 * Error Dialog francelayout에서 details title 배경과 contentView 배경 속지
		 */
		public static final int nm_common_webview_dimmed_stroke_view = 0x7f07007a;

		/**
		 * common web view의 오류 처리 Layout
		 */
		public static final int nm_common_webview_error_layout = 0x7f07007b;

		/**
		 * common web view의 floatingback 버튼
		 */
		public static final int nm_common_webview_floating_back = 0x7f07007c;

		/**
		 * common web view의 foward 버튼
		 */
		public static final int nm_common_webview_forward = 0x7f07007d;

		/**
		 * Terms of service에서 오늘 하루 열지 않기를 누르지 않도록 때문에 CommonWebView에서는 오늘 하루
		 * 열지 않기 체크 박스 레이아웃을 표시하지 않음
		 */
		public static final int nm_common_webview_not_show_today = 0x7f07007e;

		/**
		 * common web view의 progressbar
		 */
		public static final int nm_common_webview_progressbar = 0x7f07007f;

		/**
		 * common web view의 refresh 버튼
		 */
		public static final int nm_common_webview_refresh = 0x7f070080;

		/**
		 * Error dialog toolbar safe area
		 */
		public static final int nm_common_webview_safe_area = 0x7f070081;

		/**
		 * common web view의 scheme browser 버튼
		 */
		public static final int nm_common_webview_share = 0x7f070082;

		/**
		 * common web view의 stop 버튼
		 */
		public static final int nm_common_webview_stop = 0x7f070083;

		/**
		 * Common web view의 오류 페이지 Text
		 */
		public static final int nm_common_webview_textview = 0x7f070084;

		/**
		 * common web view의 타이틀
		 */
		public static final int nm_common_webview_title = 0x7f070085;

		/**
		 * Error Dialog francelayout에서 details title 배경과 contentView 배경 속지
		 */
		public static final int nm_common_webview_title_stroke_view = 0x7f070086;

		/**
		 * common web view의 titlebar
		 */
		public static final int nm_common_webview_titlebar = 0x7f070087;

		/**
		 * common web view의 webview
		 */
		public static final int nm_common_webview_webview = 0x7f070088;

		/**
		 * 도전과업 프로모션 뷰 하단 레이아웃
		 */
		public static final int nm_promotion_bottom_layout = 0x7f0700eb;

		/**
		 * 도전과업 프로모션 뷰 오늘 하루 열지 않기 체크 버튼
		 */
		public static final int nm_promotion_checkbox = 0x7f0700ec;

		/**
		 * 도전과업 프로모션 뷰 닫기 버튼
		 */
		public static final int nm_promotion_closebutton = 0x7f0700ed;

		/**
		 * 도전과업 프로모션 뷰 오류 화면
		 */
		public static final int nm_promotion_error_layout = 0x7f0700ee;

		/**
		 * 도전과업 프로모션 뷰 프레임 layout
		 */
		public static final int nm_promotion_framelayout = 0x7f0700ef;

		/**
		 * 도전과업 프로모션 뷰 이미지 배경
		 */
		public static final int nm_promotion_imageview_layout = 0x7f0700f0;

		/**
		 * 도전과업 프로모션 뷰 layout
		 */
		public static final int nm_promotion_layout = 0x7f0700f1;

		/**
		 * 도전과업 프로모션 뷰 Link Webview 레이아웃
		 */
		public static final int nm_promotion_link_webview_framelayout = 0x7f0700f2;

		/**
		 * 도전과업 프로모션 뷰 로딩
		 */
		public static final int nm_promotion_loading = 0x7f0700f3;
		public static final int nm_promotion_scrollview = 0x7f0700f5;

		/**
		 * 도전과업 프로모션 뷰 오늘 하루 열지 않기 문구
		 */
		public static final int nm_promotion_textview = 0x7f0700f6;
		public static final int nm_push_content = 0x7f070111;
		public static final int nm_push_content_image = 0x7f070112;

		/**
		 * Push Custom notification layout
		 */
		public static final int nm_push_content_layout = 0x7f070113;
		public static final int nm_push_custom_notification = 0x7f070114;
		public static final int nm_push_icon_image = 0x7f070115;
		public static final int nm_push_time = 0x7f070116;
		public static final int nm_push_title = 0x7f070117;

		/**
		 * Terms of Service를 표시하기 위한 Dialog의 동의하기 및 취소하기 버튼 layout
		 */
		public static final int nm_tos_agree_layout = 0x7f070118;

		/**
		 * Terms of Service를 표시하기 위한 Dialog의 동의하기 및 취소하기 버튼 layout
		 */
		public static final int nm_tos_agree_total_layout = 0x7f070119;

		/**
		 * terms of service의 추가 정보 보기 dialog 내 backpressed 버튼
		 */
		public static final int nm_tos_backpressed = 0x7f07011a;

		/**
		 * terms of service의 추가 정보 보기 dialog 내 브라우저 버튼
		 */
		public static final int nm_tos_browser = 0x7f07011b;

		/**
		 * Terms of Service를 표시하기 위한 Dialog의 동의 체크 버튼
		 */
		public static final int nm_tos_checkbox = 0x7f07011c;

		/**
		 * terms of service의 추가 정보 보기 dialog 내 닫기 버튼
		 */
		public static final int nm_tos_close = 0x7f07011d;

		/**
		 * terms of service의 추가 정보 dialog 내 gnb view
		 */
		public static final int nm_tos_controller = 0x7f07011e;

		/**
		 * Terms of Service를 표시하기 위한 CPP Age 동의 버튼
		 */
		public static final int nm_tos_cpp_age_button = 0x7f07011f;

		/**
		 * Terms of Service를 표시하기 위한 CPP Age 연결선
		 */
		public static final int nm_tos_cpp_age_line = 0x7f070120;

		/**
		 * Terms of Service를 표시하기 위한 CPP Age 텍스트
		 */
		public static final int nm_tos_cpp_age_text = 0x7f070121;

		/**
		 * Terms of Service를 표시하기 위한 CPP Age 텍스트 20세 이하 선택 시
		 */
		public static final int nm_tos_cpp_age_text_small = 0x7f070122;

		/**
		 * Terms of Service를 표시하기 위한 CPP View의 좌측 상단 Email Linear Layout
		 */
		public static final int nm_tos_cpp_email_bottom = 0x7f070123;

		/**
		 * Terms of Service를 표시하기 위한 CPP View의 좌측 상단 Email Linear Layout
		 */
		public static final int nm_tos_cpp_email_top = 0x7f070124;

		/**
		 * Terms of Service를 표시하기 위한 CPP View의 좌측 상단 오류 화면
		 */
		public static final int nm_tos_cpp_error_layout = 0x7f070125;

		/**
		 * Terms of Service를 표시하기 위한 CPP View
		 */
		public static final int nm_tos_cpp_linearLayout = 0x7f070126;

		/**
		 * Terms of Service를 표시하기 위한 CPP View
		 */
		public static final int nm_tos_cpp_main = 0x7f070127;

		/**
		 * Terms of Service를 표시하기 위한 CPP View의 좌측 상단 Title 메시지
		 */
		public static final int nm_tos_cpp_title = 0x7f070128;

		/**
		 * Error Dialog francelayout에서 details title 배경과 contentView 배경 속지
		 */
		public static final int nm_tos_dimmed_stroke_view = 0x7f070129;

		/**
		 * terms of service의 추가 정보 보기 dialog 내 오류 처리 Layout
		 */
		public static final int nm_tos_error_layout = 0x7f07012a;

		/**
		 * terms of service의 추가 정보 보기 dialog 내 floatingback 버튼
		 */
		public static final int nm_tos_floating_back = 0x7f07012b;

		/**
		 * terms of service의 추가 정보 보기 dialog 내 foward 버튼 변경
		 */
		public static final int nm_tos_forward = 0x7f07012c;

		/**
		 * Terms of Service를 표시하기 위한 Dialog 사용자 정보 이용 FrameLayout
		 */
		public static final int nm_tos_frame = 0x7f07012d;

		/**
		 * Terms of service에서 오늘 하루 열지 않기를 누르지 않도록 때문에 CommonWebView에서는 오늘 하루
		 * 열지 않기 체크 박스 레이아웃을 표시하지 않음
		 */
		public static final int nm_tos_not_show_today = 0x7f07012e;

		/**
		 * Terms of Service를 표시하기 위한 Dialog의 개인정보 이용동의 확인 버튼 layout
		 */
		public static final int nm_tos_personal_button_layout = 0x7f07012f;

		/**
		 * Terms of Service를 표시하기 위한 Dialog의 개인정보 이용동의 layout
		 */
		public static final int nm_tos_personal_cancel_button_layout = 0x7f070130;

		/**
		 * Terms of Service를 표시하기 위한 Dialog의 개인정보 이용동의 취소 버튼 이미지 layout
		 */
		public static final int nm_tos_personal_cancel_imageview = 0x7f070131;

		/**
		 * Terms of Service를 표시하기 위한 Dialog의 개인정보 이용동의 버튼 텍스트 layout
		 */
		public static final int nm_tos_personal_cancel_textview = 0x7f070132;

		/**
		 * terms of service의 개인 정보의 수집 및 이용 자세히보기 오류 화면
		 */
		public static final int nm_tos_personal_error_layout = 0x7f070133;

		/**
		 * Terms of Service를 표시하기 위한 Dialog의 개인정보 이용동의 버튼 이미지 layout
		 */
		public static final int nm_tos_personal_imageview = 0x7f070134;

		/**
		 * Terms of Service를 표시하기 위한 Dialog의 개인정보 이용동의 layout
		 */
		public static final int nm_tos_personal_layout = 0x7f070135;

		/**
		 * common web view의 progressbar
		 */
		public static final int nm_tos_personal_progressbar = 0x7f070136;

		/**
		 * Terms of Service를 표시하기 위한 Dialog의 개인정보 이용동의 버튼 layout
		 */
		public static final int nm_tos_personal_round_layout = 0x7f070137;

		/**
		 * Terms of Service를 표시하기 위한 Dialog의 개인정보 이용동의 확인 버튼 text layout
		 */
		public static final int nm_tos_personal_textview = 0x7f070138;

		/**
		 * Common web view
		 */
		public static final int nm_tos_personal_webview_layout = 0x7f070139;

		/**
		 * common web view의 progressbar
		 */
		public static final int nm_tos_progressbar = 0x7f07013a;

		/**
		 * common web view의 refresh 버튼
		 */
		public static final int nm_tos_refresh = 0x7f07013b;

		/**
		 * common web view의 scheme browser 버튼
		 */
		public static final int nm_tos_share = 0x7f07013c;

		/**
		 * common web view의 stop 버튼
		 */
		public static final int nm_tos_stop = 0x7f07013d;

		/**
		 * Terms of Service를 표시하기 위한 Dialog의 이용약관 확인 버튼 layout
		 */
		public static final int nm_tos_terms_button_layout = 0x7f07013e;

		/**
		 * Terms of Service를 표시하기 위한 Dialog의 이용약관 layout
		 */
		public static final int nm_tos_terms_cancel_button_layout = 0x7f07013f;

		/**
		 * Terms of Service를 표시하기 위한 Dialog의 이용약관 취소 버튼 이미지 layout
		 */
		public static final int nm_tos_terms_cancel_imageview = 0x7f070140;

		/**
		 * Terms of Service를 표시하기 위한 Dialog의 이용약관 버튼 텍스트 layout
		 */
		public static final int nm_tos_terms_cancel_textview = 0x7f070141;

		/**
		 * terms of service의 이용약관 자세히보기 오류 화면
		 */
		public static final int nm_tos_terms_error_layout = 0x7f070142;

		/**
		 * Terms of Service를 표시하기 위한 Dialog의 이용약관 버튼 이미지 layout
		 */
		public static final int nm_tos_terms_imageview = 0x7f070143;

		/**
		 * Terms of Service를 표시하기 위한 Dialog의 이용약관 layout
		 */
		public static final int nm_tos_terms_layout = 0x7f070144;

		/**
		 * common web view의 progressbar
		 */
		public static final int nm_tos_terms_progressbar = 0x7f070145;

		/**
		 * Terms of Service를 표시하기 위한 Dialog의 이용약관 버튼 layout
		 */
		public static final int nm_tos_terms_round_layout = 0x7f070146;

		/**
		 * Terms of Service를 표시하기 위한 Dialog의 이용약관 확인 버튼 text layout
		 */
		public static final int nm_tos_terms_textview = 0x7f070147;

		/**
		 * Common web view
		 */
		public static final int nm_tos_terms_webview_layout = 0x7f070148;

		/**
		 * Common web view textview for redirect uri is wrong.
		 */
		public static final int nm_tos_textview = 0x7f070149;

		/**
		 * terms of service의 추가 정보 dialog 내 타이틀
		 */
		public static final int nm_tos_title = 0x7f07014a;

		/**
		 * Error Dialog francelayout에서 details title 배경과 contentView 배경 속지
		 */
		public static final int nm_tos_title_stroke_view = 0x7f07014b;

		/**
		 * terms of service의 추가 정보 dialog 내 titlebar
		 */
		public static final int nm_tos_titlebar = 0x7f07014c;

		/**
		 * terms of service의 추가 정보 dialog 내 webview
		 */
		public static final int nm_tos_webview = 0x7f07014d;

		/**
		 * terms of Service를 표시하기 위한 Dialog의 전체 동의 버튼
		 */
		public static final int nm_toskr_agree_button = 0x7f07014e;

		/**
		 * 국내 noti 여백 클릭 시 예외 처리를 위한 background view
		 */
		public static final int nm_toskr_background_view = 0x7f07014f;

		/**
		 * Terms of Service를 표시하기 위한 Dialog의 개인정보 이용동의 '자세히' 버튼
		 */
		public static final int nm_toskr_personal_detail_button = 0x7f070150;

		/**
		 * Terms of Service를 표시하기 위한 Dialog의 전체 동의 체크박스
		 */
		public static final int nm_toskr_select_all_checkbox = 0x7f070151;

		/**
		 * Terms of Service를 표시하기 위한 Dialog의 전체 동의 체크박스 이미지 layout
		 */
		public static final int nm_toskr_select_all_checkbox_image = 0x7f070152;

		/**
		 * Terms of Service를 표시하기 위한 Dialog의 모두 동의하기 자세히 텍스트 layout
		 */
		public static final int nm_toskr_select_all_detail = 0x7f070153;

		/**
		 * Terms of Service를 표시하기 위한 Dialog의 모두 동의하기 체크 박스
		 */
		public static final int nm_toskr_select_all_text = 0x7f070154;

		/**
		 * Terms of Service를 표시하기 위한 Dialog의 개인정보 수집 및 이용 동의 체크 박스
		 */
		public static final int nm_toskr_select_personal_checkbox = 0x7f070155;

		/**
		 * Terms of Service를 표시하기 위한 Dialog의 Push 수신 동의 체크 박스
		 */
		public static final int nm_toskr_select_push_checkbox = 0x7f070156;

		/**
		 * Terms of Service를 표시하기 위한 Dialog의 이용 약관 동의 체크 박스
		 */
		public static final int nm_toskr_select_terms_checkbox = 0x7f070157;

		/**
		 * Terms of Service를 표시하기 위한 Dialog의 이용약관 동의 '자세히' 버튼
		 */
		public static final int nm_toskr_terms_detail_button = 0x7f070158;

		/**
		 * Terms of Service를 표시하기 위한 Dialog의 Title 문구
		 */
		public static final int nm_toskr_title_text = 0x7f070159;
		public static final int none = 0x7f07016b;
		public static final int normal = 0x7f07016c;
		public static final int radio = 0x7f070176;
		public static final int standard = 0x7f070193;
		public static final int text = 0x7f07019a;
		public static final int text2 = 0x7f07019b;
		public static final int wide = 0x7f0701a8;
		public static final int wrap_content = 0x7f0701aa;

		private id() {}
	}

	public static final class integer {
		public static final int google_play_services_version = 0x7f080004;

		private integer() {}
	}

	public static final class layout {
		public static final int nm_common_webview = 0x7f090028;
		public static final int nm_common_webview_dimmed = 0x7f090029;
		public static final int nm_confirm_dialog_no_titlebar = 0x7f09002a;
		public static final int nm_network_error = 0x7f090033;
		public static final int nm_promotion_view = 0x7f090038;
		public static final int nm_push_custom_notification_folded_view = 0x7f090039;
		public static final int nm_push_custom_notification_unfolded_image_view = 0x7f09003a;
		public static final int nm_push_custom_notification_unfolded_text_view = 0x7f09003b;
		public static final int nm_tos = 0x7f09003c;
		public static final int nm_tos_buy_limit = 0x7f09003d;
		public static final int nm_tos_buy_limit_dimmed = 0x7f09003e;

		/**
		 * terms of service를 표시하기 위한 CPP age dialog
		 */
		public static final int nm_tos_cpp_age = 0x7f09003f;
		public static final int nm_tos_cpp_email = 0x7f090040;
		public static final int nm_tos_kr = 0x7f090041;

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
		public static final int nm_common_webview_confirm = 0x7f0c005a;

		/**
		 * Common web view의 오늘 하루 열지 않기 메시지
		 */
		public static final int nm_common_webview_not_show_today = 0x7f0c005b;
		public static final int nm_common_webview_unexpected_error = 0x7f0c005c;
		public static final int nm_failed_to_purchase = 0x7f0c0068;
		public static final int nm_promotion_not_show_today = 0x7f0c0079;
		public static final int nm_promotion_unexpected_error = 0x7f0c007a;
		public static final int nm_terms_of_service_accept = 0x7f0c007f;
		public static final int nm_terms_of_service_accept_ko = 0x7f0c0080;
		public static final int nm_terms_of_service_cancel = 0x7f0c0081;
		public static final int nm_terms_of_service_lbs_title = 0x7f0c0082;
		public static final int nm_terms_of_service_permission_title = 0x7f0c0083;
		public static final int nm_terms_of_service_select_all = 0x7f0c0084;
		public static final int nm_terms_of_service_select_all_detail = 0x7f0c0085;
		public static final int nm_terms_of_service_select_personal = 0x7f0c0086;
		public static final int nm_terms_of_service_select_push = 0x7f0c0087;
		public static final int nm_terms_of_service_select_terms = 0x7f0c0088;
		public static final int nm_terms_of_service_title = 0x7f0c0089;
		public static final int nm_terms_of_service_title_ko = 0x7f0c008a;
		public static final int nm_tos_confirm = 0x7f0c008b;

		/**
		 * Terms of Service 내용 - 지원 페이지 1번
		 */
		public static final int nm_tos_cpp_1 = 0x7f0c008c;

		/**
		 * Terms of Service 내용 - 지원 페이지 2번
		 */
		public static final int nm_tos_cpp_2 = 0x7f0c008d;

		/**
		 * Terms of Service 내용 - 지원 페이지 1번
		 */
		public static final int nm_tos_cpp_3 = 0x7f0c008e;

		/**
		 * Terms of Service 내용 - 지원 페이지 3번
		 */
		public static final int nm_tos_cpp_4 = 0x7f0c008f;

		/**
		 * Terms of Service 내용 - 지원 페이지 4번
		 */
		public static final int nm_tos_cpp_5 = 0x7f0c0090;

		/**
		 * Terms of Service 내용 - 지원 페이지 2번
		 */
		public static final int nm_tos_cpp_6 = 0x7f0c0091;

		/**
		 * Terms of Service 내용 - 지원 페이지 5번
		 */
		public static final int nm_tos_cpp_7 = 0x7f0c0092;

		/**
		 * Terms of Service 내용 - 지원 페이지 6번
		 */
		public static final int nm_tos_cpp_8 = 0x7f0c0093;

		/**
		 * Terms of service를 표시하기 위한 webview toolbar의 추가 정보 dialog내 오늘 하루 열지않기
		 */
		public static final int nm_tos_not_show_today = 0x7f0c0094;
		public static final int nm_tos_unexpected_error = 0x7f0c0095;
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

		private string() {}
	}

	public static final class style {
		public static final int Theme_IAPTheme = 0x7f0d011b;

		private style() {}
	}

	public static final class styleable {
		/**
		 * Attributes that can be set on a com.google.android.gms.ads.AdView
		 */
		public static final int[] AdsAttrs = { 0x7f020022, 0x7f020023, 0x7f020024 };

		/**
		 * <p>This symbol is the offset where the {@link com.zalvovan.termsofservice.R.attr#adSize}
		 * attribute's value can be found in the {@link #AdsAttrs} array.
		 *
		 *
		 * <p>Fixed ad size, specified as one of the following constants:
		 * <ul>
		 * <li>{@code BANNER}</li> <li>{@code FULL_BANNER}</li>
		 * <li>{@code LEADERBOARD}</li> <li>{@code MEDIUM_RECTANGLE}</li>
		 * <li>{@code SMART_BANNER}</li> <li>{@code WIDE_SKYSCRAPER}</li>
		 * </ul>
		 *
		 *
		 * <p>Must be a <b>reference to another resource, in the form
		 * "{@code @[+][package:]type:name}"</b> or a <b>string value</b>. May be
		 * a <b>reference to another resource</b>, of the form
		 * "{@code @[+][package:]type:name}" or to a <b>theme attribute</b>, of
		 * the form "{@code ?[package:][type:]name}".
		 */
		public static final int AdsAttrs_adSize = 0;

		/**
		 * <p>This symbol is the offset where the {@link com.zalvovan.termsofservice.R.attr#adSizes}
		 * attribute's value can be found in the {@link #AdsAttrs} array.
		 *
		 * @see #AdsAttrs_adSize
		 */
		public static final int AdsAttrs_adSizes = 1;

		/**
		 * <p>This symbol is the offset where the {@link com.zalvovan.termsofservice.R.attr#adUnitId}
		 * attribute's value can be found in the {@link #AdsAttrs} array.
		 *
		 * @see #AdsAttrs_adSize
		 */
		public static final int AdsAttrs_adUnitId = 2;

		/**
		 * Attributes that can be set on a
		 * com.google.android.gms.common.view.LoadingImageView
		 */
		public static final int[] LoadingImageView = { 0x7f020051, 0x7f0200a3, 0x7f0200a4 };

		/**
		 * <p>This symbol is the offset where the
		 * {@link com.zalvovan.termsofservice.R.attr#circleCrop} attribute's value can be found in
		 * the {@link #LoadingImageView} array.
		 *
		 *
		 * <p>Specified to make loaded image circle cropped.
		 */
		public static final int LoadingImageView_circleCrop = 0;

		/**
		 * <p>This symbol is the offset where the
		 * {@link com.zalvovan.termsofservice.R.attr#imageAspectRatio} attribute's value can be found
		 * in the {@link #LoadingImageView} array.
		 *
		 *
		 * <p>The float value defines the aspect ratio of the image (relative to
		 * its width) that should be used to show the image.
		 */
		public static final int LoadingImageView_imageAspectRatio = 1;

		/**
		 * <p>This symbol is the offset where the
		 * {@link com.zalvovan.termsofservice.R.attr#imageAspectRatioAdjust} attribute's value can be
		 * found in the {@link #LoadingImageView} array.
		 *
		 *
		 * <p>The adjustViewBound attribute translates to the adjustViewBound
		 * property of internal ImageView.
		 */
		public static final int LoadingImageView_imageAspectRatioAdjust = 2;

		/**
		 * Attributes that can be set on a
		 * com.google.android.gms.common.SignInButton
		 */
		public static final int[] SignInButton = { 0x7f020043, 0x7f020060, 0x7f0200da };

		/**
		 * <p>This symbol is the offset where the
		 * {@link com.zalvovan.termsofservice.R.attr#buttonSize} attribute's value can be found in
		 * the {@link #SignInButton} array.
		 *
		 *
		 * <p>The size of the button. Choices are: standard, wide and icon_only.
		 *
		 *
		 * <p>Must be one of the following constant values.</p>
		 *
		 * <table> <colgroup align="left" /> <colgroup align="left" /> <colgroup
		 * align="left" /> <tr><th>Constant</th><th>Value</th><th>Description</th></tr>
		 * <tr><td><code>standard</code></td><td>0</td><td> </td></tr>
		 * <tr><td><code>wide</code></td><td>1</td><td> </td></tr>
		 * <tr><td><code>icon_only</code></td><td>2</td><td> </td></tr> </table>
		 */
		public static final int SignInButton_buttonSize = 0;

		/**
		 * <p>This symbol is the offset where the
		 * {@link com.zalvovan.termsofservice.R.attr#colorScheme} attribute's value can be found in
		 * the {@link #SignInButton} array.
		 *
		 *
		 * <p>The color scheme used for the button. Supported colors are light,
		 * dark and auto. The default is light.
		 *
		 *
		 * <p>Must be one of the following constant values.</p>
		 *
		 * <table> <colgroup align="left" /> <colgroup align="left" /> <colgroup
		 * align="left" /> <tr><th>Constant</th><th>Value</th><th>Description</th></tr>
		 * <tr><td><code>light</code></td><td>0</td><td> </td></tr>
		 * <tr><td><code>dark</code></td><td>1</td><td> </td></tr>
		 * <tr><td><code>auto</code></td><td>2</td><td> </td></tr> </table>
		 */
		public static final int SignInButton_colorScheme = 1;

		/**
		 * <p>This symbol is the offset where the
		 * {@link com.zalvovan.termsofservice.R.attr#scopeUris} attribute's value can be found in the
		 * {@link #SignInButton} array.
		 *
		 *
		 * <p>The set of additional scopes to request beyond basic profile.
		 */
		public static final int SignInButton_scopeUris = 2;

		private styleable() {}
	}
}

/*
 * Holds shared string constants for the billing flow: proxy host choices and endpoint path
 * segments, a registration field key, the OS code, JavaScript response function names, HTTP form
 * keys with their orientation values, and alert message keys.
 */
package net.zalvovan.m.billing.raven.pay;

public class PayConstants {
	/**
	 * Name of the key that holds the proxy host, kept apart from the two fixed host values below.
	 */
	public static final String PROXY_HOST__META_KEY = "net.zalvovan.m.billing.raven.proxy.host";
	public static final String PROXY_HOST__DEV = "https://dev-billing-gateway.example";
	public static final String PROXY_HOST__REL = "https://billing-gateway.example";
	public static final String PROXY_URL__REGIST = "regist";
	public static final String PROXY_URL__VERIFY = "verify";

	public static final String IAP_REGIST_KEY__FTID = "fraudTid";

	public static final String OS_CODE__AOS = "AOS";

	// javascript function
	public static final String JS_RESP_FUNCTION__SHOW_MSG = "showMessage";
	public static final String JS_RESP_FUNCTION__RES_PAY = "responsePay";

	// HTTP parameter key
	public static final String HTTP_KEY__GAME_CD = "gameCd";
	public static final String HTTP_KEY__OS_CD = "osCd";
	public static final String HTTP_KEY__USER_ACCOUNT = "userAccount";
	public static final String HTTP_KEY__LANG_CD = "languageCd";
	public static final String HTTP_KEY__STORE_TYPE = "storeType";
	public static final String HTTP_KEY__ORIENTATION = "orientaion";
	/**
	 * Values sent under HTTP_KEY__ORIENTATION: P for portrait, L for landscape.
	 */
	public static final String DEVICE_ORIENTATION__PORTRAIT = "P";
	public static final String DEVICE_ORIENTATION__LANDSCAPE = "L";

	// popup alert key
	public static final String ALERT_MSG_PAY__FAIL = "SDK.PF";
	public static final String ALERT_MSG_PAY__FAIL__NEED_REMAIN = "SDK.PF_01";
	public static final String ALERT_MSG_PAY__SUCC = "SDK.PS";

}

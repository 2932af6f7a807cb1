/*
 * Sends platform log events through LogImpl, each with a small parameter map. Coupon display uses
 * the PROMOTION and SDK_VERSION codes, while kit version reports pass literal codes.
 */
package com.zalvovan.uiview.coupon;

import com.zalvovan.Configuration;
import com.zalvovan.core.LogImpl;

import java.util.HashMap;
import java.util.Map;

public class CouponLog {
	public static final int PROMOTION = 102;
	public static final int SDK_VERSION = 6;

	public static void showCoupon() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("GameCode", Configuration.getGameCode());

		LogImpl.getInstance().sendPlatformLog(PROMOTION, SDK_VERSION, params);

	}

	/**
	 * gameCode comes from the caller here, unlike showCoupon, which reads Configuration.
	 */
	public static void sendNewVersion(String kitName, String version, String gameCode) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("kitName", kitName);
		params.put("version", version);
		params.put("gameCode", gameCode);

		LogImpl.getInstance().sendPlatformLog(6, 1, params);

	}
}

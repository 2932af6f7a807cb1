/*
 * Static helpers for the billing module: metadata and zone lookups, JSON conversion, a cached
 * advertising id, random transaction ids and the window background color.
 */
package net.zalvovan.m.billing.raven.helper;

import android.app.Activity;
import android.content.Context;

import com.zalvovan.util.Utils;

import java.util.Map;
import java.util.Random;

import net.zalvovan.m.billing.raven.refer.IAP;
import net.zalvovan.m.billing.raven.refer.IAPConsts;

import org.json.JSONObject;

public class Utility
{
	private static String adid = null;
	private static final Random random = new Random();

	public static String getMetaData(Context context, String key)
	{
		return Utils.getMetaDataString(context, key);
	}

	public static boolean isDevZone()
	{
		return IAPConsts.ZONE_TYPE__DEV.equalsIgnoreCase(IAP.getZone());
	}

	public static String mapToJsonString(Map<String, String> map)
	{
		return new JSONObject(map).toString();
	}

	public static synchronized void initADID(Context context)
	{
		if (adid != null) return;

		// Set to "" before the asynchronous lookup so later calls return at once; getADID gives ""
		// until the callback stores the id.
		adid = "";
		Utils.getAdvertisingId(context, new Utils.AdvertisingIdCallback() {
			@Override
			public void onReceived(String advertisingId) {
				adid = advertisingId != null ? advertisingId : "";
			}
		});
	}

	public static String getADID()
	{
		return adid != null ? adid : "";
	}

	/**
	 * @param digits 자릿수
	 * @return 첫 자리가 0 이 아닌 digits 자리의 임의의 수
	 */
	public static long generateTransactionId(int digits)
	{
		// The first digit is 1 to 9 and each further one 0 to 9, so digits 3 may build 5, 57, 572;
		// digits of 0 or 1 give a single digit.
		long id = 1 + random.nextInt(9);
		for (int i = 1; i < digits; i++)
		{
			id = id * 10 + random.nextInt(10);
		}
		return id;
	}

	public static void setActivityBackgroundColor(Activity activity, int color)
	{
		activity.getWindow().getDecorView().setBackgroundColor(color);
	}
}

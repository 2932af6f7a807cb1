/*
 * Sends in-app-purchase events through LogImpl.sendPlatformLog, using a fixed log id plus a detail
 * id for each event type. It reports failures to a crash reporter found by reflection. The version
 * log is sent once per store name per process, and skipped entirely when the version stored in
 * "iapversions" already matches. The purchase-response, remain and consume logs each add the
 * market fields through setPurchaseData.
 */
package net.zalvovan.m.billing.raven.internal;

import android.content.Context;

import com.zalvovan.Log;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.LogImpl;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.zalvovan.mobile.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.helper.PreferencesManager;
import net.zalvovan.m.billing.raven.helper.Utility;
import net.zalvovan.m.billing.raven.impl.PurchaseImpl;
import net.zalvovan.m.billing.raven.refer.IAP;
import net.zalvovan.m.billing.raven.refer.IAPResult;
import net.zalvovan.m.billing.raven.refer.PurchaseData;

import org.json.JSONException;
import org.json.JSONObject;

public class LogManager 
{
	private static final String TAG = "LogManager";
	
	// nms log (common)
	private static final int NMS_LOG_IAP_ID = 500;
	private static final int NMS_LOG_VERSION_ID = 6;
	private static final int NMS_DETAIL_ID__VERSION = 1;
	private static final int NMS_DETAIL_ID__PURCHASE_REQUEST = 30;
	private static final int NMS_DETAIL_ID__PURCHASE_RESPONSE = 31;
	private static final int NMS_DETAIL_ID__REMAIN = 40;
	private static final int NMS_DETAIL_ID__CONSUME = 50;
	
	private static String NMSLOG_HOST = null;
	/**
	 * Store names already handled in this process; it lives for the process and is not
	 * synchronized.
	 */
	private static Map<String, Boolean> isSent = new HashMap<String, Boolean>();
	private static boolean isUsed = false;
	
	private static final String VERSION_STORE_NAME  = "iapversions";
	
	/**
	 * The host is resolved lazily once and then cached. setUrl can set it beforehand, or reset it
	 * to null so it is chosen again from Utility.isDevZone.
	 */
	private static String getUrl()
	{
		if (null == NMSLOG_HOST)
		{
			if (Utility.isDevZone())
			{
				NMSLOG_HOST = "http://dev-platformlog.example/";
			} 
			else
			{
				NMSLOG_HOST = "http://platformlog.example/";
			}
		}
		
		Log.d(TAG, "NMSLOG_HOST : " + NMSLOG_HOST);
		
		return NMSLOG_HOST;
	}
	
	public static void setUrl(String url)
	{
		NMSLOG_HOST = url;
	}
	
	public static void setUsed(boolean used)
	{
		isUsed = used;
	}
	
	public static void sendVersionLog(Context context, String storeName, String version, String gameCode) 
	{
		// Checking the in-memory map first avoids a preferences read on repeat calls.
		if(isSent.containsKey(storeName))
		{
			return;
		}
		
		if(context == null)
		{
			return;
		}
		
		try 
		{
			// A missing key reads as "", which never matches a non-empty version, so the first run
			// for a store always sends.
			String stored = PreferencesManager.read(context, VERSION_STORE_NAME, storeName);
			
			if(stored != null)
			{
				if(stored.equalsIgnoreCase(version))
				{
					Log.d(TAG, "sdk version not changed : " + storeName + " > " + version);
					isSent.put(storeName, true);
					return;
				}
			}
		} 
		catch (Exception e) 
		{
			// A failed read is only printed, and the code falls through to sending the log.
			e.printStackTrace();
		}
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("kitName", storeName);
		params.put("version", version);
		params.put("gameCode", gameCode);
		
		LogImpl.getInstance().sendPlatformLog(NMS_LOG_VERSION_ID, NMS_DETAIL_ID__VERSION, params);
		
		Log.d(TAG, "version stored : " + storeName + " > " + version);
		// The version is stored whether or not the send succeeded, so a later run with the same
		// version skips sending.
		PreferencesManager.update(context, VERSION_STORE_NAME, storeName, version);
		isSent.put(storeName, true);
	}
	
	/**
	 * Reflection lets the crash reporter class be absent. A missing class or method, or a failure
	 * during the call, is swallowed.
	 */
	public static void sendCrashreportPlatformLog(String funcName, int errorCode, String errorMessage)
	{
		try 
		{
			String CLSS_NMCRASHREPORT = "net.zalvovan.crash.CrashReporter";
			String METH_REPORTPLATFORMLOG = "reportPlatformLog";
			
			Class<?> CRASH_REPORTER = Class.forName(CLSS_NMCRASHREPORT);
			Method meth = CRASH_REPORTER.getDeclaredMethod(METH_REPORTPLATFORMLOG, String.class, String.class, int.class, String.class);
			// The invocation target is null because the method is looked up as static. The domain
			// argument is fixed.
			meth.invoke(null, funcName, "IAP_DOMAIN", errorCode, errorMessage);
		} 
		catch (Exception e) 
		{
			return;
		}
	}
	
	public static void sendPurchaseRequestLog (final Context context, final PurchaseData data)
	{
		if(context == null)
		{
			return;
		}
		
		Map<String, Object> params = new HashMap<String, Object>();
		
		// data must be non-null; it is dereferenced here without a check.
		Log.d(TAG, data.toJSONString());
		
		try {
			JSONObject obj = new JSONObject(data.toJSONString());
			
			params.put("payOrderNo", Long.toString(data.getTransactionId()));
			params.put("marketProductCode", data.getProductId());
			// JSONObject.get throws JSONException for a missing key. Entries already put are kept,
			// and the log below is still sent with partial params.
			params.put("payCurrency", obj.get("currencyUnit"));
			params.put("payAmount", obj.get("amount"));
			params.put("productType", obj.get("productTypeCd"));
			params.put("GameCode", ConfigurationImpl.getInstance().getGameCode());
		} 
    	catch (JSONException e) {
			e.printStackTrace();
		}
		
		LogImpl.getInstance().sendPlatformLog(NMS_LOG_IAP_ID, NMS_DETAIL_ID__PURCHASE_REQUEST, params);
    }
	
	public static void sendPurchaseResponseLog(final Context context, IAPResult result, final Purchase data)
	{
		if(context == null)
		{
			return;
		}
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("resultCode", result.getResponse());
		params.put("resultMessage", result.getMessage());
		params.put("GameCode", ConfigurationImpl.getInstance().getGameCode());
		
		// setPurchaseData adds to the same map and returns it.
		params = setPurchaseData(context, params, data);
		
		LogImpl.getInstance().sendPlatformLog(NMS_LOG_IAP_ID, NMS_DETAIL_ID__PURCHASE_RESPONSE, params);
		
		if(result.isSuccess() == false) 
		{
			sendCrashreportPlatformLog("purchase", result.getResponse(), result.getMessage());
		}
	}
	
	public static void sendGetRemainLog (final Context context, IAPResult result, final List<Purchase> purchases)
	{
		// On success with a null or empty list nothing is sent. On failure the crash report is
		// sent whatever the list holds.
		if(result.isSuccess())
		{
			if(purchases == null || purchases.size() <= 0)
			{
				return;
			}
			
			Runnable runnable = new Runnable() 
			{
				public void run() 
				{
					android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
					
					Map<String, Object> params;
					
					for(Purchase data : purchases) 
					{
						params = new HashMap<String, Object>();
						params.put("GameCode", ConfigurationImpl.getInstance().getGameCode());
						params = setPurchaseData(context, params, data);
						
						LogImpl.getInstance().sendPlatformLog(NMS_LOG_IAP_ID, NMS_DETAIL_ID__REMAIN, params);
					}
				}
			};
			
			// Because run() is called directly rather than on a new Thread, the loop runs on the
			// calling thread, and setThreadPriority lowers that thread's own priority.
			runnable.run();
		}
		else 
		{
			sendCrashreportPlatformLog("getRemainTransactions", result.getResponse(), result.getMessage());
		}
	}
	
	public static void sendConsumeLog (final Context context, IAPResult result, final List<Purchase> purchases)
	{
		if(context == null) 
		{
			return;
		}
		
		if(result.isSuccess()) 
		{
			if(purchases == null || purchases.size() <= 0) 
			{
				return;
			}
			
			Runnable runnable = new Runnable() 
			{
				public void run() 
				{
					android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
					
					Map<String, Object> params;
					
					for(Purchase data : purchases) 
					{
						params = new HashMap<String, Object>();
						params.put("GameCode", ConfigurationImpl.getInstance().getGameCode());
						params = setPurchaseData(context, params, data);
						
						LogImpl.getInstance().sendPlatformLog(NMS_LOG_IAP_ID, NMS_DETAIL_ID__CONSUME, params);
					}
				}
			};
			
			runnable.run();
		}
		else 
		{
			// A consume failure is reported under the same function name as the remain failure.
			sendCrashreportPlatformLog("getRemainTransactions", result.getResponse(), result.getMessage());
		}
	}
	
	private static Map<String, Object> setPurchaseData(final Context context, Map<String, Object> params, Purchase data)
	{
		if(data == null) 
		{
			Log.i(TAG, "purchase is null");
			// A null purchase is replaced by a placeholder with empty and zero fields, so every
			// market key is still present in the log.
			data = new PurchaseImpl(IAP.getStoreType(), "", 0L, "", "");
		}
		else
		{
			Log.i(TAG, data.toJSONString());
		}
	
		// These puts overwrite any same-named keys already in params.
		params.put("payOrderNo", Long.toString(data.getTransactionId()));
		params.put("marketOrderNo", data.getTransactionIdOnMarket());
		params.put("marketProductCode", data.getProductId());
		params.put("marketName", data.getStoreType());
		params.put("marketAmountMicros", data.getAmountMicrosOnMarket());
		params.put("marketCurrency", data.getCurrencyCodeOnMarket());
		
		return params;
	}
}

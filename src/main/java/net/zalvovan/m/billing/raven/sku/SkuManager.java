/*
 * Fetches product lists for a caller. querySkuList asks the public list URL and builds IAPSku
 * objects; querySkuListCustom asks the private URL and builds IAPSkuCustom objects. Both check
 * SkuEnvironment first, send through Network, parse the returned array, optionally show an alert
 * on failure, then call the listener. A failure always reaches the listener with null skus.
 */
package net.zalvovan.m.billing.raven.sku;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import com.zalvovan.Log;
import com.zalvovan.core.ActivityManager;

import java.util.ArrayList;
import java.util.List;

import net.zalvovan.m.billing.raven.listener.OnSkuCustomListener;
import net.zalvovan.m.billing.raven.listener.OnSkuListener;
import net.zalvovan.m.billing.raven.network.Network;
import net.zalvovan.m.billing.raven.network.callback.OnSkuListCallback;
import net.zalvovan.m.billing.raven.refer.IAPResult;
import net.zalvovan.m.billing.raven.refer.IAPSku;
import net.zalvovan.m.billing.raven.refer.IAPSkuCustom;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 상품 서버에서 상품 목록을 조회한다.
 */
public class SkuManager
{
	private static final String TAG = "SkuManager";

	/**
	 * Static, so setUseAlert affects every SkuManager.
	 */
	private static boolean useAlert = false;

	private Context mContext;

	public SkuManager(Context ctx)
	{
		mContext = ctx;
	}

	public static void setUseAlert(boolean alert)
	{
		useAlert = alert;
	}

	public void querySkuList(String skuData, final OnSkuListener listener)
	{
		SkuEnvironment environment = SkuEnvironment.getInstance(mContext);
		if (environment.isError())
		{
			// Reported on the caller's thread, with no network request made.
			listener.onSkuList(new IAPResult(IAPResult.IAPResponse.INITIALIZE_FAIL), null);
			return;
		}

		new Network().sendSkuList(environment.getSkuListUrl(), skuData, new OnSkuListCallback() {
			@Override
			public void onSkuList(int responseCode, String message) {
				List<IAPSku> skus = null;
				// A failed request keeps Network's code and message, for example -999 with the
				// body text.
				IAPResult result = new IAPResult(responseCode, message);
				if (responseCode == 0)
				{
					try
					{
						// On code 0, message holds the result array as JSON text, so it is parsed
						// a second time here.
						JSONArray array = new JSONArray(message);
						skus = new ArrayList<IAPSku>();
						for (int i = 0; i < array.length(); i++)
						{
							skus.add(new IAPSku(array.getJSONObject(i)));
						}
						// The server's message is replaced by the standard success result.
						result = new IAPResult(IAPResult.IAPResponse.RESPONSE_OK);
					}
					catch (JSONException e)
					{
						e.printStackTrace();
						// One bad element discards the whole list, not just that entry.
						skus = null;
						result = new IAPResult(IAPResult.IAPResponse.EXCEPTION_OCCURE);
					}
				}
				showAlert(result);
				listener.onSkuList(result, skus);
			}
		});
	}

	public void querySkuListCustom(String skuData, final OnSkuCustomListener listener)
	{
		SkuEnvironment environment = SkuEnvironment.getInstance(mContext);
		if (environment.isError())
		{
			listener.onSkuListCustom(new IAPResult(IAPResult.IAPResponse.INITIALIZE_FAIL), null);
			return;
		}

		// Same flow as querySkuList, but with the private URL and IAPSkuCustom items.
		new Network().sendSkuList(environment.getSkuPrivateUrl(), skuData, new OnSkuListCallback() {
			@Override
			public void onSkuList(int responseCode, String message) {
				List<IAPSkuCustom> skus = null;
				IAPResult result = new IAPResult(responseCode, message);
				if (responseCode == 0)
				{
					try
					{
						JSONArray array = new JSONArray(message);
						skus = new ArrayList<IAPSkuCustom>();
						for (int i = 0; i < array.length(); i++)
						{
							skus.add(new IAPSkuCustom(array.getJSONObject(i)));
						}
						result = new IAPResult(IAPResult.IAPResponse.RESPONSE_OK);
					}
					catch (JSONException e)
					{
						e.printStackTrace();
						skus = null;
						result = new IAPResult(IAPResult.IAPResponse.EXCEPTION_OCCURE);
					}
				}
				showAlert(result);
				listener.onSkuListCustom(result, skus);
			}
		});
	}

	private void showAlert(final IAPResult result)
	{
		final Activity activity = ActivityManager.getInstance().getActivity();
		// Shown only for failures, and only when alerts are enabled and an activity is current.
		if (result.isSuccess() || !useAlert || activity == null)
		{
			return;
		}

		Log.d(TAG, "sku list fail : " + result);
		// The AlertDialog must be built on the UI thread, hence runOnUiThread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The message reads like "Billing server error(-1103)".
				new AlertDialog.Builder(activity)
						.setMessage(result.getMessage() + "(" + result.getResponse() + ")")
						.setPositiveButton(android.R.string.ok, null)
						.show();
			}
		});
	}
}

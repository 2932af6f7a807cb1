/*
 * Sends billing requests on a shared thread pool: regist goes through RegistRequest, and verify
 * and sku list go through NetworkThread. Each result is reduced to one code plus text before the
 * caller's callback runs. Server URLs come from a PayEnvironment built fresh for each call from
 * the application context.
 */
package net.zalvovan.m.billing.raven.network;

import android.text.TextUtils;

import com.zalvovan.Log;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.util.ThreadPoolManager;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import net.zalvovan.m.billing.raven.network.callback.OnRegistCallback;
import net.zalvovan.m.billing.raven.network.callback.OnSkuListCallback;
import net.zalvovan.m.billing.raven.network.callback.OnVerifyCallback;
import net.zalvovan.m.billing.raven.network.request.RegistRequest;
import net.zalvovan.m.billing.raven.pay.PayEnvironment;
import net.zalvovan.m.billing.raven.refer.IAPConsts;
import net.zalvovan.m.billing.raven.refer.TransactionData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 결제 서버 (regist, verify) 와 상품 서버 (sku list) 요청
 */
public class Network {
	private static final String TAG = "Network";

	private ThreadPoolExecutor mExecutor;

	public Network() {
		// The pool comes from ThreadPoolManager and is shared, so nothing here shuts it down.
		mExecutor = ThreadPoolManager.getInstance().getThreadPool();
	}

	private PayEnvironment getEnvironment() {
		return new PayEnvironment.Builder().build(ActivityManager.getInstance().getApplicationContext());
	}

	public void sendRegist(TransactionData transactionData, OnRegistCallback callback) {
		RegistRequest request = new RegistRequest(getEnvironment().getProxyRegistUrl(), callback);
		request.setParameters(transactionData);
		request.send(mExecutor);
	}

	public void sendVerify(String applicationId, TransactionData transactionData, String purchases, final OnVerifyCallback callback) {
		Map<String, String> params = new HashMap<>();
		params.put(IAPConsts.KEY_STORE_TYPE, transactionData.getStoreType());
		params.put(IAPConsts.PARAM_REQ_GAME_CD, transactionData.getGameCode());
		params.put("userType", transactionData.getPlatformCode());
		params.put("userKey", transactionData.getPlatformId());
		params.put("worldId", transactionData.getWorldId());
		params.put(IAPConsts.KEY_APPID, applicationId);
		// The purchases arrive already as text and are sent as one form value.
		params.put(IAPConsts.KEY_PURCHASEDATA, purchases);

		NetworkEnvironment environment = new NetworkEnvironment(getEnvironment().getProxyVerifyUrl(), "POST");
		new NetworkThread(environment, mExecutor, new NetworkCallback() {
			@Override
			public void onReceive(int result, String data) {
				// A nonzero transport code is passed on as is. On code 0 the body's resCode
				// decides, with -999 for an empty body, bad JSON or a missing resCode; for
				// example, the body {"resCode":0} gives 0.
				int resCode = result;
				if (result == 0) {
					resCode = -999;
					try {
						if (!TextUtils.isEmpty(data)) resCode = new JSONObject(data).optInt("resCode", -999);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Log.d(TAG, "verify : " + resCode + ", " + data);
				// The raw body goes to the callback whatever the code.
				if (callback != null) callback.onVerify(resCode, data);
			}
		}).start(params);
	}

	public void sendSkuList(String url, String jsonBody, final OnSkuListCallback callback) {
		Map<String, String> params = new HashMap<>();
		params.put(IAPConsts.PARAM_REQ_LIST, jsonBody);

		new NetworkThread(new NetworkEnvironment(url, "POST"), mExecutor, new NetworkCallback() {
			@Override
			public void onReceive(int result, String data) {
				int resCode = result;
				String message = data;
				if (result == 0) {
					try {
						JSONObject json = new JSONObject(data);
						resCode = json.optInt("resCode", -999);
						JSONArray list = json.optJSONArray("result");
						// On success the message becomes the result array as JSON text, which
						// SkuManager parses again; otherwise it is the server's resMsg. A body of
						// {"resCode":0} with no result array yields resMsg, which is "".
						message = (resCode == 0 && list != null) ? list.toString() : json.optString("resMsg");
					} catch (Exception e) {
						e.printStackTrace();
						resCode = -999;
					}
				}
				Log.d(TAG, "sku list : " + resCode + ", " + message);
				if (callback != null) callback.onSkuList(resCode, message);
			}
		}).start(params);
	}
}

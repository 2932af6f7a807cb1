/*
 * Runs a purchase screen as its own activity. A static entry point checks the transaction data and
 * stores the caller's callback in a shared map under a generated id. It then starts the activity,
 * passing the data, environment, id and remain prefix as extras. On creation the activity rebuilds
 * that state and runs the remain flow. It then loads the environment's front URL into a web view
 * helper, whose page drives purchases and closing through a JavaScript bridge named IAP. Closing
 * results go back through the stored callback, which is looked up by id, invoked once and removed.
 */
package net.zalvovan.m.billing.raven.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zalvovan.Log;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.zalvovan.m.billing.raven.helper.Utility;
import net.zalvovan.m.billing.raven.helper.WvHelper;
import net.zalvovan.m.billing.raven.helper.WvHelperListener;
import net.zalvovan.m.billing.raven.helper.WvHelperResponse;
import net.zalvovan.m.billing.raven.pay.callback.OnPayCallback;
import net.zalvovan.m.billing.raven.refer.IAPResult;
import net.zalvovan.m.billing.raven.refer.TransactionData;

public class PayView extends Activity {

	private static final String TAG = "PayView";

	/**
	 * Shared across activity instances and keyed by the id carried in the launch intent, so the
	 * new PayView instance can find the caller's callback.
	 */
	private static Map<Long, OnPayCallback> vPayCallbacks = new HashMap<Long, OnPayCallback>();
	/**
	 * Launching activity from the last startSelfPay call; finishedApp finishes it when the page
	 * asks to close the app.
	 */
	private static Activity mActivity = null;
	
	private PayEnvironment mEnvironment;
	private WvHelper mHelper;
	private HelperListener mHelperListener;
	private PaymentBridge mBridge;
	private PayTransaction mPayTransaction;
	private TransactionData mTransactionData;
	
	/**
	 * Remain prefix from the intent, '0' when absent; handed to the remain flow before the page
	 * loads.
	 */
	private char mRemainPrefix = '0';
	/**
	 * Key into vPayCallbacks, read from the "id" extra.
	 */
	private long mIdentifer = 0;
	/**
	 * Set once the web view has been attached, so later page finishes do not add it again.
	 */
	private boolean isLaunched = false;
	/**
	 * Set by finishedActivity, so onDestroy can tell a close through finishedActivity from any
	 * other destruction.
	 */
	private boolean isNormalClose = false;
	
	/**
	 * Registers the callback under a new id, then validates store type, game code, platform id and
	 * platform code. If any is empty, the callback gets PARAMETER_INVALIDATE at once and no
	 * activity starts. Any exception, such as a null data hitting getStoreType, reports
	 * INITIALIZE_FAIL instead.
	 */
	public static void startSelfPay(Activity activity, PayEnvironment env, TransactionData data, char remain, OnPayCallback iapListener) {
		long id = Utility.generateTransactionId(9);
		vPayCallbacks.put(id, iapListener);
		mActivity = activity;
		
		try {
			if (TextUtils.isEmpty(data.getStoreType())
					|| TextUtils.isEmpty(data.getGameCode())
					|| TextUtils.isEmpty(data.getPlatformId())
					|| TextUtils.isEmpty(data.getPlatformCode())) {
				if (iapListener != null) {
					iapListener.onPay(new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE), IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse(), null);
					Log.d(TAG, "transactionData parameter error.");
				}
			}
			else {
				Intent intent = new Intent(activity, PayView.class);
				// Transaction data travels as JSON and is rebuilt by TransactionData.getObject in
				// checkingIntentData; env is read back with getSerializable.
				intent.putExtra("tdata", data.toJSONString());
				intent.putExtra("env", env);
				intent.putExtra("id", id);
				intent.putExtra("remain", remain);
				
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				activity.startActivity(intent);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			if (iapListener != null)
				iapListener.onPay(new IAPResult(IAPResult.IAPResponse.INITIALIZE_FAIL), IAPResult.IAPResponse.INITIALIZE_FAIL.getResponse(), null);
		}
	}

	/* Activity methods */
	@Override
	public void onCreate(Bundle savedInstances) {
		Log.d(TAG, "PayView onCreate");
		super.onCreate(savedInstances);

		Bundle extras = getIntent().getExtras();
		
		if (extras != null) {
			// prepareActivty must run first because launchPayFlow uses mPayTransaction and
			// launchPayView uses mHelper.
			if(checkingIntentData(extras)) {
				prepareActivty();
				launchPayFlow();
			}
		}
		else {
			finishedActivity(IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Dismisses any dialog the helper still shows, then releases the billing transaction.
		if (mHelper != null) {
			mHelper.dismissDialog();
		}
		//-- ending billing client
		if (mPayTransaction != null) {
			mPayTransaction.finalize();
			mPayTransaction = null;
		}
		
		// A non-closable environment ends the whole process when the screen is destroyed without
		// going through finishedActivity, for example by the system.
		if (mEnvironment != null && !mEnvironment.isClosable() && !isNormalClose) { // not closable, immediate die at end of Activity
			System.exit(0);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		// Back is ignored in a non-closable environment; otherwise it reports PURCHASE_CANCELD.
		if (!mEnvironment.isClosable()) {
			return;
		}
		
		finishedActivity(IAPResult.IAPResponse.PURCHASE_CANCELD.getResponse());
	}

	/**
	 * Restores transaction data, environment, remain prefix and id from the extras. Returns false
	 * when tdata is null or empty, when env is missing, or when anything throws, because the empty
	 * catch leaves success false.
	 */
	private boolean checkingIntentData(Bundle extras) {
		boolean success = false;
		
		try {
			String strJson = extras.getString("tdata");
			if (strJson != null && strJson.length() > 0) {
				mTransactionData = TransactionData.getObject(strJson);
				
				mEnvironment = (PayEnvironment)extras.getSerializable("env");
				if (mEnvironment == null) {
					return false;
				}
				
				mRemainPrefix = extras.getChar("remain", '0');
				
				mIdentifer = extras.getLong("id");
				success = true;
			}
		}
		catch (Exception e) {
		}
		return success;
	}
	
	/**
	 * Builds the billing transaction, then the web view helper with the IAP bridge, then an empty
	 * full-size layout. The helper itself is attached to the window only later, in
	 * onPaymentFinish. Any failure closes with EXCEPTION_OCCURE.
	 */
	private void prepareActivty() {
		try {
			mPayTransaction = PayTransaction.newInstance(mEnvironment);
			
			mHelper = new WvHelper(this);
			
			mBridge = new PaymentBridge(this);
			
			mHelperListener = new HelperListener();
			mHelper.init(this, mHelperListener, false, true);
			mHelper.enableJavascriptInterface(mBridge, "IAP");
			
			LinearLayout layout = new LinearLayout(this);
			RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			layout.setLayoutParams(rlParams);
			
			setContentView(layout);
			
		} catch(Exception e) {
			e.printStackTrace();
			finishedActivity(IAPResult.IAPResponse.EXCEPTION_OCCURE.getResponse());
		}
	}
	
	/**
	 * Reports the result to the caller's callback if it is still registered, then removes it. A
	 * later call for the same id finds nothing and only finishes.
	 */
	private void finishedActivity(int result) {
		if (vPayCallbacks.get(mIdentifer) != null) {
			IAPResult iapResult = new IAPResult(result, IAPResult.IAPResponse.getMessage(result));
			vPayCallbacks.get(mIdentifer).onPay(iapResult, iapResult.getResponse(), null);
			vPayCallbacks.remove(mIdentifer);
		}
		
		isNormalClose = true;
		finish();
	}
	
	/**
	 * Closes the pay screen and the launching activity and brings up the home screen, invoking no
	 * callback. The process is killed about 300 ms later on a separate thread, so the sleep does
	 * not block the main thread.
	 */
	private void finishedApp() {
		finish();
		
		if (mActivity != null) {
			Log.d(TAG, "Finish App... " + mActivity);
			mActivity.finish();
		}
		
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});
		thread.start();
	}

	/**
	 * Runs the remain flow first; its callback opens the purchase page whatever the result, which
	 * is only logged.
	 */
	private void launchPayFlow() {
		mPayTransaction.startRemainFlow(this, mTransactionData, mRemainPrefix, new OnPayCallback() {
			@Override
			public void onPay(IAPResult result, int statusCode, String rawData) {
				Log.d(TAG, "remain : " + result.getMessage());
				launchPayView();
			}
		});
	}

	/**
	 * Orientation is sent as L only when the requested orientation is exactly
	 * SCREEN_ORIENTATION_LANDSCAPE, so sensor or reverse landscape send P.
	 */
	private void launchPayView() {
		//added for app information
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("gameCd", mTransactionData.getGameCode());
		map.put("userAccount", mTransactionData.getPlatformId());
		map.put("storeType", mTransactionData.getStoreType());
		map.put("osCd", "AOS");
		map.put("languageCd", Locale.getDefault().toString());
		
		if(getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
			map.put("orientaion", "L");
		else
			map.put("orientaion", "P");
		mHelper.purchaseWithGetData(mEnvironment.getFrontUrl(), map);
	}
	
	/**
	 * Reached from the page through requestPay. It stores the fraud id and item on the shared
	 * transaction data, then runs the billing flow. The page gets SDK.PS on success, SDK.PF_01 for
	 * BILL_VERIFY_ERROR and SDK.PF for any other failure.
	 */
	private void purchase(String itemId, String fraudTid) {
		mTransactionData.addParam("fraudTid", fraudTid);
		mTransactionData.setItemId(itemId);
		
		mPayTransaction.startPayFlow(this, mTransactionData, new OnPayCallback() {
			@Override
			public void onPay(IAPResult result, int statusCode, String rawData) {
				Log.d(TAG, "pay : " + result.getMessage());
				
				if (result.isSuccess()) {
					responsePay("SDK.PS");
				}
				else {
					if (result.getResponse() == IAPResult.IAPResponse.BILL_VERIFY_ERROR.getResponse()) {
						responsePay("SDK.PF_01");
					} else {
						responsePay("SDK.PF");
					}
				}
			}
		});
	}
	
	/**
	 * Calls the page's showMessage function; errors are only printed.
	 */
	private void showMessage(String message) {
		try {
			mHelper.execJavaScript("showMessage", message);
		}
		catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Calls the page's responsePay with the status code and the fraud id stored by purchase, or an
	 * empty string when none was set.
	 */
	private void responsePay(String message) {
		try {
			String fraudTid = mTransactionData.getParam("fraudTid");
			mHelper.execJavaScript("responsePay", message, fraudTid == null ? "" : fraudTid);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Receives page events from the helper; only errors and finished loads change anything.
	 */
	private class HelperListener implements WvHelperListener {

		@Override
		public void onInitialize(WvHelperResponse response, String string) {
			Log.d(TAG, "Payment init " + response.getResponse() + "|" + response.getMessage());
		}

		@Override
		public void onPaymentComplete(WvHelperResponse arg0, String arg1) {
			// must override
		}

		@Override
		public void onPaymentError(WvHelperResponse response, String url) {
			Log.d(TAG, "Payment Error " + response.getResponse() + "|" + response.getMessage());
			
			// A page error closes the screen with EXCEPTION_OCCURE.
			finishedActivity(IAPResult.IAPResponse.EXCEPTION_OCCURE.getResponse());
		}

		@Override
		public void onPaymentFinish(WvHelperResponse response, String url) {
			Log.d(TAG, "Payment finish : " + url);
			
			if (!isLaunched) {
				// The helper is passed as the view, so it fills the window over the empty layout
				// set in prepareActivty.
				addContentView(mHelper, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
				isLaunched = true;
			}
		}
	}
	
	/**
	 * javascript interface
	 */
	public class PaymentBridge {
		private Context mContext;
		/**
		 * Bound to the thread that creates the bridge, the UI thread in prepareActivty. JavaScript
		 * interface calls arrive on a WebView background thread, so each one posts its work here.
		 */
		private final Handler handler = new Handler();
		
		PaymentBridge(Context context) {
			mContext = context;
		}
		
		@JavascriptInterface
		public void requestPay(final String itemId, final String fraudTid) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					purchase(itemId, fraudTid);
				}
			});
		}

		@JavascriptInterface
		public void closeView() {
			handler.post(new Runnable() {
				@Override
				public void run() {
					Log.d(TAG, "closeView form javascript");
					finishedActivity(IAPResult.IAPResponse.RESPONSE_OK.getResponse());
				}
			});
		}
		
		@JavascriptInterface
		public void closeApp() {
			handler.post(new Runnable() {
				@Override
				public void run() {
					Log.d(TAG, "closeApp form javascript");
					finishedApp();
				}
			});
		}
	}
	
}

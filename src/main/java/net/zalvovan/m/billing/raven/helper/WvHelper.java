/*
 * A WebView that hosts a payment page. init must run first: it stores the activity and listener,
 * sets caching and DOM storage, and installs a client. That client shows a progress dialog when a
 * page starts and, on finish or error, dismisses it and tells the listener. purchaseWithGetData
 * loads the page with query parameters, and execJavaScript calls the page's functions.
 */
package net.zalvovan.m.billing.raven.helper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalvovan.Log;

import java.util.Map;

import org.json.JSONObject;

/**
 * The pay page's WebView: loads the page, reports its events, calls its JavaScript.
 */
public class WvHelper extends WebView
{
	private static final String TAG = "WvHelper";

	private Activity mActivity;
	private WvHelperListener mListener;
	private ProgressDialog mDialog;
	private boolean mUseProgress;

	public WvHelper(Context context)
	{
		super(context);
	}

	/**
	 * @param useCache    페이지 캐시 사용 여부
	 * @param useProgress 페이지 로딩 중 progress dialog 표시 여부
	 */
	public void init(Activity activity, WvHelperListener listener, boolean useCache, boolean useProgress)
	{
		mActivity = activity;
		mListener = listener;
		mUseProgress = useProgress;

		// LOAD_NO_CACHE makes each load fetch from the network.
		getSettings().setCacheMode(useCache ? WebSettings.LOAD_DEFAULT : WebSettings.LOAD_NO_CACHE);
		getSettings().setDomStorageEnabled(true);
		setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				showDialog();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				dismissDialog();
				// Every finished page, not only the last one, is reported as code 0.
				mListener.onPaymentFinish(new WvHelperResponse(0, "OK"), url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				dismissDialog();
				mListener.onPaymentError(new WvHelperResponse(errorCode, description), failingUrl);
			}
		});

		// Reported at once, before any page is loaded.
		mListener.onInitialize(new WvHelperResponse(0, "OK"), null);
	}

	@SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
	public void enableJavascriptInterface(Object bridge, String name)
	{
		getSettings().setJavaScriptEnabled(true);
		addJavascriptInterface(bridge, name);
	}

	public void purchaseWithGetData(String url, Map<String, String> params)
	{
		Uri.Builder builder = Uri.parse(url).buildUpon();
		for (Map.Entry<String, String> entry : params.entrySet())
		{
			// Uri.Builder encodes each pair and appends it after any query already in url.
			builder.appendQueryParameter(entry.getKey(), entry.getValue());
		}

		String pageUrl = builder.build().toString();
		Log.d(TAG, "load : " + pageUrl);
		loadUrl(pageUrl);
	}

	public void execJavaScript(String function, String... args)
	{
		StringBuilder sb = new StringBuilder("javascript:").append(function).append('(');
		for (int i = 0; i < args.length; i++)
		{
			if (i > 0) sb.append(',');
			// JSONObject.quote turns each argument into a JS string literal with escaping, so fn
			// with a'b gives javascript:fn("a'b").
			sb.append(JSONObject.quote(args[i]));
		}
		sb.append(')');
		loadUrl(sb.toString());
	}

	private void showDialog()
	{
		// No dialog when progress is off, when there is no activity or it is finishing, or when
		// one is already up, so repeated starts show a single dialog.
		if (!mUseProgress || mActivity == null || mActivity.isFinishing() || (mDialog != null && mDialog.isShowing()))
		{
			return;
		}

		mDialog = new ProgressDialog(mActivity);
		mDialog.setMessage("Loading...");
		mDialog.setCancelable(false);
		mDialog.show();
	}

	public void dismissDialog()
	{
		if (mDialog != null && mDialog.isShowing())
		{
			mDialog.dismiss();
		}
		// Cleared even when not showing, so showDialog builds a new one next time.
		mDialog = null;
	}
}

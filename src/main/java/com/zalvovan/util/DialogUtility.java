/*
 * Shows confirmation dialogs and sends the user either to an installed game or to its store page.
 * showRunOrInstallGame decides from the package name alone. showRunorInstallGame first fetches
 * game info over HTTP and picks a package and store URL from the JSON reply. For an installed
 * game, both open a confirm dialog built on the same layout that showAlertDialog uses. The static
 * isShowPopup flag holds back a second popup: the public entry points return early while it is set
 * and then set it themselves, and it is cleared when a dialog closes, the store is opened or an
 * error toast is shown.
 */
package com.zalvovan.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvovan.Configuration;
import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.analytics.ReferralReceiver;
import com.zalvovan.network.HttpAsyncTask;
import com.zalvovan.network.HttpAsyncTask.HttpAsyncTaskListener;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogUtility {
    private static final String TAG = DialogUtility.class.getName();

	private static final String GOOGLE_MARKET_BASE_URL = "market://details?id=";

	/**
	 * Set by a button just before cancel and read by the dismiss listener to choose the positive
	 * or negative callback, then reset to false. It is shared by all dialogs, and the isShowPopup
	 * guard keeps two dialogs from using it at once.
	 */
	public static volatile boolean isPositive = false;
	/**
	 * volatile so that writes made in dialog and HTTP callbacks are seen by later callers on any
	 * thread.
	 */
	public static volatile boolean isShowPopup = false;

    /**
     * Posts to the UI thread so it can be called from anywhere, such as the HTTP result callback.
     * The message text is looked up by resource name.
     */
    private static void showErrorToast(final Activity activity){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int networkErrorResId = Utils.getResourceId(activity.getApplicationContext(), "string", "nm_uiview_network_error");
                String networkError = activity.getApplicationContext().getResources().getString(networkErrorResId);
                Toast.makeText(activity, networkError, android.widget.Toast.LENGTH_SHORT).show();
            }
        });
    }
    
    /**
     * Builds the two-button dialog without checking isShowPopup, because callers set the flag
     * first. button1 sits on the right and counts as positive, button2 on the left as negative.
     * Both listeners must be non-null, because the chosen one is called without a check.
     */
    private static void showAskDialog(final Activity activity,
    							String message,
                                String button1,
                                String button2,
                                final DialogInterface.OnClickListener runnable1,
                                final DialogInterface.OnClickListener runnable2) {
    	
    	final Dialog dialog = new Dialog(activity);
    	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(Utils.getLayoutId(activity.getApplicationContext(), "nm_confirm_dialog_no_titlebar"));
        // An alpha byte of 0x00 makes the window background fully transparent, so only the
        // layout's own background shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x0000FF00));

        final TextView messageTxt = (TextView)dialog.findViewById(Utils.getViewId(activity, "dialog_message_text"));
        final TextView button1Txt = (Button)dialog.findViewById(Utils.getViewId(activity, "dialog_right_button"));
        final TextView button2Txt = (Button)dialog.findViewById(Utils.getViewId(activity, "dialog_left_button"));


        messageTxt.setText(message);
        button1Txt.setText(button1);
        button1Txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPositive = true;
                // cancel() also dismisses, so the dismiss listener runs next and reads isPositive;
                // that is why the flag is set first.
                dialog.cancel();
            }
        });

        button2Txt.setText(button2);
        button2Txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPositive = false;
                dialog.cancel();
            }
        });

        // Runs however the dialog closes, including the back key, which leaves isPositive false
        // and so takes the negative path.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface descriptor) {
                if(isPositive) {
                    runnable1.onClick(descriptor, 0);
                } else {
                    runnable2.onClick(descriptor, 0);
                }
                isPositive = false;
                isShowPopup = false;
            }
        });

        dialog.show();
    }
    
    private static void showStartGameDialog(final Activity activity,
			final String packageName, final Runnable runnable) {

		// Confirm launches the game through its launcher intent; a package without one is quietly
		// not started.
		final DialogInterface.OnClickListener btn1Listener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Context ctx = activity.getApplicationContext();
				PackageManager packageManager = ctx.getPackageManager();
				Intent launchIntent = packageManager
						.getLaunchIntentForPackage(packageName);
				if (launchIntent != null) {
					activity.startActivity(launchIntent);
				}
                isShowPopup = false;
			}
		};

		// Cancel runs the optional runnable, which showRunOrInstallGame passes as null.
		final DialogInterface.OnClickListener btn2Listener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (runnable != null) {
					runnable.run();
				}
                isShowPopup = false;
			}
        };

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
                int descriptionResId = Utils.getResourceId(activity.getApplicationContext(), "string", "nm_uiview_start_game_desc");
                String desc = activity.getApplicationContext().getResources().getString(descriptionResId);
                int confirmResId = Utils.getResourceId(activity.getApplicationContext(), "string", "nm_uiview_start_game_confirm");
                String confirm = activity.getApplicationContext().getResources().getString(confirmResId);
                int cancleResId = Utils.getResourceId(activity.getApplicationContext(), "string", "nm_uiview_start_game_cancle");
                String cancle = activity.getApplicationContext().getResources().getString(cancleResId);

				showAskDialog(activity, desc, confirm, cancle, btn1Listener, btn2Listener);
				isShowPopup = true;
			}
		});
	}
    
    public static void showRunOrInstallGame(Activity activity, String packageName, int adKey) {
    	if(true == isShowPopup) {
            Log.d(TAG, "Already popup is showing");
    		return;
    	}
    	
    	isShowPopup = true;
    	
		boolean isInstalled = Utils.isInstalledPackage(activity.getApplicationContext(), packageName);
		if (isInstalled) {
		    showStartGameDialog(activity, packageName, null);
		} else {
			try {
				String url = ReferralReceiver.makeReferralUrl(GOOGLE_MARKET_BASE_URL + packageName, adKey);
				activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse(url)));
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			isShowPopup = false;
		}
	}
    
	public static void showRunorInstallGame(final Activity activity,
			final String baseUrl, final String codeName, final int adKey,
			final Runnable runnable) {
		if (true == isShowPopup) {
            Log.d(TAG, "Already popup is showing");
			return;
		}

		// Set before the asynchronous request, so further calls are refused until the reply has
		// been handled.
		isShowPopup = true;

		final HttpAsyncTaskListener listener = new HttpAsyncTaskListener() {
			public void onReceive(Result result, String send) {
                if(!result.isSuccess()) {
                    showErrorToast(activity);
                    isShowPopup = false;
                    return;
                }

				try {
					JSONObject jObject = new JSONObject(send);

					JSONArray jGames = jObject.getJSONArray("games");

					// Only the first entry of games is used. A missing key or an empty array
					// throws JSONException, which is handled below with the same toast.
					JSONObject jGame = jGames.getJSONObject(0);
					JSONObject jPackage = jGame.getJSONObject("packageName");
					String market = Configuration.getMarket();
                    // Looks up a market-specific key, for example "tStorePackage" when
                    // Configuration.getMarket() returns "tStore". It falls back to googlePackage
                    // when that key is missing or its value is empty.
                    String packageName = market + "Package";
					if (true == jPackage.has(packageName)) {
						packageName = jPackage.getString(packageName);
					} else {
						packageName = null;
					}
					if (TextUtils.isEmpty(packageName)) {
						packageName = jPackage.getString("googlePackage");
					}

					boolean isInstalled = Utils.isInstalledPackage(activity
							.getApplicationContext(), packageName);

					JSONArray jAppStores = jGame.getJSONArray("appStores");

					String storeUrl = null;
					String storeName = null;
					// For tStore the match uses the lowercase form, so an appStoreType must
					// contain both "tstore" and "Mobile" to be picked.
					if (false == TextUtils.isEmpty(market)
							&& true == market.equals("tStore")) {
						market = "tstore";
					}
					for (int i = 0; i < jAppStores.length(); i++) {
						JSONObject jStore = jAppStores.getJSONObject(i);
						storeName = jStore.getString("appStoreType");
						storeUrl = jStore.getString("appStoreUrl");
						if (true == storeName.contains(market)
								&& true == storeName.contains("Mobile")) {
							break;
						}

						// Cleared on each non-match, so storeUrl is non-null after the loop only
						// if a matching store ended it with break.
						storeUrl = null;
					}

                    if(TextUtils.isEmpty(packageName)) {
                        showErrorToast(activity);
                        isShowPopup = false;
                        return;
                    }

					if (isInstalled) {
						showStartGameDialog(activity, packageName, runnable);
					} else {
						try {
                            String gotoUrl = storeUrl;
                            // Without a matching store, the plain market URI for the package is
                            // used, as in showRunOrInstallGame.
                            if(TextUtils.isEmpty(gotoUrl)){
                                gotoUrl = GOOGLE_MARKET_BASE_URL + packageName;
                            }
							String referralUrl = ReferralReceiver
									.makeReferralUrl(gotoUrl, adKey);
							Intent intent = new Intent(Intent.ACTION_VIEW,
									Uri.parse(referralUrl));
							activity.startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}

                        isShowPopup = false;
					}
				} catch (JSONException e) {
					e.printStackTrace();
                    showErrorToast(activity);
                    isShowPopup = false;
				}
			}
		};

		requestGameInfo(baseUrl, codeName, listener);
	}

	/**
	 * Sends GET to baseUrl + "/extend?gameCode=" + codeName with an empty parameter map. The
	 * listener gets the Result and the reply text that onReceive parses as JSON.
	 */
	private static void requestGameInfo(String baseUrl, String codeName,
			HttpAsyncTaskListener listener) {

		StringBuffer builder = new StringBuffer();
		builder.append(baseUrl);
		builder.append("/extend?gameCode=");
		builder.append(codeName);

		HashMap<String, String> params = new HashMap<String, String>();
		HttpAsyncTask task = new HttpAsyncTask(builder.toString(), "GET");

        Log.d(TAG, "requestGameInfo");
		task.execute(params, listener);
	}
	
	/**
	 * Uses the same layout and button mapping as showAskDialog, but is guarded by isShowPopup. It
	 * does not post to the UI thread, so callers must already be on it.
	 */
	public static void showAlertDialog(final Activity activity,
			final String message, final String positiveTitle,
			final String negativeTitle,
			final DialogInterface.OnClickListener positiveListener,
			final DialogInterface.OnClickListener negativeListener) {
		if (true == isShowPopup) {
            Log.d(TAG, "Already popup is showing");
			return;
		}
		
		isShowPopup = true;
		
		final Dialog dialog = new Dialog(activity);
	    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    dialog.setContentView(Utils.getLayoutId(activity.getApplicationContext(), "nm_confirm_dialog_no_titlebar"));
	    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x0000FF00));

	    final TextView messageTxt = (TextView)dialog.findViewById(Utils.getViewId(activity, "dialog_message_text"));
        final TextView button1Txt = (Button)dialog.findViewById(Utils.getViewId(activity, "dialog_right_button"));
        final TextView button2Txt = (Button)dialog.findViewById(Utils.getViewId(activity, "dialog_left_button"));


	    messageTxt.setText(message);
	    button1Txt.setText(positiveTitle);
	    button1Txt.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View view) {
                isPositive = true;
                dialog.cancel();
	        }
	    });

	    button2Txt.setText(negativeTitle);
	    button2Txt.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View view) {
                isPositive = false;
	    	    dialog.cancel();
	        }
	    });

	    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
	        @Override
	        public void onDismiss(DialogInterface descriptor) {
	    	    // isShowPopup is cleared only after the chosen listener returns, so a listener
	    	    // that opens another guarded popup here is refused.
	    	    if(isPositive) {
	    		    positiveListener.onClick(descriptor, 0);
	    	    } else {
	    		    negativeListener.onClick(descriptor, 0);
	    	    }
	    	    isPositive = false;
	    	    isShowPopup = false;
	        }
	    });

	    dialog.show();
	}
}

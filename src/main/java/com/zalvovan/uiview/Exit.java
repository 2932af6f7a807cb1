/*
 * Singleton plug-in that shows an exit dialog, either through the UIView show call or through a
 * "/show" deep link, and on confirm either sends the user to the home screen and kills the process
 * or only finishes the current activity. Session callbacks feed the dialog: sign-in and update
 * request exit-view JSON with the "marblePopUrl" URL and player ID, store it in exitView and cache
 * its game image in the app files directory, while initialization resets exitView to an empty
 * object. setLocation must run before a deep link can match EXIT, and showExit builds the dialog
 * later on the main looper, so exitDialog stays null until that runnable runs.
 */
package com.zalvovan.uiview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.UIView;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.network.HttpAsyncTask;
import com.zalvovan.plugin.IDeepLink;
import com.zalvovan.plugin.IUIView;
import com.zalvovan.uiview.exit.ExitDataManager;
import com.zalvovan.uiview.exit.ExitDialog;
import com.zalvovan.uiview.exit.ExitLog;
import com.zalvovan.uiview.exit.ExitNetwork;
import com.zalvovan.util.CookieHelper;
import com.zalvovan.util.ThreadPoolManager;
import com.zalvovan.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Built once through the ExitHolder class; the private constructor leaves getInstance as the only
 * way to get an instance.
 */
public class Exit implements IUIView, IDeepLink {
	private static final String TAG = Exit.class.getName();

	private static final String VERSION = "1.4.2.4000.1";
	/**
	 * Location id from setLocation; a "/show" deep link proceeds only when its "location"
	 * parameter parses to this value, which is 0 until set.
	 */
	public static int EXIT;
	/**
	 * Read at click time: true sends the user home and kills the process, false only finishes the
	 * current activity.
	 */
	public static boolean isExitViewProcessKill = true;

	/**
	 * Passed to ExitDialog as a string; written on a worker thread in requestExitViewInfo and read
	 * on the main thread in showExit.
	 */
	private JSONObject exitView = new JSONObject();
	/**
	 * Authority for the "callback" deep link fired when the dialog is dismissed; the dismiss
	 * listener clears it.
	 */
	private String callbackKit;
	/**
	 * Set on the main thread in showExit and set to null by its dismiss listener, so it is
	 * non-null only while a dialog exists.
	 */
	private ExitDialog exitDialog;

	@Override
	public void setLocation(int location, int type) {
		// type is ignored and later calls overwrite the single stored location.
		EXIT = location;
	}

	@Override
	public void show(int type, final UIView.UIViewListener listener) {
		// With no listener the click ends the app; with one, the dialog is closed first and the
		// listener is then told.
		showExit(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener == null) {
					Activity activity = ActivityManager.getInstance().getActivity();
					Log.v(TAG, "isExitViewProcessKill : " + isExitViewProcessKill);
					if (isExitViewProcessKill) {
						Intent intent = new Intent(Intent.ACTION_MAIN);
						intent.addCategory(Intent.CATEGORY_HOME);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						activity.startActivity(intent);
						// The kill runs on its own thread after 300 ms, so the home intent is
						// started before the process ends.
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									Thread.sleep(300);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								android.os.Process.killProcess(android.os.Process.myPid());
							}
						}).start();
					} else {
						activity.finish();
					}
				} else {
					// Dismissing here also runs the dismiss listener, which fires any callback
					// deep link and clears callbackKit and exitDialog.
					close();
					listener.onClosed();
				}
			}
		});
	}

	@Override
	public void close() {
		// close before showExit's posted runnable has run finds null and only logs.
		if (exitDialog == null) {
			Log.e(TAG, "exitDialog is null");
			return;
		}

		if (exitDialog.isShowing()) {
			exitDialog.dismiss();
		}
	}

	@Override
	public void onDestroy() {
		// Unlike close, dismisses without checking isShowing.
		if (exitDialog != null) {
			exitDialog.dismiss();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (exitDialog != null) {
			if (exitDialog.isShowing()) {
				exitDialog.onConfigurationChanged();
			}
		}
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onStop() {
	}

	@Override
	public void onCreatedSession() {
		// isNewVersion stores the current VERSION as a side effect, so the log is sent only on the
		// first session after the version changes.
		if (isNewVersion(ActivityManager.getInstance().getApplicationContext())) {
			ExitLog.sendNewVersion("Exit", VERSION, ConfigurationImpl.getInstance().getGameCode());
		}
	}

	@Override
	public void onInitializedSession() {
		// A dialog shown before the next response arrives gets "{}".
		exitView = new JSONObject();
	}

	@Override
	public void onSignedSession() {
		requestExitViewInfo();
	}

	@Override
	public void onUpdatedSession(int type) {
		requestExitViewInfo();
	}

	/**
	 * Message is the "nm_exit_unexpected_error" string plus the code in brackets, e.g. "...
	 * [-5910101]"; a missing resource is caught and only printed.
	 */
	private void showAlertDialog(Activity activity, String errorCode) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			String errorTitle = activity.getString(Utils.getStringId(activity.getApplicationContext(), "nm_exit_unexpected_error"));
			String confirmText = activity.getString(Utils.getStringId(activity.getApplicationContext(), "nm_exit_confirm"));
			builder.setMessage(errorTitle + " [" + errorCode + "]");
			builder.setPositiveButton(confirmText, null);
			builder.create().show();
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDeepLink(Uri uri) {
		Log.d(TAG, "onDeepLink: " + uri);
		final Activity activity = ActivityManager.getInstance().getActivity();
		// With no activity there is nowhere to show an alert, so it only logs.
		if (activity == null) {
			Log.w(TAG, "activity is null");
			return;
		} else if (uri == null) {
			Log.w(TAG, "onDeepLink: uri is null");
			showAlertDialog(activity, "-5910100");
			return;
		}

		final String path = uri.getPath();
		if (TextUtils.isEmpty(path)) {
			Log.w(TAG, "path is null or empty.");
			showAlertDialog(activity, "-5910101");
			return;
		}

		// Only "/show" is handled; any other path shows code -5910102.
		switch (path) {
		case "/show":
			String location = uri.getQueryParameter("location");
			final String callback = uri.getQueryParameter("callback");
			String callbackKit = uri.getQueryParameter("close");
			Log.d(TAG, "/show location: " + location + ", callback: " + callback + ", close: " + callbackKit);
			try {
				// A null or non-numeric location throws NumberFormatException and ends with the
				// same code, -5911101, as a mismatched one.
				int value = Integer.parseInt(location);
				if (value != EXIT) {
					Log.w(TAG, "not defined location.");
					showAlertDialog(activity, "-5911101");
					break;
				}

				if (!TextUtils.isEmpty(callbackKit)) {
					Log.d(TAG, "start close deeplink.");
					Uri.Builder builder = new Uri.Builder();
					builder.scheme("nm" + ConfigurationImpl.getInstance().getGameCode());
					builder.authority(callbackKit);
					builder.path("close");
					Uri cUri = builder.build();
					Log.i(TAG, cUri.toString());

					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setData(cUri);
					ActivityManager.getInstance().onNewIntent(intent);
				}
				// The field gets the "callback" parameter; the local variable of the same name
				// holds "close" and is used only above.
				this.callbackKit = callback;
				// Unlike show, there is no listener branch here; confirm always goes home and
				// kills the process, or finishes the activity.
				showExit(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Activity activity = ActivityManager.getInstance().getActivity();
						Log.v(TAG, "isExitViewProcessKill : " + isExitViewProcessKill);
						if (isExitViewProcessKill) {
							Intent intent = new Intent(Intent.ACTION_MAIN);
							intent.addCategory(Intent.CATEGORY_HOME);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							activity.startActivity(intent);
							new Thread(new Runnable() {
								@Override
								public void run() {
									try {
										Thread.sleep(300);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									android.os.Process.killProcess(android.os.Process.myPid());
								}
							}).start();
						} else {
							activity.finish();
						}
					}
				});
			} catch (NumberFormatException e) {
				e.printStackTrace();
				Log.w(TAG, "wrong location.");
				showAlertDialog(activity, "-5911101");
			}
			break;
		default:
			Log.w(TAG, "undefined path.");
			showAlertDialog(activity, "-5910102");
			break;
		}
	}

	/**
	 * Compares the stored version with VERSION and saves VERSION when they differ.
	 */
	boolean isNewVersion(Context context) {
		String version = ExitDataManager.getVersion(context);

		if (!version.equals(VERSION)) {
			ExitDataManager.setVersion(context, VERSION);
			return true;
		}

		return false;
	}

	/**
	 * activity and gameUrl are read on the calling thread; the dialog itself is built on the main
	 * looper.
	 */
	private void showExit(final View.OnClickListener onClickListener) {
		SessionImpl session = SessionImpl.getInstance();
		final Activity activity = ActivityManager.getInstance().getActivity();
		final String gameUrl = session.getUrl("gameInfoUrl");

		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Map<String, String> cookie = SessionImpl.getInstance().getCommonCookies();
				// Common session cookies are applied before the dialog is created.
				CookieHelper.setZalvovanCookies(activity, cookie);

				// API 21 and above use the Material theme without action bar, older ones the
				// translucent one.
				int themeId = (Build.VERSION.SDK_INT >= 21 ? android.R.style.Theme_Material_NoActionBar : android.R.style.Theme_Translucent_NoTitleBar);
				// Each call makes a new dialog and overwrites the field; an earlier dialog is not
				// dismissed here.
				exitDialog = new ExitDialog(activity, onClickListener, themeId, exitView.toString(), gameUrl);
				exitDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						if (!TextUtils.isEmpty(callbackKit)) {
							Log.d(TAG, "start callback deeplink.");
							Uri.Builder builder = new Uri.Builder();
						    builder.scheme("nm" + ConfigurationImpl.getInstance().getGameCode());
						    builder.authority(callbackKit);
						    builder.path("callback");
							Uri uri = builder.build();
							Log.i(TAG, uri.toString());

							Intent intent = new Intent();
							intent.setAction(Intent.ACTION_VIEW);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.setData(uri);
							ActivityManager.getInstance().onNewIntent(intent);
						}

						// Cleared on every dismissal, so a later show without a callback fires
						// nothing and close only logs.
						callbackKit = null;
						exitDialog = null;
					}
				});

				// Show the dialog unfocusable first, then make it focusable again
				exitDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
				exitDialog.show();
				exitDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
			}
		});
	}

	private void requestExitViewInfo() {
		HttpAsyncTask.HttpAsyncTaskListener listener = new HttpAsyncTask.HttpAsyncTaskListener() {
			@Override
			public void onReceive(Result result, final String response) {
				Log.d(TAG, "requestExitViewInfo response : " + response);
				// Failed requests leave the previous exitView in place.
				if (result.isSuccess()) {
					// Parsing and the image download run off the calling thread because
					// saveBitmapFromUrl does blocking network and file I/O.
					Runnable task = new Runnable() {
						@Override
						public void run() {
							try {
								JSONObject jsonObject = new JSONObject(response);
								// exitView is replaced before "game" is read, so a response
								// without "game" still updates the view but caches no image.
								exitView = jsonObject.getJSONObject("exitView");
								String imgUrl = exitView.getJSONObject("game").optString("imgUrl");
								saveBitmapFromUrl(imgUrl);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					};

					ThreadPoolExecutor executor = ThreadPoolManager.getInstance().getThreadPool();
					// Falls back to a new thread when the pool manager has no executor.
					if (executor == null) {
						new Thread(task).start();
					} else {
						executor.execute(task);
					}
				}
			}
		};
		SessionImpl session = SessionImpl.getInstance();
		ExitNetwork.requestExitViewInfo(ActivityManager.getInstance().getApplicationContext(), session.getUrl("marblePopUrl"), session.getPlayerID(), listener);
	}

	private boolean saveBitmapFromUrl(String imageURL) {
		Context context = ActivityManager.getInstance().getApplicationContext();
		StringBuffer resultMessage = new StringBuffer();
		resultMessage.append("preLoading UiView imageUrl\n");
		resultMessage.append(imageURL);
		resultMessage.append("\n");

		// File name is the last "/" segment: "a/b/img.png" gives "img.png" and temp "img.pngtemp";
		// a query string stays part of the name.
		String str[] = imageURL.split("/");
		String fileName = str[str.length - 1];
		String tempFileName = fileName+"temp";

		File saveFile = new File(context.getFilesDir(), fileName);
		File tempFile = new File(context.getFilesDir(), tempFileName);
		boolean result = false;

		// Cache is keyed by file name only, so an existing file is never downloaded again.
		if(saveFile.exists()) {
			resultMessage.append("preLoading UiView image is already cached\n").append("preLoading UiView End");
			Log.v(TAG, resultMessage.toString());
			return true;
		}

		result = saveBitmapToFile(imageURL, saveFile, tempFile);

		if (result == true) {
			resultMessage.append("preLoading webViewPopUp image cache completed\n");
			Log.v(TAG, resultMessage.toString());
			return true;
		} else {
			// After a failed download any file at the final name is removed.
			if (saveFile.exists()) {
				saveFile.delete();
			}
			Log.v(TAG, resultMessage.toString());
			return false;
		}
	}

	/**
	 * Bytes go to tempFile first and are renamed to saveFile, so saveFile appears only after the
	 * copy finishes; true means the copy completed.
	 */
	private boolean saveBitmapToFile(String imageURL, File saveFile, File tempFile) {
		try {
			URL url = new URL(imageURL);
			InputStream inputStream = url.openStream();   // Download Image from URL
			OutputStream outputStream = new FileOutputStream(tempFile);
			int bytesRead = 0;
			byte[] buffer = new byte[2048];
			// Copies in 2048-byte chunks until read returns -1 at end of stream.
			while ((bytesRead = inputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, bytesRead);
			}
			inputStream.close();
			outputStream.close();

			if (tempFile != null && tempFile.canRead() && tempFile.renameTo(saveFile)) {
				tempFile.delete();
			}
			return true;
		} catch (IOException e) {
			// Covers MalformedURLException too, e.g. an empty imgUrl from optString.
			return false;
		}
	}

	private Exit() {
		// Logs the plug-in version once, when the holder class creates the instance.
		android.util.Log.i(TAG, "[Plug-in Version] Exit : " + VERSION);
	}

	public static Exit getInstance() {
		return ExitHolder.instance;
	}

	/**
	 * The JVM initializes this class on the first getInstance call, giving lazy, once-only
	 * creation without locking.
	 */
	private static class ExitHolder {
		static final Exit instance = new Exit();
	}
}

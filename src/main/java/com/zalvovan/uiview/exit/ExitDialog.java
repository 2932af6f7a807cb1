/*
 * Shows an exit dialog whose layout follows the activity's orientation. Its main image is either a
 * file in the app's files directory, named after the last path segment of the parsed image URL, or
 * a bundled default drawable. The constructor parses a JSON parameter into imageUrl, link and seq.
 * onCreate then loads the layout, sizes the image area to the screen, wires four buttons and logs
 * the view through ExitLog. The buttons report -3 for close, -2 for exit, -1 for cancel and seq
 * for the game image.
 */
package com.zalvovan.uiview.exit;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvovan.Log;
import com.zalvovan.util.DialogUtility;
import com.zalvovan.util.Utils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class ExitDialog extends Dialog {

	private static final String TAG = ExitDialog.class.getName();

	private Activity activity;

	private View.OnClickListener closeGameListener;

	private String gameUrl;

	private Button exitButton;
	private Button closeButton;
	private Button cancelButton;
	private ImageView gameButton;
	private TextView defaultTextView;
	private String currentPackageName;

	/**
	 * A null imageUrl selects the default image, an empty link makes the game button do nothing,
	 * and seq stays 0 when the parameter lacks it.
	 */
	private String imageUrl = null;
	private String link = "";
	private int seq = 0;

	/**
	 * Copied from the host activity's decor view at construction and reapplied whenever the dialog
	 * regains focus, so the dialog keeps the game's UI flags.
	 */
	private int systemUiVisibility;

	/**
	 * The parameter is JSON with an optional "game" object. gameUrl is only used when the link is
	 * a run link.
	 */
	public ExitDialog(Activity context, View.OnClickListener closeGame, int theme, String parameter, String gameUrl) {
		super(context, theme);
		Window window = getWindow();
		if (window != null) {
			window.requestFeature(Window.FEATURE_NO_TITLE);
			window.setBackgroundDrawableResource(Utils.getDrawableId(context.getApplicationContext(), "nm_exit_background_color"));
		}
		this.activity = context;
		this.closeGameListener = closeGame;
		this.gameUrl = gameUrl;

		if (Build.VERSION.SDK_INT >= 11) { // Build.VERSION_CODES.HONEYCOMB
			systemUiVisibility = context.getWindow().getDecorView().getSystemUiVisibility();
			window.getDecorView().setSystemUiVisibility(systemUiVisibility);
		}

		// parse parameter
		setExitDialogInformation(parameter);
	}

	/**
	 * A null parameter, invalid JSON or a missing "game" object all leave the field defaults
	 * unchanged. For example, {"game":{"seq":3}} sets seq to 3, leaves imageUrl null and sets link
	 * to the empty string.
	 */
	private void setExitDialogInformation(String parameter) {
		if (parameter == null) {
			return;
		}

		JSONObject object;
		try {
			object = new JSONObject(parameter);
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		JSONObject game = object.optJSONObject("game");
		if (game == null) {
			return;
		}

		// The null fallback keeps imageUrl null when the key is absent, which later selects the
		// default image.
		imageUrl = game.optString("imgUrl", null);
		link = game.optString("link");
		seq = game.optInt("seq");
	}

	/**
	 * Must run before any view is touched. Every call inflates a fresh content view and reassigns
	 * these fields, so an orientation change gets new views.
	 */
	private void loadLayout(Context context, boolean isPortrait) {
		setContentView(Utils.getResourceId(context, "layout", (isPortrait ? "marblepop_exitview_portrait" : "marblepop_exitview_landscape")));
		gameButton = (ImageView) findViewById(Utils.getResourceId(context, "id", "marblepop_exitview_gamebutton"));
		closeButton = (Button) findViewById(Utils.getResourceId(context, "id", "marblepop_exitview_closebutton"));
		cancelButton = (Button) findViewById(Utils.getResourceId(context, "id", "marblepop_exitview_cancelbutton"));
		exitButton = (Button) findViewById(Utils.getResourceId(context, "id", "marblepop_exitview_exitbutton"));
		defaultTextView = (TextView) findViewById(Utils.getResourceId(context, "id", "marblepop_exitview_default_text"));
	}

	/**
	 * Returns the width and height given to the image area, which setExitImage uses for sampling.
	 */
	private float[] adjustImageViewSize(Context context, float imageWidth, float imageHeight) {

		Display display = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		View left_blank = (View) findViewById(Utils.getResourceId(context, "id", "marblepop_exitview_left_blank"));
		View right_blank = (View) findViewById(Utils.getResourceId(context, "id", "marblepop_exitview_right_blank"));
		float leftBlankWeight = ((LinearLayout.LayoutParams)left_blank.getLayoutParams()).weight;
		float rightBlankWeight = ((LinearLayout.LayoutParams)right_blank.getLayoutParams()).weight;

		LinearLayout mainLayout = (LinearLayout) findViewById(Utils.getResourceId(context, "id", "marblepop_exitview_mainview"));
		LinearLayout.LayoutParams mainLayoutParams = (LinearLayout.LayoutParams)mainLayout.getLayoutParams();
		float mainViewWeight = mainLayoutParams.weight;

		// Example: a 1080-wide display with blank weights 1 and 1 and main weight 8 gives
		// 1080*8/10 = 864. A 600x400 image then gives a height of 864/600*400 = 576.
		float mainViewWidth = display.getWidth() * mainViewWeight / (leftBlankWeight + rightBlankWeight + mainViewWeight);
		float mainViewHeight = mainViewWidth / imageWidth * imageHeight;


		RelativeLayout.LayoutParams gameButtonParams = (RelativeLayout.LayoutParams)gameButton.getLayoutParams();

		// Caps the height at 70% of the display height. The width is not reduced, so a capped
		// image area no longer matches the image's aspect ratio.
		mainViewHeight = (mainViewHeight > display.getHeight() * 0.7f ? display.getHeight() * 0.7f : mainViewHeight);

		gameButtonParams.height = (int) mainViewHeight;

		gameButton.setLayoutParams(gameButtonParams);

		mainLayoutParams.width = (int)mainViewWidth;
		// Zeroing the weight makes the fixed pixel width apply instead of a weight share.
		mainLayoutParams.weight = 0;
		mainLayout.setLayoutParams(mainLayoutParams);
		
		Log.d(TAG, "imageWidth: " + imageWidth + ", imageHeight: " + imageHeight);
		Log.d(TAG, "mainViewWidth: " + mainViewWidth + ", mainViewHeight: " + mainViewHeight);

		return new float[] {mainViewWidth, mainViewHeight};
	}

	/**
	 * Returns the largest power of two that keeps both halved dimensions at or above the request.
	 * Example: 2000x1500 against 864x576 gives halves 1000x750. The loop raises the size to 2,
	 * then stops because 1000/2 is less than 864, so the image decodes at 1000x750.
	 */
	public int calculateInSampleSize(
			BitmapFactory.Options options, float reqWidth, float reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {

			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			// Calculate the largest inSampleSize value that is a power of 2 and keeps both
			// height and width larger than the requested height and width.
			while ((halfHeight / inSampleSize) >= reqHeight
					&& (halfWidth / inSampleSize) >= reqWidth) {
				inSampleSize *= 2;
			}
		}

		Log.d(TAG, "image SampleSize: " + inSampleSize);

		return inSampleSize;
	}

	private void setExitImage(String imageUrl, boolean isPortrait) {
		Context context = activity.getApplicationContext();

		if (TextUtils.isEmpty(imageUrl)) {
			Log.d(TAG, "imageUrl is empty. use default image");
			setDefaultExitImage(isPortrait);
			adjustImageViewSize(context, gameButton.getDrawable().getIntrinsicWidth(), gameButton.getDrawable().getIntrinsicHeight());
			return;
		}

		// Keeps the text after the last '/'. A URL without a slash uses the whole string as the
		// file name.
		String fileName = imageUrl.substring(imageUrl.lastIndexOf('/') + 1);

		File file = new File(context.getFilesDir(), fileName);

		if (file.exists()) {
			Log.d(TAG, "use saved image");
			Bitmap bitmap = null;

			BitmapFactory.Options options = new BitmapFactory.Options();
			// A bounds-only decode fills outWidth and outHeight without allocating pixels, so the
			// view can be sized before the sample size is chosen.
			options.inJustDecodeBounds = true;

			BitmapFactory.decodeFile(context.getFilesDir() + "/" + fileName, options);

			float[] imageViewSize = adjustImageViewSize(context, options.outWidth, options.outHeight);

			options.inSampleSize = calculateInSampleSize(options, imageViewSize[0], imageViewSize[1]);
			options.inJustDecodeBounds = false;

			bitmap = BitmapFactory.decodeFile(context.getFilesDir() + "/" + fileName, options);
			// The default text is hidden only when a saved image is shown.
			defaultTextView.setVisibility(View.INVISIBLE);
			gameButton.setImageBitmap(bitmap);
		} else {
			Log.d(TAG, "image was not saved. use default image");
			setDefaultExitImage(isPortrait);
			// The default drawable's intrinsic size drives the sizing here.
			adjustImageViewSize(context, gameButton.getDrawable().getIntrinsicWidth(), gameButton.getDrawable().getIntrinsicHeight());
		}

	}

	private void setDefaultExitImage(boolean isPortrait) {
		String res =  (isPortrait ? "marblepop_exit_default_game_portrait" : "marblepop_exit_default_game_landscape");
		// Looks up the drawable by name in currentPackageName, which must already be set by
		// onCreate.
		int resourceId = activity.getResources().getIdentifier(res, "drawable", currentPackageName);
		Drawable rd = activity.getResources().getDrawable(resourceId);
		gameButton.setImageDrawable(rd);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before adjustLayout because setDefaultExitImage needs the package name.
		currentPackageName = activity.getPackageName();
		adjustLayout();

		// Logs the seq from the parameter, or 0 if none was given.
		ExitLog.showExitView(seq);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			Window window = getWindow();
			if (window == null) {
				return;
			}

			View decorView = window.getDecorView();
			if (decorView == null) {
				return;
			}

			if (Build.VERSION.SDK_INT >= 11) { // Build.VERSION_CODES.HONEYCOMB
				decorView.setSystemUiVisibility(systemUiVisibility);
			}
		}
	}

	/**
	 * Rebuilds the content view and reattaches all four listeners on every call.
	 */
	private void adjustLayout() {
		int orientation = activity.getResources().getConfiguration().orientation;
		boolean isPortrait = orientation == Configuration.ORIENTATION_PORTRAIT;

		final Context context = activity.getApplicationContext();

		loadLayout(context, isPortrait);

		setExitImage(imageUrl, isPortrait);

		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ExitLog.clickExitView(-3);
				ExitDialog.this.cancel();
			}
		});

		exitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.i(TAG, "User clicked : close game");
				ExitLog.exitGame(-2);
				closeGameListener.onClick(v);
			}
		});

		gameButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Log.i(TAG, "User clicked : game button");
				// With an empty link a click neither logs nor acts.
				if (TextUtils.isEmpty(link)) {
					return;
				}

				ExitLog.clickExitView(seq);

				if (link.contains("http://[run]")) {
					// The target is everything after as many characters as the marker has. That
					// equals the text following the marker when the link starts with it.
					String runTarget = link.substring("http://[run]".length());
					DialogUtility.showRunorInstallGame(activity, gameUrl, runTarget, 0, null);
				} else {
					try {
						// Any other link opens as an ACTION_VIEW intent. An exception, such as no
						// activity able to handle the URI, is printed and swallowed.
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
						activity.startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Log.i(TAG, "User clicked : cancel button");
				ExitLog.clickExitView(-1);
				ExitDialog.this.cancel();
			}
		});
	}

	/**
	 * This is not a framework override, so the owner must call it when the orientation changes to
	 * swap in the matching layout.
	 */
	public void onConfigurationChanged() {
		adjustLayout();
	}

	@Override
	public void setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
		super.setOnCancelListener(onCancelListener);
		// Ensures link is non-null once a cancel listener is set.
		if (link == null)
			link = "";
	}

	@Override
	public void show() {
		Log.d(TAG, "exitView opend");
		super.show();
	}

	@Override
	public void dismiss() {
		Log.d(TAG, "exitView closed");

		super.dismiss();
	}

}

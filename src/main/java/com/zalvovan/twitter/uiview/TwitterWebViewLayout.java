/*
 * Binds the views of a dialog's layout to fields and wires their click handlers, so that a WebView
 * and a full-screen container supplied by the caller appear inside the dialog with title,
 * navigation and error controls. The constructor stores its arguments and runs initLayout only
 * when the dialog is non-null. Each init step looks up a view by resource name through
 * Utils.getViewId; if the view is missing, it logs a warning and returns early, leaving that field
 * and any later fields of the same step null. All handlers act on the shared webView field, and
 * the refresh and stop buttons swap visibility with each other. Getters expose the bound views,
 * and any view not found comes back as null.
 */
package com.zalvovan.twitter.uiview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvovan.Log;
import com.zalvovan.util.Utils;

public class TwitterWebViewLayout
{
	private static final String TAG = TwitterWebViewLayout.class.getCanonicalName();

	/**
	 * Supplied by the caller and moved into the dialog's web view frame by initWebView; every
	 * click handler reads it and checks it for null.
	 */
	private WebView webView = null;
	private FrameLayout webViewView = null;
	private FrameLayout fullScreenView = null;

	private LinearLayout titlebarLayout = null;
	private LinearLayout controllerLayout = null;
	private ImageButton shareButton = null;
	private ImageButton browserButton = null;
	private ImageButton backPressedButton = null;
	private ImageButton forwardButton = null;
	private ImageButton refreshButton = null;
	private ImageButton stopButton = null;
	private Button closeButton = null;
	private Button floatingBackButton = null;
	private TextView titleTextView = null;
	private ProgressBar progressBar = null;
	private View errorView = null;

	private Activity activity = null;
	/**
	 * Used only to load the localized network error message in initErrorView.
	 */
	private Context resourceContext = null;
	private TwitterDialog dialog = null;

	/**
	 * With a null dialog nothing is bound, and every getter except getWebView and
	 * getFullScreenView returns null.
	 */
	public TwitterWebViewLayout(Activity activity, Context resourceContext, TwitterDialog dialog, WebView webView, FrameLayout fullScreenView)
	{
		this.activity = activity;
		this.resourceContext = resourceContext;
		this.dialog = dialog;
		this.webView = webView;
		this.fullScreenView = fullScreenView;

		if ( this.dialog != null )
		{
			initLayout();
		}
	}

	/**
	 * initTitleBar must run before initProgressBar, because the progress bar is pushed down by the
	 * title text view's layout height.
	 */
	public void initLayout()
	{
		initCloseButton();
		initTitleBar();
		initStroke();
		initErrorView();
		initWebView();
		initFloatingBack();
		initController();
		initProgressBar();
	}

	private void initCloseButton()
	{
		// The id is resolved at runtime from the resource name through the application context.
		closeButton = (Button)dialog.findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_twitter_webview_close"));
		if ( closeButton == null )
		{
			Log.w(TAG, "nm_twitter_webview_close is not found. nm_twitter_webview.xml is modified?");
			return;
		}
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				Log.d(TAG, "User Click : closeButton");
				dialog.close();
			}
		});
	}

	private void initTitleBar()
	{
		titlebarLayout = (LinearLayout)dialog.findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_twitter_webview_titlebar"));
		if ( titlebarLayout == null )
		{
			Log.w(TAG, "nm_twitter_webview_titlebar is not found. nm_twitter_webview.xml is modified?");
			return;
		}

		titleTextView = (TextView)dialog.findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_twitter_webview_title"));
		// Returning here leaves the title bar with whatever visibility the layout file gives it.
		if ( titleTextView == null )
		{
			Log.w(TAG, "nm_twitter_webview_title is not found. nm_twitter_webview.xml is modified?");
			return;
		}

		titlebarLayout.setVisibility(View.VISIBLE);
	}

	private void initStroke()
	{
		View strokeView = dialog.findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_twitter_webview_title_stroke_view"));
		if ( strokeView == null )
		{
			Log.w(TAG, "nm_twitter_webview_stroke_view is not found. nm_twitter_webview.xml is modified?");
			return;
		}
		// parseColor reads the eight-digit form as alpha followed by red, green and blue, so this
		// is black that is partly transparent.
		int color = Color.parseColor("#d9000000");
		strokeView.setBackgroundColor(color);

		View dimmedStrokeView = dialog.findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_twitter_webview_dimmed_stroke_view"));
		if ( dimmedStrokeView == null )
		{
			Log.w(TAG, "nm_twitter_webview_dimmed_stroke_view is not found. nm_twitter_webview.xml is modified?");
			return;
		}

		// The stroke width is given in density-independent units and converted to pixels for the
		// current screen.
		float w = 6.0F;
		int s = Utils.dpToPixel(w, dialog.getContext());
		// The cast requires the view's background to be a GradientDrawable, or a
		// ClassCastException is thrown; a null background is skipped.
		GradientDrawable background = (GradientDrawable)dimmedStrokeView.getBackground();
		if ( background != null )
		{
			background.setStroke(s, Color.parseColor("#d9000000"));
		}
	}

	private void initFloatingBack()
	{
		floatingBackButton = (Button)dialog.findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_twitter_webview_floating_back"));
		if ( floatingBackButton == null )
		{
			Log.w(TAG, "floatingBackButton is not found. nm_twitter_webview.xml is modified?");
			return;
		}
		// Does nothing when there is no back history.
		floatingBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				Log.d(TAG, "User Click : floatingBackButton");
				if ( webView != null )
				{
					if ( webView.canGoBack() )
					{
						webView.goBack();
					}
				}
			}
		});

		// The button is shown only when history already exists at setup time; otherwise it keeps
		// the visibility set in the layout.
		if ( webView != null && webView.canGoBack() )
		{
			floatingBackButton.setVisibility(View.VISIBLE);
		}
	}

	private void initController()
	{
		controllerLayout = (LinearLayout)dialog.findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_twitter_webview_controller"));
		if ( controllerLayout == null )
		{
			Log.w(TAG, "nm_twitter_webview_controller is not found. nm_twitter_webview.xml is modified?");
			return;
		}

		// A missing button returns early, so the buttons bound after it stay null and the
		// controller is never hidden at the end of this method.
		backPressedButton = (ImageButton)dialog.findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_twitter_webview_backpressed"));
		if ( backPressedButton == null )
		{
			Log.w(TAG, "nm_twitter_webview_backpressed is not found. nm_twitter_webview.xml is modified?");
			return;
		}
		backPressedButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				Log.d(TAG, "User Click : backPressedButton");
				if ( webView != null && webView.canGoBack() )
				{
					webView.goBack();
				}
			}
		});

		forwardButton = (ImageButton)dialog.findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_twitter_webview_forward"));
		if ( forwardButton == null )
		{
			Log.w(TAG, "nm_twitter_webview_forward is not found. nm_twitter_webview.xml is modified?");
			return;
		}
		forwardButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				Log.d(TAG, "User Click : forwardButton");
				if (webView != null && webView.canGoForward())
				{
					webView.goForward();
				}
			}
		});

		refreshButton = (ImageButton)dialog.findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_twitter_webview_refresh"));
		if ( refreshButton == null )
		{
			Log.w(TAG, "nm_twitter_webview_refresh is not found. nm_twitter_webview.xml is modified?");
			return;
		}
		refreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				Log.d(TAG, "User Click : refreshButton");
				if ( webView != null )
				{
					// Reloading hides refresh and shows stop so that only one of the two is
					// visible; the stop handler does the reverse.
					webView.reload();

					if ( refreshButton != null )
					{
						refreshButton.setVisibility(View.GONE);
					}

					if ( stopButton != null )
					{
						stopButton.setVisibility(View.VISIBLE);
					}
				}
			}
		});

		stopButton = (ImageButton)dialog.findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_twitter_webview_stop"));
		if ( stopButton == null )
		{
			Log.w(TAG, "nm_twitter_webview_stop is not found. nm_twitter_webview.xml is modified?");
			return;
		}
		stopButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				Log.d(TAG, "User Click : stopButton");
				if ( webView != null )
				{
					webView.stopLoading();

					if ( stopButton != null )
					{
						stopButton.setVisibility(View.GONE);
					}

					if ( refreshButton != null )
					{
						refreshButton.setVisibility(View.VISIBLE);
					}
				}
			}
		});

		browserButton = (ImageButton)dialog.findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_twitter_webview_browser"));
		if ( browserButton == null )
		{
			Log.w(TAG, "nm_twitter_webview_browser is not found. nm_twitter_webview.xml is modified?");
			return;
		}
		browserButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				Log.d(TAG, "User Click : browserButton");
				if (webView != null)
				{
					// getUrl can return null before any page has loaded; TextUtils.isEmpty treats
					// null and "" alike, so no intent is sent for either.
					String url = webView.getUrl();
					if ( !TextUtils.isEmpty(url) )
					{
						try
						{
							// Opens the current page in whatever app handles ACTION_VIEW for the
							// URL; with no such app, ActivityNotFoundException is caught and only
							// its stack trace is printed.
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							activity.startActivity(intent);
						} catch (ActivityNotFoundException e)
						{
							e.printStackTrace();
						}
					}
				}
			}
		});

		// The controller starts hidden; other code can reach it through getControllerLayout and
		// show it.
		controllerLayout.setVisibility(View.GONE);
	}

	private void initProgressBar()
	{
		progressBar = (ProgressBar)dialog.findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_twitter_webview_progressbar"));
		if ( progressBar == null )
		{
			Log.w(TAG, "nm_twitter_webview_progressbar is not found. nm_twitter_webview.xml is modified?");
			return;
		}

		// The cast requires the progress bar's parent to be a FrameLayout.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)progressBar.getLayoutParams();
		// Adds the title view's declared height to the existing margin, so a top margin of 0 and a
		// title height of 48 px give 48 px and the bar sits just below the title.
		params.topMargin += titleTextView.getLayoutParams().height;
		progressBar.setLayoutParams(params);
		progressBar.setVisibility(View.GONE);
	}

	private void initErrorView()
	{
		errorView = dialog.findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_twitter_webview_error_layout"));

		if ( errorView == null )
		{
			Log.w(TAG, "nm_twitter_webview_error_layout is not found. nm_twitter_webview.xml is modified?");
			return;
		}

		// The second child, index 1, is taken as the message view; its text is replaced only when
		// it is a TextView and a resource context was supplied.
		if ( ((ViewGroup)errorView).getChildCount() >= 2 )
		{
			View view = ((ViewGroup)errorView).getChildAt(1);
			if ( view != null && view instanceof TextView && resourceContext != null )
			{
				try
				{
					String text = resourceContext.getString(Utils.getStringId(resourceContext, "nm_uiview_network_error"));
					// An empty string keeps the text already in the layout.
					if ( !TextUtils.isEmpty(text) )
					{
						((TextView)view).setText(text);
					}
				} catch ( Resources.NotFoundException e )
				{
					e.printStackTrace();
				}
			}
		}

		// Tapping anywhere on the error layout retries by reloading the current page.
		errorView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				Log.v(TAG, "errorView click");
				if ( webView != null )
				{
					webView.reload();
				}
			}
		});
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView()
	{
		//// Move previous webView to current Activity ////

		webViewView = (FrameLayout)dialog.findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_twitter_webview_webview"));
		if ( webViewView == null )
		{
			Log.w(TAG, "nm_twitter_webview_webview is not found. nm_twitter_webview.xml is modified?");
			return;
		}

		// A view can have only one parent and addView throws IllegalStateException otherwise, so
		// the web view is detached from its old container first; the cast requires that container
		// to be a FrameLayout.
		if ( webView != null )
		{
			if ( webView.getParent() != null )
			{
				((FrameLayout)webView.getParent()).removeView(webView);
			}
			// Index 0 puts the web view beneath the frame's other children, so those siblings draw
			// on top of it.
			webViewView.addView(webView, 0);
		}

		// If this frame is missing, the method returns after the web view has already been
		// attached.
		FrameLayout fullScreenFrame = (FrameLayout)dialog.findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_twitter_webview_Frame"));
		if ( fullScreenFrame == null )
		{
			Log.w(TAG, "nm_twitter_webview_Frame is not found. nm_twitter_webview.xml is modified?");
			return;
		}

		if ( fullScreenView != null )
		{
			if ( fullScreenView.getParent() != null )
			{
				((FrameLayout)fullScreenView.getParent()).removeView(fullScreenView);
			}
			// Added last, so the full-screen view draws above the frame's other children.
			fullScreenFrame.addView(fullScreenView);
		}
	}

	/**
	 * Returns the web view passed to the constructor, even when no dialog was given.
	 */
	public WebView getWebView() { return webView; }

	public FrameLayout getWebViewFrameLayout() { return webViewView; }

	public FrameLayout getFullScreenView() { return fullScreenView; }

	public ProgressBar getProgressBar() { return progressBar; }

	public LinearLayout getControllerLayout() { return controllerLayout; }

	public ImageButton getBackPressedButton() { return backPressedButton; }

	public ImageButton getForwardButton() { return forwardButton; }

	public ImageButton getRefreshButton() { return refreshButton; }

	public ImageButton getStopButton() { return stopButton; }

	public Button getFloatingBackButton() { return floatingBackButton; }

	public LinearLayout getTitlebarLayout() { return titlebarLayout; }

	public TextView getTitleTextView() { return titleTextView; }

	/**
	 * Null when the error layout was not found or no dialog was given.
	 */
	public View getErrorView() { return errorView; }
}

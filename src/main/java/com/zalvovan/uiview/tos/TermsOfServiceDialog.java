/*
 * Shows a full-screen consent dialog with up to two web pages, the terms page and the personal
 * page, each with agree and cancel toggle buttons, and dismisses itself once a full set of choices
 * is made. adjustLayout inflates the layout and wires titles, buttons, containers, progress bars
 * and web views, in that order. The two WebViews and the selection, error and progress flags are
 * fields that outlive each inflation, so a rebuilt layout after a configuration change gets back
 * its pages and choices. One WebViewClient and one WebChromeClient serve both pages and tell them
 * apart by view tag. checkAllAgree runs after every tap and, by location, stores the agreement,
 * may call the network, and sets the public result flags.
 */
package com.zalvovan.uiview.tos;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvovan.Log;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.storage.SessionDataManager;
import com.zalvovan.uiview.TermsOfService;
import com.zalvovan.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TermsOfServiceDialog extends Dialog {
	private static final String TAG = TermsOfServiceDialog.class.getName();
	
    /**
     * The host activity supplies the resource lookups, the context for the WebViews and toasts,
     * and the system UI flags that the dialog copies.
     */
    private Activity activity;
    private String termsURL;
    private String personalURL;
    /**
     * Compared against TermsOfService.TERMS_OF_SERVICE and TermsOfService.LOCATION_INFO to pick
     * the title, the cancel buttons, the styling and what checkAllAgree records.
     */
    private int location;
    
    // 타이틀 레이아웃
    private TextView titleTextView;

    // 버튼 레이아웃
    private FrameLayout termsAgreeButtonLayout;
    /**
     * These four FrameLayouts hold each toggle's state in their selected flag, and checkAllAgree
     * reads that flag to decide.
     */
    private FrameLayout personalAgreeButtonLayout;
    private FrameLayout termsAgreeCancelButtonLayout;
    private FrameLayout personalAgreeCancelButtonLayout;

    // 버튼 화면
    private ImageView termsAgreeCheckImageView;
    /**
     * Check icons whose background drawable each click listener swaps between the plain and
     * pressed versions.
     */
    private ImageView personalAgreecheckImageView;
    private ImageView termsAgreeCancelCheckImageView;
    private ImageView personalAgreeCancelcheckImageView;

    private TextView termsAgreeTextView;
    private TextView personalAgreeTextView;
    private TextView termsAgreeCancelTextView;
    private TextView personalAgreeCancelTextView;
    
    // 컨텐츠 레이아웃
    private LinearLayout tosAgreeTotalLayout;
    /**
     * Row holding both page sections; its weight sum is reset when the personal page is absent.
     */
    private LinearLayout tosAgreeLayout;
    private LinearLayout termsAgreeLayout;
    private LinearLayout personalAgreeLayout;

    // WebView
    private WebView termsWebView;
    /**
     * Both WebViews share one set of clients, so this tag and the personal tag below tell each
     * callback which page it serves.
     */
    private final String TERMS_WEBVIEW_TAG = "TERMS_WEBVIEW_TAG";
    private WebView personalWebView;
    private final String PERSONAL_WEBVIEW_TAG = "PERSONAL_WEBVIEW_TAG";
    
    /**
     * Progress bars fed from onProgressChanged and shown or hidden on page start and finish.
     */
    private ProgressBar termsProgressBar;
    private ProgressBar personalProgressBar;
    /**
     * Containers looked up so older API levels can switch them to a software layer.
     */
    private RoundLinearLayout termsRoundLinearLayout;
    private RoundLinearLayout personalRoundLinearLayout;
    
    /**
     * Passed as the Toast duration argument.
     */
    final private int TERMS_OF_SERVICE_TOAST_TIME = 1;
    
    /**
     * Overlays shown over a page whose last load reported an error; a tap on one reloads its page.
     */
    private View errorViewTerms;
    private View errorViewPersonal;
    
    /**
     * Set by onReceivedError and cleared by onPageStarted; the views only react to them in
     * onPageFinished and in initWebView.
     */
    private boolean isErrorTerms = false;
    private boolean isErrorPersonal = false;
    
    /**
     * Remember progress bar visibility so a layout rebuilt mid-load shows the bar again; true at
     * start because the first load has not finished.
     */
    private boolean isVisibleTermsProgressBar;
    private boolean isVisiblePersonalProgressBar;
    
    /**
     * Activity decor flags copied at construction and pushed onto the dialog window whenever it
     * gains focus.
     */
    private int systemUiVisibility;
    
    /**
     * Mirror of each toggle's selected state, kept because setContentView inflates new button
     * views that start unselected; initLayout copies these back.
     */
    private boolean isSelectedTermsButtonForConfigurationChanged;
    private boolean isSelectedTermsCancelButtonForConfigurationChanged;
    private boolean isSelectedPersonalButtonForConfigurationChanged;
    private boolean isSelectedPersonalCancelButtonForConfigurationChanged;
    
    /**
     * Result flags, set only in checkAllAgree just before dismiss.
     */
    public boolean isSelectedTermsOfService;
    public boolean isSelectedTermsOfServiceCancel;
    public boolean isSelectedPersonal;
    public boolean isSelectedPersonalCancel;
    
    /**
     * The theme goes to Dialog; the URLs may be empty, which hides that page's section.
     * requestFeature runs here because the window rejects it once content has been set in
     * onCreate.
     */
    public TermsOfServiceDialog(Activity activity, String termsURL, String personalURL, int location, int theme) {
    	super(activity, theme);

		Window window = getWindow();
		if (window != null) {
			window.requestFeature(android.view.Window.FEATURE_NO_TITLE);
			window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#cc000000")));
			window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
		}

        this.activity = activity;
        this.termsURL = termsURL;
        this.personalURL = personalURL;
        this.location = location;
        
        // Copying the activity's system UI flags keeps the dialog in the same bar and fullscreen
        // mode as the screen under it.
        systemUiVisibility = activity.getWindow().getDecorView().getSystemUiVisibility();
        if(window != null) {
            window.getDecorView().setSystemUiVisibility(systemUiVisibility);
        }
        
        isVisibleTermsProgressBar = true;
        isVisiblePersonalProgressBar = true;
    }
    
    @SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		// The window asks for hardware acceleration on API level 11 and up, where that flag
		// exists.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	        Window window = getWindow();
	        if (window != null) {
	        	window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
	        }
		}
		
		adjustLayout();
	}
	
	/**
	 * Not a Dialog override; the host must call it on a configuration change to re-inflate the
	 * layout for the new orientation.
	 */
	public void onConfigurationChanged() {
		adjustLayout();
	}
	
    /**
     * Not a Dialog override; the host forwards its resume so both WebViews restart their work, on
     * API level 11 and up where WebView.onResume exists.
     */
    @SuppressLint("NewApi")
	public void onResume() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (termsWebView != null) {
            	termsWebView.onResume();
            }
            
            if (personalWebView != null) {
            	personalWebView.onResume();
            }
        }
    }

    /**
     * Counterpart of onResume, forwarded by the host to pause both WebViews.
     */
    @SuppressLint("NewApi")
	public void onPause() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (termsWebView != null) {
            	termsWebView.onPause();
            }

            if (personalWebView != null) {
            	personalWebView.onPause();
            }
        }
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        
        // Dialogs or the system can reset the flags while focus is away, so they are applied again
        // every time focus comes back.
        if(hasFocus) {
            final Window window = getWindow();
            if (window == null) return;
            final View v = window.getDecorView();
            if (v == null) return;
            v.setSystemUiVisibility(systemUiVisibility);
        }
    }
    
	@SuppressLint("NewApi")
	private void adjustLayout() {
        // The order matters: initButtonLayout fetches the button layouts that initLayout and
        // initButton then use, and initWebView needs the freshly inflated frames to attach the
        // kept WebViews to.
        int layout = Utils.getResourceId(activity.getApplicationContext(), "layout", "nm_tos");
        setContentView(layout);
        initTitleTextView();
        initButtonLayout();
        initButton();
        initLayout();
        initProgressBar();
        initWebView();
        
    	// The error views are looked up again on every inflation, so their listeners always belong
    	// to the current layout.
    	errorViewTerms = (View) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_tos_terms_error_layout"));
    	if (errorViewTerms != null) {
    		errorViewTerms.setOnClickListener(new View.OnClickListener() {
    			
    			@Override
    			public void onClick(View v) {
    			    if (termsWebView != null) {
                        // reload fires onPageStarted, which clears the error flag, and
                        // onPageFinished then hides this overlay.
                        termsWebView.reload();	    			        
    			    }
    			}
    		});
    	}
    	
    	errorViewPersonal = (View) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_tos_personal_error_layout"));
    	if (errorViewPersonal != null) {
	    	errorViewPersonal.setOnClickListener(new View.OnClickListener() {
	        	
	        	@Override
	        	public void onClick(View v) {
	        	    if (personalWebView != null) {
	                    personalWebView.reload();
	        	    }
	
	        	}
	        });
    	}
	}

	private void initLayout() {
		// Top
        tosAgreeTotalLayout = (LinearLayout) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_tos_agree_total_layout"));
        
        // BODY
		tosAgreeLayout = (LinearLayout) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_tos_agree_layout"));
        termsAgreeLayout = (LinearLayout) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_tos_terms_layout"));
        personalAgreeLayout = (LinearLayout) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_tos_personal_layout"));
        termsRoundLinearLayout = (RoundLinearLayout) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_tos_terms_round_layout"));
        personalRoundLinearLayout = (RoundLinearLayout) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_tos_personal_round_layout"));
        
        // SDK above 10 and below 18 means API levels 11 to 17; only there are the two
        // RoundLinearLayout containers drawn with a software layer.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1 && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
        	termsRoundLinearLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        	personalRoundLinearLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        
		// A missing terms URL hides the section and marks both of its buttons selected, so
		// checkAllAgree counts that page as already answered.
		if (true == TextUtils.isEmpty(termsURL)) {
			termsAgreeLayout.setVisibility(View.GONE);
			
			termsAgreeButtonLayout.setSelected(true);
			termsAgreeCancelButtonLayout.setSelected(true);
			
			isSelectedTermsButtonForConfigurationChanged = true;
			isSelectedTermsCancelButtonForConfigurationChanged = true;
		}

		if (true == TextUtils.isEmpty(personalURL)) {
			personalAgreeLayout.setVisibility(View.GONE);

			personalAgreeButtonLayout.setSelected(true);
			personalAgreeCancelButtonLayout.setSelected(true);
			
			isSelectedPersonalButtonForConfigurationChanged = true;
			isSelectedPersonalCancelButtonForConfigurationChanged = true;
		}
			
		// Outside LOCATION_INFO the cancel buttons are hidden but selected. The cancel branch of
		// checkAllAgree still sees both selected, but it only acts for LOCATION_INFO, so these
		// dialogs close only on agreement.
		if (TermsOfService.LOCATION_INFO != location) {
			termsAgreeCancelButtonLayout.setVisibility(View.GONE);
			termsAgreeCancelButtonLayout.setSelected(true);
			
			personalAgreeCancelButtonLayout.setVisibility(View.GONE);
			personalAgreeCancelButtonLayout.setSelected(true);
			
            // Stored in the mirror flags as well, or the block below would clear the selection set
            // just above.
            isSelectedTermsCancelButtonForConfigurationChanged = true;
            isSelectedPersonalCancelButtonForConfigurationChanged = true;
		}
		
		// With only the terms page shown, the weight sum of 1.0 lets it fill the row, and 50
		// pixels of padding go on the short sides: top and bottom in portrait, left and right in
		// landscape.
		if (true == TextUtils.isEmpty(personalURL)) {
			tosAgreeLayout.setWeightSum(1.0F);
			tosAgreeLayout.setGravity(0);

            if (activity.getApplicationContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                tosAgreeTotalLayout.setPadding(0, 50, 0, 50);
            } else {
                tosAgreeTotalLayout.setPadding(50, 0, 50, 0);
            }
		}

		// The mirror flags are copied back onto the new button views. On first creation they are
		// all false except where the blocks above set them.
		if (isSelectedTermsButtonForConfigurationChanged) {
            termsAgreeButtonLayout.setSelected(true);
		} else {
            termsAgreeButtonLayout.setSelected(false);
		}
		
		if (isSelectedTermsCancelButtonForConfigurationChanged) {
		    termsAgreeCancelButtonLayout.setSelected(true);
		} else {
            termsAgreeCancelButtonLayout.setSelected(false);
		}
        
		if (isSelectedPersonalButtonForConfigurationChanged) {
            personalAgreeButtonLayout.setSelected(true);
		} else {
            personalAgreeButtonLayout.setSelected(false);
		}
		
		if (isSelectedPersonalCancelButtonForConfigurationChanged) {
            personalAgreeCancelButtonLayout.setSelected(true);
		} else {
            personalAgreeCancelButtonLayout.setSelected(false);
		}
	}

	/**
	 * Called only from onPageFinished, so the overlay shows the result of the load that just
	 * ended.
	 */
	private void setErrorViewTerms() {
		if (errorViewTerms == null) {
			Log.w(TAG, "errorViewTerms is null");
			return;
		}
		
		Log.v(TAG, "isErrorTerms : " + isErrorTerms);
		
		if (isErrorTerms) {
			errorViewTerms.setVisibility(View.VISIBLE);
		} else {
			errorViewTerms.setVisibility(View.GONE);
		}
	}
	
	private void setErrorViewPersonal() {
		if (errorViewPersonal == null) {
			Log.w(TAG, "errorViewPersonal is null");
			return;
		}
		
		Log.v(TAG, "isErrorPersonal : " + isErrorPersonal);
		
		if (isErrorPersonal) {
			errorViewPersonal.setVisibility(View.VISIBLE);
		} else {
			errorViewPersonal.setVisibility(View.GONE);
		}
	}

	/**
	 * Null-tolerant so a layout without the bar only logs a warning.
	 */
	private void setTermsProgressBar(int visibility) {
		if (termsProgressBar == null) {
			Log.w(TAG, "termsProgressBar is null");
			return;
		}
		
		termsProgressBar.setVisibility(visibility);
	}
	
	private void setPersonalProgressBar(int visibility) {
		if (personalProgressBar == null) {
			Log.w(TAG, "personalProgressBar is null");
			return;
		}

		personalProgressBar.setVisibility(visibility);
	}
	
	private void initProgressBar(){
		termsProgressBar = (ProgressBar) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_tos_terms_progressbar"));
		if(termsProgressBar == null) {
			Log.w(TAG, "nm_tos_view_progressbar is not found. nm_tos.xml is modified?");
		}
		
		personalProgressBar = (ProgressBar) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_tos_personal_progressbar"));
		if(personalProgressBar == null) {
			Log.w(TAG, "nm_tos_view_progressbar is not found. nm_tos.xml is modified?");
		}

		// Restores the visibility saved by the WebViewClient callbacks; on the first inflation
		// both bars show before any load starts.
		if (isVisibleTermsProgressBar) {
			setTermsProgressBar(View.VISIBLE);
		} else {
			setTermsProgressBar(View.GONE);
		}

		if (isVisiblePersonalProgressBar) {
			setPersonalProgressBar(View.VISIBLE);
		} else {
			setPersonalProgressBar(View.GONE);
		}
	}
	
	/**
	 * Each load runs onPageStarted, then onReceivedError if it fails, then onPageFinished, and the
	 * error overlay is settled only at the finish. Any view whose tag is not the terms tag is
	 * handled as the personal page.
	 */
	WebViewClient webViewClient = new WebViewClient() {
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Log.v(TAG, "onPageStarted : " + url);

			if (view.getTag().equals(TERMS_WEBVIEW_TAG)) {
				isErrorTerms = false;
				setTermsProgressBar(View.VISIBLE);
				// Kept in the field so initProgressBar can show the bar again if the layout is
				// rebuilt during the load.
				isVisibleTermsProgressBar = true;
			} else {
				isErrorPersonal = false;
				setPersonalProgressBar(View.VISIBLE);
				isVisiblePersonalProgressBar = true;
			}
		
			super.onPageStarted(view, url, favicon);
		}
		
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        	Log.v(TAG, "onReceivedError : " + failingUrl);
        	
			if (view.getTag().equals(TERMS_WEBVIEW_TAG)) {
				isErrorTerms = true;
			} else {
				isErrorPersonal = true;
			}
        	
        	super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
        	Log.v(TAG, "onPageFinished : " + url);
        	
			// Hiding the bar and applying the error flag here means a failed load shows its
			// overlay only after loading stops.
			if (view.getTag().equals(TERMS_WEBVIEW_TAG)) {
				setTermsProgressBar(View.GONE);
				setErrorViewTerms();
				isVisibleTermsProgressBar = false;
			} else {
				setPersonalProgressBar(View.GONE);
				setErrorViewPersonal();
				isVisiblePersonalProgressBar = false;
			}

			super.onPageFinished(view, url);
        }

	};

	/**
	 * Progress values arrive as 0 to 100 and are only applied while the page's bar is visible, so
	 * late updates after onPageFinished are ignored.
	 */
	WebChromeClient webChromeClient = new WebChromeClient() {
		
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			if (view.getTag().equals(TERMS_WEBVIEW_TAG)) {
				if (termsProgressBar != null && termsProgressBar.getVisibility() == View.VISIBLE) {
					termsProgressBar.setProgress(newProgress);
				}
			} else {
				if (personalProgressBar != null && personalProgressBar.getVisibility() == View.VISIBLE) {
					personalProgressBar.setProgress(newProgress);
				}
			}
		}
	
	};
	
	/**
	 * Each WebView is created and given its first load only once. Later calls just move it into
	 * the newly inflated frame, so a configuration change keeps the page and its scroll position
	 * without loading it again.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		// Terms of service webView
		if (termsWebView == null) {
			// Built from the activity rather than the application context, like the dialog itself.
			termsWebView = new WebView(activity);
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			
			termsWebView.setLayoutParams(layoutParams);
			termsWebView.getSettings().setJavaScriptEnabled(true);
			termsWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
			termsWebView.getSettings().setSupportMultipleWindows(true);
			termsWebView.setTag(TERMS_WEBVIEW_TAG);
			termsWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
			termsWebView.setWebViewClient(webViewClient);
			termsWebView.setWebChromeClient(webChromeClient);
			termsWebView.loadUrl(termsURL);
		}

		int webViewLayout = Utils.getViewId(activity.getApplicationContext(), "nm_tos_terms_webview_layout");
		FrameLayout webViewLayoutFrame = (FrameLayout) findViewById(webViewLayout);
		if (termsWebView != null) {
	        // A View can have only one parent, so addView would throw if the view were still
	        // attached to the frame of the previous inflation.
	        if (termsWebView.getParent() != null) {
	            ((FrameLayout) termsWebView.getParent()).removeView(termsWebView);
	        }
			
			// Index 0 places the WebView under the frame's other children, so they are drawn over
			// the page.
			webViewLayoutFrame.addView(termsWebView, 0);
			// A page that failed before the rebuild is loaded again instead of staying on the
			// error.
			if (isErrorTerms) {
				termsWebView.loadUrl(termsURL);
			}
		}

		// personal use webView
		if (personalWebView == null) {
			// Same setup as the terms WebView but tagged PERSONAL_WEBVIEW_TAG, so the shared
			// clients drive the personal bar and error view.
			personalWebView = new WebView(activity);
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			
			personalWebView.setLayoutParams(layoutParams);
			personalWebView.getSettings().setJavaScriptEnabled(true);
			personalWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
			personalWebView.getSettings().setSupportMultipleWindows(true);
			personalWebView.setTag(PERSONAL_WEBVIEW_TAG);
			personalWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
			personalWebView.setWebViewClient(webViewClient);
			personalWebView.setWebChromeClient(webChromeClient);
			personalWebView.loadUrl(personalURL);
		}

		// Same re-parenting as for the terms WebView, into the personal frame of the current
		// layout.
		webViewLayout = Utils.getViewId(activity.getApplicationContext(), "nm_tos_personal_webview_layout");
		webViewLayoutFrame = (FrameLayout) findViewById(webViewLayout);
		if (personalWebView != null) {
	        if (personalWebView.getParent() != null) {
	            ((FrameLayout) personalWebView.getParent()).removeView(personalWebView);
	        }
	        
			webViewLayoutFrame.addView(personalWebView, 0);
			if (isErrorPersonal) {
				personalWebView.loadUrl(personalURL);
			}
		}
	}

	private void initTitleTextView() {
        String title = "";
    
        titleTextView = (TextView) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_tos_title"));
        
        if (titleTextView == null) {
            Log.w(TAG, "nm_termsOfService_view_title is not found. nm_tos_view.xml is modified?");
        } else {
        	// The LOCATION_INFO location uses the lbs title string; every other location uses the
        	// general title.
        	int resId = 0;
        	if (TermsOfService.LOCATION_INFO == location) {
        		resId = Utils.getResourceId(activity.getApplicationContext(), "string", "nm_terms_of_service_lbs_title");
        	} else {
        		resId = Utils.getResourceId(activity.getApplicationContext(), "string", "nm_terms_of_service_title");
        	}
        	
        	title = activity.getApplicationContext().getResources().getString(resId);
        	titleTextView.setText(title);
        }
	}
	
    /**
     * Each listener flips its layout's selected state, swaps the check icon between
     * nm_tos_agree_check and nm_tos_agree_check_pressed, writes the mirror flag, then calls
     * checkAllAgree. For example, a tap on an unselected terms agree button shows the pressed
     * icon, selects it and sets its flag to true.
     */
    private void initButtonLayout() {
        termsAgreeButtonLayout = (FrameLayout) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_tos_terms_button_layout"));
        personalAgreeButtonLayout = (FrameLayout) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_tos_personal_button_layout"));
        termsAgreeCancelButtonLayout = (FrameLayout) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_tos_terms_cancel_button_layout"));
        personalAgreeCancelButtonLayout = (FrameLayout) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_tos_personal_cancel_button_layout"));

        // The check image views are assigned later in initButton; that works because a click can
        // only come after adjustLayout has finished.
        termsAgreeButtonLayout.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.v(TAG, "termsAgreeButtonLayout click");
                
                if (true == termsAgreeButtonLayout.isSelected()) {
                    int backgroundId = Utils.getResourceId(activity, "drawable", "nm_tos_agree_check");
                    termsAgreeCheckImageView.setBackgroundResource(backgroundId);
                    termsAgreeButtonLayout.setSelected(false);
                    isSelectedTermsButtonForConfigurationChanged = false;
                } else {
                    int backgroundId = Utils.getResourceId(activity, "drawable", "nm_tos_agree_check_pressed");
                    termsAgreeCheckImageView.setBackgroundResource(backgroundId);
                    termsAgreeButtonLayout.setSelected(true);
                    isSelectedTermsButtonForConfigurationChanged = true;
                }
                
                checkAllAgree();
            }   
        });
        
        termsAgreeCancelButtonLayout.setOnClickListener(new android.view.View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (true == termsAgreeCancelButtonLayout.isSelected()) {
                	int backgroundId = Utils.getResourceId(activity, "drawable", "nm_tos_agree_check");
                	termsAgreeCancelCheckImageView.setBackgroundResource(backgroundId);
                	termsAgreeCancelButtonLayout.setSelected(false);
                	isSelectedTermsCancelButtonForConfigurationChanged = false;
                } else {
                	int backgroundId = Utils.getResourceId(activity, "drawable", "nm_tos_agree_check_pressed");
                	termsAgreeCancelCheckImageView.setBackgroundResource(backgroundId);

                	termsAgreeCancelButtonLayout.setSelected(true);
                	isSelectedTermsCancelButtonForConfigurationChanged = true;
                }

                checkAllAgree();
            }
            
        });
        
        personalAgreeButtonLayout.setOnClickListener(new android.view.View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (true == personalAgreeButtonLayout.isSelected()) {
                	int backgroundId = Utils.getResourceId(activity, "drawable", "nm_tos_agree_check");
                	personalAgreecheckImageView.setBackgroundResource(backgroundId);
                    personalAgreeButtonLayout.setSelected(false);
                    isSelectedPersonalButtonForConfigurationChanged = false;
                } else {
                	int backgroundId = Utils.getResourceId(activity, "drawable", "nm_tos_agree_check_pressed");
                	personalAgreecheckImageView.setBackgroundResource(backgroundId);

                	personalAgreeButtonLayout.setSelected(true);
                	isSelectedPersonalButtonForConfigurationChanged = true;
                }

                checkAllAgree();
            }
            
        });
        
        personalAgreeCancelButtonLayout.setOnClickListener(new android.view.View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (true == personalAgreeCancelButtonLayout.isSelected()) {
                	int backgroundId = Utils.getResourceId(activity, "drawable", "nm_tos_agree_check");
                	personalAgreeCancelcheckImageView.setBackgroundResource(backgroundId);
                	personalAgreeCancelButtonLayout.setSelected(false);
                	isSelectedPersonalCancelButtonForConfigurationChanged = false;
                } else { 
                	int backgroundId = Utils.getResourceId(activity, "drawable", "nm_tos_agree_check_pressed");
                	personalAgreeCancelcheckImageView.setBackgroundResource(backgroundId);

                	personalAgreeCancelButtonLayout.setSelected(true);
                	isSelectedPersonalCancelButtonForConfigurationChanged = true;
                }
                
                checkAllAgree();
            }
            
        });

    }

	private void initButton() {
    	String btnText = "";
    	int btnTextId = 0;

        termsAgreeCheckImageView = (ImageView) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_tos_terms_imageview"));
        personalAgreecheckImageView = (ImageView) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_tos_personal_imageview"));
        termsAgreeCancelCheckImageView = (ImageView) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_tos_terms_cancel_imageview"));
        personalAgreeCancelcheckImageView = (ImageView) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_tos_personal_cancel_imageview"));

        termsAgreeTextView = (TextView) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_tos_terms_textview"));
        btnTextId = Utils.getResourceId(activity.getApplicationContext(), "string", "nm_terms_of_service_accept");
        // The accept string is read once and reused for the personal agree button.
        String acceptText = activity.getApplicationContext().getResources().getString(btnTextId);
        termsAgreeTextView.setText(acceptText);
        
        termsAgreeCancelTextView = (TextView) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_tos_terms_cancel_textview"));
        btnTextId = Utils.getResourceId(activity.getApplicationContext(), "string", "nm_terms_of_service_cancel");
        btnText = activity.getApplicationContext().getResources().getString(btnTextId);
        termsAgreeCancelTextView.setText(btnText);
        
        personalAgreeTextView = (TextView) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_tos_personal_textview"));
        personalAgreeTextView.setText(acceptText);

        personalAgreeCancelTextView = (TextView) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_tos_personal_cancel_textview"));
        
        
        // In LOCATION_INFO the terms agree button gets its own background and black text.
        if (TermsOfService.LOCATION_INFO == location) {
        	int id;
	        id = Utils.getResourceId(activity, "drawable", "nm_tos_agree_pressed");
	        termsAgreeButtonLayout.setBackgroundResource(id);
	        termsAgreeTextView.setTextColor(Color.BLACK);
        } 
    }
    
    /**
     * Agreement is checked first, so when agree and cancel are both fully selected, agree wins.
     * Example: LOCATION_INFO with an empty personal URL preselects both personal buttons, so one
     * tap on terms agree meets the first condition and dismisses.
     */
    private void checkAllAgree() {
        if (true == termsAgreeButtonLayout.isSelected() && true == personalAgreeButtonLayout.isSelected()) {
            isSelectedTermsOfService = true;
            isSelectedPersonal = true;
            
        	if (TermsOfService.TERMS_OF_SERVICE == location) {
        	    // A terms agreement is stored for the current player ID via SessionDataManager.
        	    SessionDataManager.setAgreeTermsOfService(activity, SessionImpl.getInstance().getPlayerID());
        	} else if (TermsOfService.LOCATION_INFO == location){
        		// A location agreement is stored locally first, then registered with the server
        		// only when the session has an agreementUrl; without one it is only logged.
        		TosDataManager.setLocalLBSAgreement(activity, SessionImpl.getInstance().getPlayerID());
        		String url = SessionImpl.getInstance().getUrl("agreementUrl");
        		
        		if (url != null) {
        			Log.i(TAG, "agreementUrl : " + url);
        			TosNetwork.registerLBSAgreement(url, SessionImpl.getInstance().getPlayerID(), ConfigurationImpl.getInstance().getGameCode(), SessionImpl.getInstance().getGameToken());
        		} else {
        			Log.i(TAG, "agreementUrl is null");
        		}
        	}

        	// Only terms agreement with country code KR shows a toast with the app label and
        	// today's date from getCurrentTime.
        	if (TermsOfService.TERMS_OF_SERVICE == location
        			&& SessionImpl.getInstance().getCountryCode().equals("KR")) {
        		int stringId = activity.getApplicationInfo().labelRes;
        		String appName = activity.getString(stringId);
				Toast.makeText(activity, "[ " + appName + " ] " + getCurrentTime() + " 게임 소식 및 광고성 정보 수신 동의가 처리되었습니다.", TERMS_OF_SERVICE_TOAST_TIME).show();
        	}
        	
            dismiss();
        } else if (true == termsAgreeCancelButtonLayout.isSelected() && true == personalAgreeCancelButtonLayout.isSelected()) {
        	// Cancellation only counts in LOCATION_INFO, the one location where the cancel buttons
        	// are visible.
        	if (TermsOfService.LOCATION_INFO == location) {
	        	isSelectedTermsOfServiceCancel = true;
	            isSelectedPersonalCancel = true;
	            
	            dismiss();
        	}
        }
    }
    
    
    /**
     * Formats the current time in the default locale and time zone as a four-digit year, two-digit
     * month and two-digit day, separated by a dot and a space.
     */
    private String getCurrentTime() {
    	long now = System.currentTimeMillis();
    	Date date = new Date(now);
    	SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy. MM. dd");
    	String formatDate = sdfNow.format(date);
    	
    	return formatDate;
    }
}

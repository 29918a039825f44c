/*
 * A JavaScript-enabled WebView that loads SDK pages from the ISGame server and exposes a
 * JavaScriptInterface to them under the name "Android". Each constructor registers resources,
 * creates the interface bound to this view and applies the same settings. Links under the server
 * address stay in the view, and other links go to an external viewer. Back walks the page history
 * first, then removes the view from its parent.
 */
package com.ZallaVio.ISGameSDK;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

@SuppressLint("SetJavaScriptEnabled")
class ISGWebview extends WebView {

	/**
	 * These static fields are overwritten by each construction, so the most recently built view's
	 * interface and context are the ones kept.
	 */
	private static JavaScriptInterface jsi;
	private static Context mContext = null;
	private static ISGWebview mThisInstance = null;
    
    public static ISGWebview getInstance(Context context)
    {
    	// Returns the first instance built through here for every later call, whatever context is
    	// passed. Views inflated from layouts never pass through this.
    	if(mThisInstance == null){
    	  mThisInstance = new ISGWebview(context);
    	}
    	return mThisInstance;
    }

	public ISGWebview(Context context) {
		super(context);
		ResourceIDHelper.Create(context); 
		// Created before initWebView because initWebView registers jsi with this view.
		jsi = JavaScriptInterface.createInstance(context, this);
		mContext = context;
		initWebView();
	}

	public ISGWebview(Context context, AttributeSet attrs) {
		super(context, attrs);
		ResourceIDHelper.Create(context); 
		jsi = JavaScriptInterface.createInstance(context, this);
		mContext = context;
		initWebView();
	}

	public ISGWebview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		ResourceIDHelper.Create(context); 
		jsi = JavaScriptInterface.createInstance(context, this);
		mContext = context;
		initWebView();
	}

	//==========================================
	private void initWebView() {
		
		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDatabaseEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setAllowFileAccess(false);
		// Appends " android.mobile" to the platform's default user agent.
		settings.setUserAgentString(settings.getUserAgentString()+" "+"android.mobile");
		setWebViewClient(new IsWebViewClient());
		
		this.addJavascriptInterface(jsi, "Android");
		
		//设置滚动条
		this.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		this.setVerticalScrollbarOverlay(true);
		         
		/** Fill parent layout */
		this.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
	}

	//==========================================
	public void loadEventPage(String param) {
		
		IsLog.d(param);
		// param is appended to SERVER_ISGAME unchanged, so it must carry its own path and query.
		String eventPageUrl = Constants.SERVER_ISGAME+param;
		
		this.loadUrl(eventPageUrl);

	}

	//==========================================
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		
		boolean ret = false;
		IsLog.d("onKeyDown");

		// Back pops the web history first. With no history, it detaches this view from its parent,
		// which must be a ViewGroup, and then still passes the key to the default handling. Other
		// keys go straight to super.
		if ( canGoBack() && keyCode == KeyEvent.KEYCODE_BACK ) {

			goBack();
			ret = true;

		}
		else
		{
			if(keyCode == KeyEvent.KEYCODE_BACK)
			{
				IsLog.d("removeView");
				((ViewGroup) this.getParent()).removeView(this);
			}
			ret = super.onKeyDown(keyCode, event);
		}

		return ret;

	}

	//==========================================
	private class IsWebViewClient extends WebViewClient {

		ProgressDialog progressDialog = null;
		Boolean loadingFinish = false;

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Only the SDK's own pages open here, where their scripts reach "Android"; others open in the browser.
			if (url.startsWith(Constants.SERVER_ISGAME)) {
				return false;
			}
			// Hands the URL to an ACTION_VIEW activity. Returning true stops this view from
			// loading the link itself.
			view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			return true;
		}

		public void onLoadResource(WebView view, String url) {
			
			// loadingFinish becomes true after the first finished page and is never reset, so the
			// dialog only appears during the first load.
			if (progressDialog == null  && !loadingFinish) {
				progressDialog = new ProgressDialog(mContext);
				progressDialog.setMessage("Loading...");
				progressDialog.show();
			}

		}

		@Override
		public void onPageFinished(WebView view, String url) {
			
			try {
				// The dialog may never have been created if no resource loaded, hence the null
				// check.
				if ( progressDialog != null && progressDialog.isShowing() ) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				loadingFinish = true;
			}
			catch( Exception exception ){ exception.printStackTrace(); }

		}
	}

	



}

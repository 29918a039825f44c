/*
 * Shows a web page in a full-screen, title-less dialog with a close button at its top right and an
 * optional checkbox strip along the bottom. CreateWebView builds everything on the UI thread, and
 * SetVisibleWebView, queued after it, makes the view visible. Closing with the button, or with the
 * back key once history is exhausted, dismisses the dialog, clears webViewDialog so isActiveUI
 * turns false, and sends setWebViewClose to Unity. m_bCheckBoxCheck lives on the instance and
 * seeds the checkbox of the next popup.
 */
package com.nortera.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

public class WebViewUI {
	private WebView mWebView;
	private Dialog webViewDialog;
	/**
	 * One ninth of the screen height, with integer division, e.g. a 1920 px screen gives 213.
	 */
	private int checkBoxHeight;
	/**
	 * Kept across CreateWebView calls and reported when the close button is used.
	 */
	private boolean m_bCheckBoxCheck = false;
	
	public WebViewUI(Activity _activity)
	{
		DisplayMetrics metrics = new DisplayMetrics();
		_activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int ScreenHeight = metrics.heightPixels;
		this.checkBoxHeight = ScreenHeight /9;
	}
	
	public boolean isActiveUI()
	{
		// True from the dialog's creation until the close button or the back key clears the field.
		return (webViewDialog == null)? false:true;
	}
	
	public void SetVisibleWebView( final Activity _activity)
	{
		_activity.runOnUiThread(new Runnable(){
			public void run(){
				// Depends on CreateWebView's runnable having run first; both post to the UI thread
				// in call order.
				mWebView.setVisibility(View.VISIBLE);
			}
		});
	}
	
	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	public void CreateWebView(final Activity _activity, final String url, final String postData, final int nWid, final int nHei, final String closeBtnName, final int btnWid, final int btnHei, final boolean bCheckBoxShow)
	{
		_activity.runOnUiThread(new Runnable(){
			public void run(){
				mWebView = new WebView(_activity);
				
				WebSettings webSettings = mWebView.getSettings();
				webSettings.setSavePassword(false);
				webSettings.setSaveFormData(false);
				webSettings.setJavaScriptEnabled(true);
				
				// The web view shrinks by the strip height when the checkbox is shown, e.g. nHei
				// 900 with a 120 px strip gives 780.
				FrameLayout.LayoutParams paramss = new FrameLayout.LayoutParams(nWid,nHei-(bCheckBoxShow?checkBoxHeight:0));
				paramss.topMargin = 0;
				paramss.leftMargin = 0;

				mWebView.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				
				if(postData == null)
				{
					mWebView.loadUrl(url);
				}
				else
				{
					byte[] data = org.apache.http.util.EncodingUtils.getBytes(postData, "BASE64"); 
					mWebView.postUrl(url, data);
				}
				
				mWebView.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						view.loadUrl(url);
						return true;
					}
				});
				
				mWebView.setLayoutParams(paramss);     
				
				webViewDialog =  new Dialog( _activity){
					@Override
					public boolean onKeyDown(int keyCode, KeyEvent event)
					{
						// Back steps through the page history first and closes the dialog only
						// when there is nothing left to go back to.
						if(keyCode == KeyEvent .KEYCODE_BACK)
						{
							if(mWebView != null)
							{
								if(webViewDialog != null)
								{
									if(mWebView.canGoBack())
									{
										mWebView.goBack();
									}
									else
									{
										webViewDialog.dismiss();
										webViewDialog = null;
										UnityUtil.UnitySendMessage("setWebViewClose","close");
									}
								}
							}
						}
						// Every key is consumed, including the ones that do nothing here.
						return true;
					}
				};
				webViewDialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // 타이틀 필요엄승
				webViewDialog.getWindow().setGravity(Gravity.CENTER);
				webViewDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
				// Dialog의 배경을 투명으로 만듭니다.
				webViewDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));  
				
				Button closeButton = new Button(webViewDialog.getContext());				
				// closeBtnName is a drawable name looked up in the app's own package;
				// getIdentifier returns 0 when no drawable has that name.
				int resId = _activity.getResources().getIdentifier(closeBtnName, "drawable", _activity.getPackageName());
				closeButton.setBackgroundResource( resId);
				FrameLayout.LayoutParams Btnparamss = new FrameLayout.LayoutParams(btnWid,btnHei);
				Btnparamss.topMargin = 0;
				// A left margin of nWid - btnWid lines the button's right edge up with the web
				// view's right edge.
				Btnparamss.leftMargin = nWid - btnWid;
				
				closeButton.setOnClickListener( new Button.OnClickListener(){
					public void onClick( View v)
					{
						if(webViewDialog != null)
						{
							webViewDialog.dismiss();
							webViewDialog = null;
							// Without the checkbox Unity receives an empty string; with it, "True"
							// or "False" from the last checkbox state.
							if(bCheckBoxShow == false)
							{
								UnityUtil.UnitySendMessage("setWebViewClose", "");
							}
							else
							{
								UnityUtil.UnitySendMessage("setWebViewClose", m_bCheckBoxCheck ? "True" : "False");
							}
						}
					}
				});
				
				// Views are added as web view, then button, then checkbox, so later ones draw
				// above earlier ones.
				webViewDialog.addContentView(mWebView, paramss);
				webViewDialog.addContentView(closeButton, Btnparamss);
				if(bCheckBoxShow)
				{
					CheckBox checkBox = new CheckBox(_activity);
					checkBox.setTextColor(Color.WHITE);
					checkBox.setText("今日不再顯示");
					checkBox.setBackgroundColor(Color.BLACK);
					checkBox.setChecked(m_bCheckBoxCheck);
					checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						    @Override
						    public void onCheckedChanged(CompoundButton buttonView,
						                                 boolean isChecked) {
						        UnityUtil.PrintDebug("Check Box " + isChecked);
						        m_bCheckBoxCheck = isChecked;
						    }
						});
					
					FrameLayout.LayoutParams checkParams = new FrameLayout.LayoutParams(nWid,checkBoxHeight);
					// A top margin of nHei - checkBoxHeight puts the strip directly below the
					// shortened web view, e.g. 900 - 120 gives 780.
					checkParams.topMargin = nHei - checkBoxHeight;
					checkParams.leftMargin = 0;
					
					webViewDialog.addContentView(checkBox, checkParams);
				}
				// Touches outside the dialog do not close it.
				webViewDialog.setCanceledOnTouchOutside(false);				
				webViewDialog.show();
			}
		});
	}
}

/*
 * Static bridge called from Unity that wraps Android features: a spinning loading image, a quit
 * confirmation dialog, web view popups, GCM registration, a package check, SMS composing, phone
 * and contact lookups and network status. Instantiate must run first, because most methods work
 * through the stored m_activity and post UI work to its thread with runOnUiThread. Results go back
 * to Unity through UnitySendMessage. mWebViewUI and mAlertDialog are shared static state, and the
 * quit dialog is held back while a web view popup is open.
 */
package com.nortera.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gcm.GCMRegistrar;
import com.unity3d.player.UnityPlayer;

import java.util.Date;
import java.util.List;

public class UnityUtil {
	private static final String TAG = "UNEFunction";
	/**
	 * Built once by startLoading and reused by later calls.
	 */
	public static RotateAnimation loadingViewRot;
	public static ImageView loadingView;
	public static WebViewUI
		mWebViewUI;
	static Activity m_activity;
	/**
	 * Logging through PrintDebug stays on until DebugOn(false) is called.
	 */
	private static boolean DEBUG = true;
	
	static AlertDialog mAlertDialog;
	
	
	/**
	 * 생성자    
	 */
	static public void Instantiate(Activity _activity) {
		PrintDebug("Instantiate");
		
		// Used by all later calls; a new call replaces any earlier activity.
		m_activity = _activity;
	}

	
	/**
	 * 유니티 콜메소드    
	 */
	static public void UnitySendMessage(String functionName, String param) {
		// Unity delivers the call to the method functionName on a GameObject named NativeListener,
		// with param as its single string argument.
		UnityPlayer
				.UnitySendMessage("NativeListener", functionName, param);
	}
	
	static public void DebugOn( boolean bOn)
	{
		DEBUG = bOn;
	}
	
	static public void PrintDebug( String msg)
	{
		if( DEBUG)
		{
			Log.v(TAG, msg);
		}
		
		
	}
	
	public static void startLoading(){
		
		m_activity.runOnUiThread(new Runnable(){

			@Override
			public void run() {
				// Built only on the first call; later calls just show the view again and restart
				// its rotation.
				if(loadingView == null){
					// Turns around its own center from 0 to 360 degrees every 1200 ms, repeating
					// without end.
					loadingViewRot = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

					loadingViewRot.setDuration(1200);

					loadingViewRot.setInterpolator(new LinearInterpolator());

					loadingViewRot.setRepeatMode(Animation.RESTART);

					loadingViewRot.setRepeatCount(Animation.INFINITE);
					
					loadingView = new ImageView(m_activity);
					

					loadingView.setImageResource(m_activity.getResources().getIdentifier(m_activity.getPackageName()+":drawable/notification_bg", null, null));
					// A fixed 320 by 320 pixel view at the top-left of the activity's content.
					FrameLayout.LayoutParams paramss = new FrameLayout.LayoutParams(320,320);
					paramss.topMargin = 0;
					paramss.leftMargin = 0;
					
					
					m_activity.addContentView(loadingView, paramss);

				}
				loadingView.setVisibility(View.VISIBLE);
				loadingView.startAnimation(loadingViewRot);

			}
			
		});
	}
	
	public static void hideLoading(){
		m_activity.runOnUiThread(new Runnable(){
			
			@Override
			public void run() {
				if(loadingView != null){
					// INVISIBLE keeps the view in the layout, so the next startLoading can reuse
					// it.
					loadingView.setVisibility(View.INVISIBLE);
				}
				
			}
			
		});
	}

	
	static public String GetPhoneNumber() {
		TelephonyManager telManager = (TelephonyManager) m_activity
				.getSystemService(Context.TELEPHONY_SERVICE);

		String telrPhoneNum = "";

		// With no telephony service the method returns the empty string it started with.
		if (telManager == null) {
			// 전화 서비스 없음 - 빈 문자열 반환
		} else {
			
			PrintDebug("getDeviceId:"+telManager.getDeviceId());

			telrPhoneNum = telManager.getLine1Number();
			  
			 
		}

		return telrPhoneNum;

	}
	
	static public boolean isOnline() {
	    ConnectivityManager cm =
	        (ConnectivityManager) m_activity.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    // A network that is still connecting counts as online; no active network gives false.
	    if (netInfo != null && netInfo.isConnectedOrConnecting()) {
	        return true;
	    }
	    return false;
	}
	
	static public void AppQuitDialog(final String msg)
	{
		// Shown only when no web view popup is active and no quit dialog already exists.
		if(mWebViewUI == null || mWebViewUI.isActiveUI() == false)
		{
			if(mAlertDialog == null)
			{
				m_activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Checked again here: a second call made before this ran passed the check above too.
						if(mAlertDialog != null) return;
						AlertDialog.Builder builder=new AlertDialog.Builder(m_activity);					 
						builder.setMessage(msg);				 
						builder.setCancelable(false);				
						builder.setPositiveButton("Yes",new DialogInterface.OnClickListener(){			 
							public void onClick(DialogInterface dialog,int id) {
								// Both handlers clear mAlertDialog, so a later call can show the
								// dialog again.
								mAlertDialog.dismiss();
								mAlertDialog = null;
								UnityUtil.UnitySendMessage("eventResultListener","Yes");
							}						
						});
						builder.setNegativeButton("No",new DialogInterface.OnClickListener(){				 
							public void onClick(DialogInterface dialog,int id) {
								mAlertDialog.dismiss();
								mAlertDialog = null;
								UnityUtil.UnitySendMessage("eventResultListener","No");
							}						
						});		
						mAlertDialog = builder.create();
						mAlertDialog.show();
					}
				});
			}
		}
	}

	
	static public void showWebView(final String url, int wid, int hei, final String closeBtnName, final int btnWid, final int btnHei, boolean bCheckBox)
	{
		// A single WebViewUI is created lazily and reused, so the checkbox state carries over from
		// one popup to the next.
		if( mWebViewUI == null)
		{
			mWebViewUI = new WebViewUI( m_activity);
		}
		
		
		// A null postData makes CreateWebView load the page with a GET.
		mWebViewUI.CreateWebView( m_activity, url, null, wid, hei, closeBtnName, btnWid, btnHei, bCheckBox);
		mWebViewUI.SetVisibleWebView( m_activity);
	}
	
	static public void showBillingWebView( final String url, String postData, int wid, int hei, final String closeBtnName, final int btnWid, final int btnHei, boolean bCheckBox)
	{
		if( mWebViewUI == null)
		{
			mWebViewUI = new WebViewUI( m_activity);
		}

		// A non-null postData makes CreateWebView send it as a POST body.
		mWebViewUI.CreateWebView( m_activity, url, postData, wid, hei, closeBtnName, btnWid, btnHei, bCheckBox);
		mWebViewUI.SetVisibleWebView( m_activity);
	}
	
	static public void GCMRegisterDevice(Activity activity, String GCM_SENDER_ID)
	{
		try{
			PrintDebug("GCMRegisterDevice :"+GCM_SENDER_ID);
			// checkDevice and checkManifest throw when the device or manifest cannot use GCM; any
			// exception is logged and registration is skipped. The id arrives later in
			// GCMIntentService.onRegistered.
			GCMRegistrar.checkDevice(activity);
			GCMRegistrar.checkManifest(activity);
			GCMRegistrar.register(activity, GCM_SENDER_ID);
		}catch(Exception e){
			PrintDebug("RegisterDevice exception :"+e.toString() );
		}
		
	}
	
	static public boolean CheckHackingApp(Activity activity, String[] packageNameList)
	{
		final PackageManager pm = activity.getPackageManager();  
		final List<PackageInfo> packs = pm.getInstalledPackages(0);  
		
		// Returns true at the first installed package whose name equals a list entry; each name is
		// logged before it is checked. An empty list gives false.
		for (final PackageInfo pack : packs) 
		{ 
			PrintDebug( pack.packageName);
			
			for( int i = 0; i < packageNameList.length; i++)
			{
				if( pack.packageName.equals( packageNameList[i]) )
				{
					PrintDebug( pack.packageName+" Detected! " );//감지  
					return true;
				}
			}
			
		}
		
		return false;
	}
	
	static public String getNativeTime()
	{
		long time = System.currentTimeMillis();
		
		Date date = new Date(time);
		
		// Formats the current moment in GMT using Date's toGMTString layout.
		return date.toGMTString();
	}
	
	static public void sendSMS( final String smsText) {
		m_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent it = new Intent(Intent.ACTION_VIEW);
				it.putExtra("sms_body", smsText);
				// This MIME type opens a messaging app's compose screen, prefilled through the
				// sms_body extra.
				it.setType("vnd.android-dir/mms-sms");
				m_activity.startActivity(it);
				
			}
		});
	}
	
	static public String getPhoneBookUserList() {
		Uri contactData = Phone.CONTENT_URI;
		// The projection order fixes the column indexes read below: 0 is the number, 1 is the
		// display name.
		String[] projection = new String[] {
				Phone.NUMBER, Phone.DISPLAY_NAME
		};
		String[] selectionArgs = null;
		String sortOrder = Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC";
		
		// managedQuery ties the cursor to the activity's lifecycle; with no contacts the result
		// stays an empty string.
		Cursor contactCursor = m_activity.managedQuery(contactData, projection, null, selectionArgs, sortOrder);
		String data = "";
		if( contactCursor.moveToFirst() )
		{
			do{
				// One contact a line: name, then "|&|", then number.
				if( data.length() > 0 ) data += "\n";
				data += contactCursor.getString(1) + "|&|" + contactCursor.getString(0);
			}while( contactCursor.moveToNext() );
		}
		
		return data;
	}
}

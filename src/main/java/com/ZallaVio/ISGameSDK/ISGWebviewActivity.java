/*
 * An activity that shows an ISGame web page inside the isg_webview layout, with back and cancel
 * toolbar buttons. The launching intent selects the page. Type "report" builds a service-report
 * URL signed with an MD5 of client id, uid and time. Any other type builds a game-page URL from
 * the "page" extra. Resource ids are looked up by name, and the click listener matches clicked
 * views against the stored button ids.
 */
package com.ZallaVio.ISGameSDK;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ISGWebviewActivity extends Activity {

	/**
	 * These fields hold ids resolved by name at runtime rather than compile-time R constants.
	 */
	private int       mWebviewId                      ;
	private int       btnBackID                       ;      //按鈕
	private int       btnCancelID                     ;
	private int       webviewID                       ;
	private ISGWebview mWebView                        ;
 
	//==========================================
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		init();

	}

	//==========================================
	private void init() {
		
        final Intent  intent = getIntent();
        final String type = intent.getStringExtra("type");
        
        String url = "";//拼出要去的網站
        // A missing type extra is handled safely here and falls through to the game page.
        if ("report".equals(type)) {
			url = Constants.WV_REPORT_MAIN + buildReportParams();
		} else {
			url = Constants.WV_GAME_PAGE + buildSdkParams();
		}
        
		mWebviewId = ResourceIDHelper.getResidByLayout("isg_webview");
		btnBackID  = ResourceIDHelper.getResidById("tool_bar_back");
		btnCancelID = ResourceIDHelper.getResidById("tool_bar_cancel");
		webviewID  = ResourceIDHelper.getResidById("isg_webview");
		
		LayoutInflater inflater = getLayoutInflater();
		// Inflated with no parent, so the LinearLayout itself becomes the content view set below.
		LinearLayout layoutLin = (LinearLayout) inflater.inflate( mWebviewId, null);  //讀取layout封包成view
		ImageButton btn_back = (ImageButton) layoutLin.findViewById(btnBackID);       //註冊按鈕事件
		ImageButton btn_cancel = (ImageButton) layoutLin.findViewById(btnCancelID);
		btn_back.setOnClickListener( new mOnClickListener() );
		btn_cancel.setOnClickListener( new mOnClickListener() );
		
		// The layout must contain an ISGWebview with id isg_webview, or this cast fails.
		mWebView = (ISGWebview)layoutLin.findViewById(webviewID);   // 初始化
			
		// loadEventPage prefixes SERVER_ISGAME, so url must be relative to that server.
		mWebView.loadEventPage(url);       //讀取網址
		setContentView(layoutLin);
	}

	//==========================================
	/*
	 * api-SdkRedirect.html  
	 * */

	private String buildSdkParams() {
		
		final Intent  intent = getIntent();
		// A missing "page" extra is concatenated as the text "null".
		return "?client_id=" + Constants.CLIENT_ID + "&type=" +
				intent.getStringExtra("page");
	
	}

	//==========================================
	/*
	 * mobile-servicereport.html
	 * */

	
	private String buildReportParams() {
		final Intent  intent = getIntent();
		String uid = intent.getStringExtra("uid");
		String client_id = Constants.CLIENT_ID;
		// Whole seconds since the epoch. For example, 1234567 ms gives "1234".
		String timestamp = String.valueOf(System.currentTimeMillis() / 1000L);
		// The fields are concatenated with no separators, in this order. For example, client id
		// "c", uid "7" and ts "99" hash the string "c799".
		String hash = md5(client_id + uid + timestamp);
		return "?client_id=" + client_id + "&uid="+uid+"&ts="+timestamp+"&hash="+hash+"&sdk=true";
	
	}
	
	//==========================================
	/*
	 * mobile-servicereport的hash算法
	 * */

	private static String md5(String string) {
		byte[] hash;

		try {
			hash = MessageDigest.getInstance("MD5").digest(
					string.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException("Huh, MD5 should be supported?", e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("Huh, UTF-8 should be supported?", e);
		}

		// Each byte becomes two lowercase hex digits. Bytes below 0x10 get a leading zero, so 0x0A
		// gives "0a" and a 16-byte digest yields 32 characters.
		StringBuilder hex = new StringBuilder(hash.length * 2);
		for (byte b : hash) {
			if ((b & 0xFF) < 0x10)
				hex.append("0");
			hex.append(Integer.toHexString(b & 0xFF));
		}

		return hex.toString();
	}

	//==========================================
	private class mOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			
			int id = v.getId();
			// Back walks the web history and only closes the activity when there is none. Cancel
			// always closes it.
			if (id == btnBackID) {
				if(mWebView.canGoBack()){
					mWebView.goBack();
				}else{
			    	finish();
				}	
			} else if (id == btnCancelID) {
				finish();
			}

		}
	}
	
}

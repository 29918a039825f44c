/*
 * Holds the SDK's fixed configuration: server roots, page names appended to them as API paths, the
 * login and binding type tags passed between the dialogs and the binding activities, and the Weibo
 * scope and redirect URI. The fields after the parameter section are non-final statics that hold
 * run-time values shared across the SDK; for example, BindingMethodWeibo reads APP_KEY as its
 * Weibo app key.
 */
package com.ZallaVio.ISGameSDK;

import android.content.pm.ActivityInfo;

final class Constants
{
	public static final String SERVER_ISGAME	= "https://www.game-sdk.example/";
	// The system property isgame.server.oauth points the OAuth root at another server, such as a test one.
	public static final String SERVER_OAUTH		= System.getProperty("isgame.server.oauth", "https://oauth.game-sdk.example/");
	
	//API分部
	public static final String API_LOGIN_FB				= "fb_guest.html";
	/**
	 * BindingMethodWeibo posts here both for a plain Weibo login and for isGame account binding;
	 * guest binding uses API_BINDING_GUEST instead.
	 */
	public static final String API_LOGIN_WEIBO			= "weibo_guest.html";
	public static final String API_LOGIN_ISGAME			= "login_check.html";
	public static final String API_LOGIN_GUEST			= "login_sdkguest.html";
	public static final String API_EXTRA_DATA			= "deviceinfo.html";
	public static final String API_BINDING_CHECK		= "guestbinding_checkbinding.html";
	public static final String API_BINDING_GUEST		= "guestbinding.html";
	public static final String API_CHANGE_DEVICE		= "login_code.html";
	public static final String API_RELOGIN				= "login_sdkrelogin_json.html";
	public static final String WV_REPORT_MAIN			= "mobile-servicereport.html";
	public static final String WV_GAME_PAGE				= "api-SdkRedirect.html";
	
	//登入類型
	public static final String LOGIN_TYPE_CODE		="IS_fast_code";
	public static final String LOGIN_TYPE_GUEST		="IS_guest_login";
	public static final String LOGIN_TYPE_ISGAME	="IS_login";
	public static final String LOGIN_TYPE_FB		="FB_login";
	public static final String LOGIN_TYPE_WEIBO		="Weibo_login";
	
	//綁定類型
	public static final String BINDING_TYPE_GUEST	="guest";
	/**
	 * Sent as the BindingType extra and compared in BindingMethodFb and BindingMethodWeibo.
	 */
	public static final String BINDING_TYPE_ISGAME	="isgame";
	
	//微博
	public static final String WEIBO_SCOPE = 
			"email,direct_messages_read,direct_messages_write," +
    		"friendships_groups_read,friendships_groups_write,statuses_to_me_read," +
    		"follow_app_official_microblog," + "invitation_write";
	
	/**
	 * Passed to WeiboAuth together with WEIBO_SCOPE as the OAuth redirect target of the
	 * authorization request.
	 */
	public static final String WEIBO_REDIRECT_URI = "https://www.game-sdk.example";
	
	//其他
	public static final String GOOGLE_PUSH_ID ="YOUR_GOOGLE_PUSH_ID"; //推播用服務ID
	
	// 參數值
    public static Boolean	DEBUG					= false;
    public static String	CLIENT_ID 				= "";
    public static String	REDIRECT_URI 			= "";
    public static String	ADVERTISING_ID 			= "";
    /**
     * Empty until assigned; BindingMethodWeibo reads it in onCreate, so it must be set before that
     * activity starts.
     */
    public static String	APP_KEY					= "";
    /**
     * Unspecified until set or measured; with this default, Define.getLayout follows the screen.
     */
    public static int		ORIENTATION				= ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
}

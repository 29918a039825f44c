/*
 * Runs Weibo single sign-on inside an activity and sends the resulting access token to the game
 * server. Depending on the BindingType intent extra, the token serves as a plain Weibo login or
 * binds a guest or isGame account. onCreate reads the extra and starts authorization, and the
 * Weibo result comes back through onActivityResult into mSsoHandler, which calls mLoginListener. A
 * valid token starts an HttpReqTask whose JSON reply arrives in done, while failures go through
 * processFinish, which reopens the dialog matching bindingType and closes the activity.
 */
package com.ZallaVio.ISGameSDK;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

import org.json.JSONObject;

public class BindingMethodWeibo extends ISGameActivity implements BindingMethod {

	/**
	 * Static, so showProgressDialop replaces the instance made in onCreate, and
	 * dismissProgressDialop checks whichever one was stored last.
	 */
	private static ProgressDialog mProcessDialog;
    private SsoHandler mSsoHandler;
    private String app_id;
    private String bindingType;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
		mProcessDialog = new ProgressDialog(this);	
      
		app_id = getAppKey();
		
		// Prefixing an empty string turns a missing extra into the text "null", so the equals
		// checks in onComplete, done and processFinish never meet a null and fall through to the
		// plain login branch.
		bindingType = ""+getIntent().getStringExtra("BindingType");
		
		try {
		    // processLogin catches its own exceptions and shows an alert; anything escaping that
		    // handler is only printed here.
		    processLogin();
		} catch (Exception e) {
		    e.printStackTrace();
		}
    }
    
    private void processLogin()throws Exception {
    	
		try {		
			// WeiboAuth carries the app key from getAppKey plus the redirect URI and scope from
			// Constants; SsoHandler then asks the Weibo client to authorize.
			WeiboAuth auth = new WeiboAuth(this, app_id, Constants.WEIBO_REDIRECT_URI, Constants.WEIBO_SCOPE);
			IsLog.d("微博: SsoHandler");
		    mSsoHandler = new SsoHandler(this, auth);
		    IsLog.d("微博: authorize");
            mSsoHandler.authorize(new mLoginListener());
		} catch (Exception e) {
			IsLog.d("微博登入例外");
			IsLog.d(e.getMessage());
			
			// If building the handler or starting authorization throws, a non-cancelable alert
			// appears whose only button runs processFinish, so the flow leaves only through that
			// method.
			AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(this);
			MyAlertDialog.setTitle("登入失敗");
			MyAlertDialog.setMessage("需要微博客戶端");
			DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					processFinish();
				}
			};
			MyAlertDialog.setPositiveButton("確定", OkClick).setCancelable(false);
			MyAlertDialog.show();
		} 
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	IsLog.d("weibo onActivityResult");
    	super.onActivityResult(requestCode, resultCode, data);
    	// SSO 授权回调
        if (mSsoHandler != null) {
        	IsLog.d("weibo authorizeCallBack");
             mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
       
    }
    
    /**
     * Receives the outcome of authorize: cancel and exceptions return to the previous dialog, and
     * completion parses the token from the bundle.
     */
    class mLoginListener implements WeiboAuthListener {
		
		@Override
		public void onCancel() {
			IsLog.d("Login Cancel");
			processFinish();
		}

		@Override
		public void onComplete(Bundle values) {
			IsLog.d("Login Complete");
			
			// Re-reads the extra the same way as onCreate, so a missing extra again becomes "null"
			// and selects the plain login branch.
			bindingType = ""+getIntent().getStringExtra("BindingType");
			
			Oauth2AccessToken mAccessToken = Oauth2AccessToken.parseAccessToken(values);		
			
			// An invalid session means the bundle held an error code instead of a token; the code
			// is logged and the flow returns via processFinish.
			if (mAccessToken.isSessionValid()) {
			     String at = mAccessToken.getToken();
			     
			     IsLog.d("AccessToken received");
				 			     
			     // The activity serves as both the context and the BindingMethod callback, so
			     // HttpReqTask reports through done and the progress methods below.
			     HttpReqTask _task = new HttpReqTask(BindingMethodWeibo.this, BindingMethodWeibo.this);
			     
			     // Guest binding sends uid to API_BINDING_GUEST, and account binding sends
			     // username and password to API_LOGIN_WEIBO. Anything else is a plain Weibo login.
			     if(bindingType.equals(Constants.BINDING_TYPE_GUEST)){
			    	 
			    	 String uid  = getIntent().getStringExtra("uid");
			    	 
				     _task.setUrl(Constants.API_BINDING_GUEST).addParty3rdParameters(at, app_id, uid).execute();
				 }else if(bindingType.equals(Constants.BINDING_TYPE_ISGAME)){
					 
					 String username = getIntent().getStringExtra("is_username");
					 String password = getIntent().getStringExtra("is_password");
					 
					 _task.setUrl(Constants.API_LOGIN_WEIBO).addParty3rdParameters(at, app_id, username, password).execute();
				 }else{
					 _task.setUrl(Constants.API_LOGIN_WEIBO).addParty3rdParameters(at, app_id).execute();
				 }
			     
		    } else {
		    	String code = values.getString("code");
		    	IsLog.d("Error code is "+code);
		    	processFinish();
		    }
		}

		@Override
		public void onWeiboException(WeiboException e) {
			IsLog.d("Login Exception:" + e.getMessage());
			processFinish();
		}

	}
    
	@Override
	public void done(JSONObject response) {		
		// JsonValid decides success; on failure the server's message is shown instead of a result.
		JsonValid valid = new JsonValid(response);

		if(valid.isValid()){	
			
			if(bindingType.equals(Constants.BINDING_TYPE_GUEST)){
				
				// The success dialog is built on the game activity because this one finishes next;
				// its own dismiss notifies the listener and finishes ISGame.
				new DialogBindingSuccess(ISGame.getActivity(),bindingType).show(true,valid.getValue("username"));
				finish();
				
			}else if(bindingType.equals(Constants.BINDING_TYPE_ISGAME)){
				
				// Account binding closes this activity and ISGame and passes
				// HttpReqTask.getResponse() to the game listener at once, while plain login does
				// the same only after the user confirms.
				finish();
				ISGame.finish();
				ISGame.mListener.getCodeCallback(HttpReqTask.getResponse());
				finish();
			}else{
											
				AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(this);
				MyAlertDialog.setMessage("登入成功!");
				DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
						ISGame.finish();
						ISGame.mListener.getCodeCallback(HttpReqTask.getResponse());
					}
				};
				MyAlertDialog.setPositiveButton("確定", OkClick).setCancelable(false);
				MyAlertDialog.show();
			}	
			
		}else{
			// The error dialog's button dismisses it and runs processFinish, returning to
			// whichever dialog started the flow.
			AlertDialogErrorMsg alertDialog = new AlertDialogErrorMsg(this,response);
			
			alertDialog.initDialog(new DialogInterface.OnClickListener() {	
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();

					processFinish();
				}
			});
		}	
	}
	
	/**
	 * Reopens the dialog that started this flow, chosen by bindingType, then closes this activity.
	 * Used on cancel, auth exception, an invalid token and server error.
	 */
	private void processFinish(){
		
		// The dialogs are created on ISGame.getActivity() rather than on this activity, so they
		// stay up after the finish() below.
		if(bindingType.equals(Constants.BINDING_TYPE_GUEST)){
			
			String uid  = getIntent().getStringExtra("uid");
				
			new DialogBindingGuest(ISGame.getActivity(),uid).show();
			
		}else if(bindingType.equals(Constants.BINDING_TYPE_ISGAME)){
			
			// Unlike in the guest branch, the credentials get the empty-string prefix, so a
			// missing extra becomes the text "null" in the reopened dialog.
			String username = ""+getIntent().getStringExtra("is_username");
			String password = ""+getIntent().getStringExtra("is_password");	
			
			new DialogBindingISGame(ISGame.getActivity(),username,password).show();
		}else{
			new DialogLogin(ISGame.getActivity()).show();
		}
		finish();
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	/**
	 * Read once in onCreate, so Constants.APP_KEY must be set before the activity starts; the
	 * value goes to WeiboAuth and to the request parameters.
	 */
	public String getAppKey() {
		return Constants.APP_KEY;
	}

	@Override
	public void showProgressDialop() {
		// Replaces the stored dialog with a new indeterminate one showing the server-wait message.
		mProcessDialog = ProgressDialog.show(this,"weibo", "正在等待伺服器回應...", true);			
	}

	@Override
	public void dismissProgressDialop() {
		// Dismisses only when showing, so a repeated call does nothing.
		if (mProcessDialog.isShowing()) {
			mProcessDialog.dismiss();
        }		
	}

	
}

/*
 * Activity that signs in with Facebook and sends the access token to the server. onCreate reads
 * the Facebook app id from meta-data and the BindingType extra, then opens a session. Once the
 * session is open, a /me request confirms the user. The token is then posted to one of three
 * endpoints chosen by bindingType: guest binding with uid, ISGame login with username and
 * password, or plain Facebook login. done shows success or an error dialog. processFinish, reached
 * on failures, reopens the dialog matching bindingType and finishes this Activity.
 */
package com.ZallaVio.ISGameSDK;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BindingMethodFb extends ISGameActivity implements BindingMethod{
	
	private static ProgressDialog mProcessDialog;
	private String app_id;
	private String bindingType;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		app_id = getAppKey();
		
		// Prefixing "" turns a missing extra into "null", so the equals checks never throw and
		// fall through to the plain login branch.
		bindingType = "" + getIntent().getStringExtra("BindingType");
		
		Session.OpenRequest op = new Session.OpenRequest(this);
		   List<String> permissions = new ArrayList<String>();
		   permissions.add("read_friendlists");
		   permissions.add("email");
		   permissions.add("user_birthday");
		   op.setPermissions(permissions);
		   op.setCallback(new Session.StatusCallback() {

		      @Override
		      public void call(final Session session, SessionState state, Exception exception) {
		    	  // Captured before the state checks so the token is available to the nested /me
		    	  // callback.
		    	  final String at = session.getAccessToken();
		    	  IsLog.d("Access Token: " + at);
		    	  
		    	  IsLog.d("state: " + state.toString());
		    	  // Either check is enough to go ahead, because the callback can fire with a state
		    	  // that differs from session.isOpened().
		    	  if (session.isOpened() || state.equals(SessionState.OPENED)) {
		    		  // make request to the /me API
		    		  IsLog.d("try get user");
		    		  Request.GraphUserCallback getGraph = new Request.GraphUserCallback() {
		    			  @Override
		    			  public void onCompleted(GraphUser user, Response response) {
		    				  if (user != null) {
		    					  IsLog.d("user graph get~");
		    					  try {
		    						  IsLog.d(user.getId());
		    					  } catch(Exception e){
		    						  
		    					  }
		    					  
		    					  HttpReqTask _task = new HttpReqTask(BindingMethodFb.this, BindingMethodFb.this);
		 		    			  if (bindingType.equals(Constants.BINDING_TYPE_GUEST)){
		 		    				  String uid = getIntent().getStringExtra("uid");
			    					  _task.setUrl(Constants.API_BINDING_GUEST)
			    					  .addParty3rdParameters(at, app_id, uid)
			    					  .execute();		    					  
		    					  } else if (bindingType.equals(Constants.BINDING_TYPE_ISGAME)){
		    						  String username = ""+getIntent().getStringExtra("is_username");
		    						  String password = ""+getIntent().getStringExtra("is_password");
		    						  _task.setUrl(Constants.API_LOGIN_FB)
			    					  .addParty3rdParameters(at, app_id, username, password)
			    					  .execute();
		    					  } else {
		    						  _task.setUrl(Constants.API_LOGIN_FB)
			    					  .addParty3rdParameters(at, app_id)
			    					  .execute();
		    					  }
		    				  } else {
		    					  IsLog.d("get user failed: " + response.toString());
		    					  processFinish();
		    				  }
		    			  }
				    	};
				    	IsLog.d("Access Token: " + at);
				    	// Runs asynchronously, so onCompleted and the server post happen after
				    	// this callback returns.
				    	Request.newMeRequest(session, getGraph).executeAsync();
		    	  } else if (state.equals(SessionState.OPENING)) {
		    		  IsLog.d("session opening...");
		    	  } else if (state.equals(SessionState.CLOSED_LOGIN_FAILED)) {
		    		  IsLog.d(exception.getMessage());
		    		  processFinish();
		    	  }
		      }
		   });
		   // setActiveSession lets onActivityResult find this session and pass the login result
		   // back into it.
		   Session session = new Session.Builder(this).build();
		   session.openForPublish(op);
		   Session.setActiveSession(session);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	   super.onActivityResult(requestCode, resultCode, data);
	   try {
	       // Any exception while handing over the result sends the user back through
	       // processFinish.
	       Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
	   } catch (Exception e){	   
		   processFinish();
	   }
	}
	
	@Override
	public void done(JSONObject result) {
		JsonValid valid = new JsonValid(result);
		IsLog.d("FB done~");
		if (valid.isValid()){

			if (bindingType.equals(Constants.BINDING_TYPE_GUEST)){
				// Passes true where the bind-check screen passes false for the same dialog.
				new DialogBindingSuccess(ISGame.getActivity(), Constants.BINDING_TYPE_GUEST).show(true, valid.getValue("username"));
				finish();
			} else if(bindingType.equals(Constants.BINDING_TYPE_ISGAME)){
				// Closes this Activity and ISGame before passing HttpReqTask.getResponse() to the
				// game listener.
				finish();
				ISGame.finish();
				ISGame.mListener.getCodeCallback(HttpReqTask.getResponse());
				finish();
			} else {
				AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(this);
		    	MyAlertDialog.setMessage("登入成功!");
		    	DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
		    		
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
						ISGame.finish();
						ISGame.mListener.getCodeCallback(HttpReqTask.getResponse());
					}	    		
		    	};
		    	MyAlertDialog.setPositiveButton("確定", listener)
					.setCancelable(false);
		    	MyAlertDialog.show();
			}
		} else {
			// Made with the constructor rather than getInstance, so each failure gets a dialog for
			// its own result.
			AlertDialogErrorMsg alertDialog = new AlertDialogErrorMsg(this, result);
	    	DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
	    		
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();	
					// Returns the user to the dialog they came from, so they can retry.
					processFinish();
				}	    		
	    	};
	    	alertDialog.initDialog(listener);
		}

	}
	
	/**
	 * Chooses the screen by the same bindingType values as the request branches, so a failure
	 * returns to the dialog that started this flow.
	 */
	private void processFinish(){
		IsLog.d("process fb finish");
		if (bindingType.equals(Constants.BINDING_TYPE_GUEST)){
			IsLog.d("guest");
			String uid = getIntent().getStringExtra("uid");
			new DialogBindingGuest(ISGame.getActivity(), uid).show();
		}else if(bindingType.equals(Constants.BINDING_TYPE_ISGAME)){
			IsLog.d("isgame");
			String username = ""+getIntent().getStringExtra("is_username");
			String password = ""+getIntent().getStringExtra("is_password");
			new DialogBindingISGame(ISGame.getActivity(), username, password).show();
		} else {
			IsLog.d("FB");
			new DialogLogin(ISGame.getActivity()).show(); 
		}
		finish();		
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	/**
	 * Returns "" when the package cannot be found.
	 */
	public String getAppKey() {
		String appKey;
		try {
			ApplicationInfo appInfo = getPackageManager().getApplicationInfo(
				getPackageName(), PackageManager.GET_META_DATA);
			appKey = appInfo.metaData.getString("com.facebook.sdk.ApplicationId");
		} catch (PackageManager.NameNotFoundException e) {
			IsLog.d("fb app_id not set");
			appKey = "";
		}
		return appKey;
	}

	@Override
	public void showProgressDialop() {
		mProcessDialog = ProgressDialog.show(this, "FB", "正在等待伺服器回應...",
				true);
	}

	@Override
	public void dismissProgressDialop() {
		if (mProcessDialog.isShowing()) {
			mProcessDialog.dismiss();
		}
		
	}
}

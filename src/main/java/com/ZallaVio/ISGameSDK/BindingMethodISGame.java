/*
 * Activity for ISGame account login, with the mode set by the launchMode extra. "normal" shows a
 * sign-in dialog, and its login button posts the typed username and password. "relogin" posts the
 * key extra, and any other value logs in as a guest with a UUID stored on the device. In done,
 * success in normal mode opens the ISGame binding dialog with the entered credentials. Success in
 * other modes finishes ISGame and gives the response to the game listener. On failure, an error
 * dialog either reshows sign-in or returns to the login chooser.
 */
package com.ZallaVio.ISGameSDK;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import java.util.UUID;

import org.json.JSONObject;

public class BindingMethodISGame extends ISGameActivity implements BindingMethod {
	
	/**
	 * The layout and view ids are resolved in onCreate after ResourceIDHelper.Create, and the
	 * sign-in dialog needs them before it inflates.
	 */
	private static int SigninLayoutID;
	private static int textUsernameID;
	private static int textPasswordID;
	private static int btnLoginID;
	private static int btnBackID;
	
	/**
	 * Kept across re-shows of the sign-in dialog so its fields refill after a failed login.
	 */
	private String _username = "", _password = "";
	private static ProgressDialog mProcessDialog;
	public static LoginDialogFragment newFragment;
	private String launcheMode;
	private static final String PROPERTY_GUEST_UUID = "ISDK_guest_UUID";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mProcessDialog = new ProgressDialog(this);
		
		ResourceIDHelper.Create(this);
		// One of two layout names, picked by Define.getLayout.
		SigninLayoutID = Define.getLayout("dialog_signin", "dialog_signin_landscape");
		textUsernameID = ResourceIDHelper.getResidById("ETIsGameAcc");
		textPasswordID = ResourceIDHelper.getResidById("ETIsGamePWD");
		btnLoginID     = ResourceIDHelper.getResidById("btn_signin_login");
		btnBackID      = ResourceIDHelper.getResidById("btn_signin_back");
		
		launcheMode = getIntent().getStringExtra("launchMode");
		IsLog.d("launcheMode: " + launcheMode);
		if ("normal".equals(launcheMode)){
			showDialog();
		} else if ("relogin".equals(launcheMode)) {
			String key = getIntent().getStringExtra("key");
			new HttpReqTask(this, this)
			.setUrl(Constants.API_RELOGIN)
			.addPostData("key", key)
			.execute();
		} else {
			// The guest UUID is made once and kept, so this device logs in to the same guest account.
			String uuid = _getUUID();
			IsLog.d("UUID: " + uuid);
			new HttpReqTask(this, this)
			.setUrl(Constants.API_LOGIN_GUEST)
			.addIsgameParameters(uuid)
			.execute();
		}
	
	}

	private void showDialog(){
		newFragment = new LoginDialogFragment(this);
  	    newFragment.show();
	}

    /**
     * Reads the stored UUID, or on first use generates one and commits it. Later calls on the same
     * install therefore return the same value.
     */
    private String _getUUID() {
        SharedPreferences prefs = getSharedPreferences(BindingMethodISGame.class.getSimpleName(), Context.MODE_PRIVATE);
        String UUID_Value = prefs.getString(PROPERTY_GUEST_UUID, "");
        if ("".equals(UUID_Value)) {
            UUID_Value = UUID.randomUUID().toString();
            prefs.edit().putString(PROPERTY_GUEST_UUID, UUID_Value).commit();
        }
        return UUID_Value;
    }
    
	@Override
	public void done(JSONObject result) {
		
		JsonValid valid = new JsonValid(result);	
     
		if(valid.isValid()){
			// Only normal mode moves on to binding. Relogin and guest logins finish at once and
			// give the raw response to the listener.
			if ("normal".equals(launcheMode)){
				new DialogBindingISGame(ISGame.getActivity(), _username, _password).show();
			} else {
				ISGame.finish();
				ISGame.mListener.getCodeCallback(HttpReqTask.getResponse());
			}
			finish();
		} else{
			AlertDialogErrorMsg alertDialog = new AlertDialogErrorMsg(this, result);
	    	DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
	    		
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// A normal-mode failure reopens sign-in with the last typed values. Other
					// modes have no form to return to, so they go back to the login chooser.
					if ("normal".equals(launcheMode)){
						IsLog.d("iSGame登入失敗");
						dialog.dismiss();
						showDialog();
					} else {
						IsLog.d("快登 / relogin");
						new DialogLogin(ISGame.getActivity()).show();
						dialog.dismiss();
						finish();
					}
				}
				
	    	};
			alertDialog.initDialog(listener);
		}
        

	}
	
	private class LoginDialogFragment extends Dialog{
		private LinearLayout layout;
		private EditText ETusername,ETpassword;

		public LoginDialogFragment(Context context){
			super(context);
			initDialog();
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// requestWindowFeature must run before setContentView, so this order is required.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setContentView(layout, params);
			getWindow().setGravity(Gravity.CENTER);
			// Not cancelable, so the dialog closes only through the login or back button.
			this.setCancelable(false);
		}
		private void initDialog(){
			LayoutInflater inflater = getLayoutInflater();
	
			layout = (LinearLayout) inflater.inflate(SigninLayoutID, null);
			ETusername = (EditText)layout.findViewById(textUsernameID);
			ETpassword = (EditText)layout.findViewById(textPasswordID);
			ImageButton IBLogin = (ImageButton)layout.findViewById(btnLoginID);
			ImageButton IBBack = (ImageButton)layout.findViewById(btnBackID);
			IBLogin.setOnClickListener(new mOnClickListener());
			IBBack.setOnClickListener(new mOnClickListener());
			
			ETusername.setText(_username);
			ETpassword.setText(_password);
		}
		// Listen for button presses
		private class mOnClickListener implements View.OnClickListener {

		    @Override
		    public void onClick(View v) {
		        // Buttons
		        if (v.getId() == btnLoginID) {
		            	//Login
		            	_username = ETusername.getText().toString();
		            	_password = ETpassword.getText().toString();
		            	new HttpReqTask(BindingMethodISGame.this, BindingMethodISGame.this)
		            	.setUrl(Constants.API_LOGIN_ISGAME)
		            	.addIsgameParameters(_username, _password)
		            	.execute();
		            	// The dialog is dismissed, but the Activity stays alive to receive done.
		            	LoginDialogFragment.this.dismiss();
		        } else {
		            	//Back
		            	LoginDialogFragment.this.dismiss();
		            	// Back finishes this Activity and reopens the login chooser on ISGame's
		            	// Activity.
		            	finish();
		            	new DialogLogin(ISGame.getActivity()).show();
		        }
		    }
		}

	}


	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public void showProgressDialop() {
		mProcessDialog = ProgressDialog.show(this, "iSGame", "正在等待伺服器回應...",
				true);
	}

	@Override
	public void dismissProgressDialop() {
		if (mProcessDialog.isShowing()) {
			mProcessDialog.dismiss();
		}
		
	}

}

/*
 * Activity that asks the server whether the guest uid from the intent is already bound. onCreate
 * posts the uid to the binding-check API with this as callback. done picks the next screen. A
 * valid result opens the success dialog with the username, msgId "1002" opens the guest binding
 * dialog, and "8" or any other failure shows an alert. That alert's button finishes both this
 * Activity and ISGame.
 */
package com.ZallaVio.ISGameSDK;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import org.json.JSONObject;

public class BindingMethodCheck extends ISGameActivity implements BindingMethod {

	/**
	 * Static, shared by all instances; showProgressDialop replaces it.
	 */
	private static ProgressDialog mProcessDialog;
	private static String uid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Created up front so dismissProgressDialop has a dialog to check even if
		// showProgressDialop never ran.
		mProcessDialog = new ProgressDialog(this);

		uid = getIntent().getStringExtra("uid");
		
		new HttpReqTask(this, this)
				.setUrl(Constants.API_BINDING_CHECK)
				.addPostData("uid", uid)
				.execute();
	}

	@Override
	public void done(JSONObject result) {
		JsonValid valid = new JsonValid(result);
		String msgId = valid.getValue("msgId");

		// Built before branching but shown only in the two error branches.
		AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(this);
		MyAlertDialog.setTitle("綁定狀態");
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
				ISGame.finish();
			}
		};
		MyAlertDialog.setPositiveButton("確定", listener);

		if (valid.isValid()) {
			IsLog.d("已綁定");
			// Opened on ISGame's Activity so it outlives this Activity, which finishes right
			// after.
			new DialogBindingSuccess(ISGame.getActivity(), Constants.BINDING_TYPE_GUEST).show(false,
					valid.getValue("username"));
			finish();
		} else if ("1002".equals(msgId)) {
			IsLog.d("未綁定");
			new DialogBindingGuest(ISGame.getActivity(), uid).show();
			finish();
		} else if ("8".equals(msgId)) {
			IsLog.d("uid錯誤");
			MyAlertDialog.setMessage("uid錯誤");
			MyAlertDialog.show();
		} else{
			IsLog.d("綁定失敗: " + valid.getValue("msg"));
			MyAlertDialog.setMessage("綁定失敗");
			MyAlertDialog.show();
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

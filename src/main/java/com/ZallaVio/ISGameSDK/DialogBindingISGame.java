/*
 * A non-cancelable dialog offering Facebook or Weibo binding for an isGame account and carrying
 * its username and password. Its binding buttons start BindingMethodFb or BindingMethodWeibo with
 * BindingType isgame and the credentials, and the back button opens DialogLogin. The static
 * instance lets getInstance return the dialog already showing instead of stacking a second one,
 * and dismissProgressDialop closes that stored instance.
 */
package com.ZallaVio.ISGameSDK;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;

class DialogBindingISGame extends Dialog {

	// 出new instance用的es
	private Context mContext;

	// 實體
	private static DialogBindingISGame instance;

	// 佈局元件
	private static int bigdialogID;
	private static int fbbindID;
	private static int wbbindID;
	/**
	 * The view ids are static, shared by all instances, and each initDialog overwrites them.
	 */
	private static int back_btn_id;

	// 資料儲存用
	private String _username;
	private String _password;

	// 取得各實體
	public static DialogBindingISGame getInstance(Context context,
			String username, String password) {
		// Returns the dialog on screen, if any. Otherwise a new one is built with this context,
		// username and password.
		if (instance == null || !instance.isShowing()) {
			instance = new DialogBindingISGame(context, username, password);
		}
		return instance;
	}

	// 初始化dialog
	public DialogBindingISGame(Context context, String username, String password) {
		super(context);
		
		ResourceIDHelper.Create(context);
		
		mContext = context;
		_username = username;
		_password = password;

		initDialog();
	}

	// 初始化dialog
	private void initDialog() {
		
		//取得layout id
		bigdialogID = Define.getLayout("dialog_binding","dialog_binding_landscape");
		fbbindID = ResourceIDHelper.getResidById("facebook_login_icon_button");
		wbbindID = ResourceIDHelper.getResidById("weibo_login_icon_button");
		back_btn_id = ResourceIDHelper.getResidById("back_button");

		//型態轉換
		LayoutInflater inflater = getLayoutInflater();
		LinearLayout layout = (LinearLayout) inflater.inflate(bigdialogID, null);

		//取得每個元件的id
		ImageButton fbicon = (ImageButton) layout.findViewById(fbbindID);
		ImageButton wbicon = (ImageButton) layout.findViewById(wbbindID);
		ImageButton back = (ImageButton) layout.findViewById(back_btn_id);

		//隱藏標題列
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		//將layout寫入dialog
		setContentView(layout);
		
		//設定dialog居中
		getWindow().setGravity(Gravity.CENTER);
		
		//設定為不能以按返回鍵關閉
		setCancelable(false);

		//設定按鈕監聽器
		fbicon.setOnClickListener(new mOnClickListener());
		wbicon.setOnClickListener(new mOnClickListener());
		back.setOnClickListener(new mOnClickListener());
	}

	//關閉實體dialog
	public static void dismissProgressDialop() {
		// Reads the static instance, which only getInstance assigns; a dialog built with the
		// constructor directly is not tracked here.
		if (instance.isShowing()) {
			instance.dismiss();
		}
	}

	// 新的綁定監聽器
	private class mOnClickListener implements View.OnClickListener {
		public void onClick(View v) {
			int id = v.getId();
			
			//當按下返回按鈕
			if (id == back_btn_id) {
				// Back opens a fresh DialogLogin on the game activity, and this dialog is then
				// dismissed below as on the binding paths.
				new DialogLogin(ISGame.getActivity()).show();
				
			} else {

				Intent mIntent = new Intent();
				
				IsLog.d("新帳號綁定");
				mIntent.putExtra("BindingType", Constants.BINDING_TYPE_ISGAME);
				// The credentials travel as extras so BindingMethodWeibo can send them to the
				// server and, on failure, rebuild this dialog with them.
				mIntent.putExtra("is_username", _username);
				mIntent.putExtra("is_password", _password);
				
				if (id == fbbindID) {
					
					mIntent.setClassName(mContext,"com.ZallaVio.ISGameSDK.BindingMethodFb");
				} else if (id == wbbindID) {
					
					mIntent.setClassName(mContext,"com.ZallaVio.ISGameSDK.BindingMethodWeibo");
				}
				
				mContext.startActivity(mIntent);
			}
			dismiss();
		}
	}
}

/*
 * The main login dialog, whose four buttons start the Facebook, Weibo, isGame account or fast
 * login activity and then dismiss it. BindingMethodISGame learns its mode from the launchMode
 * extra. show(String) skips the dialog when given a saved key and launches a relogin through that
 * activity instead. The activity, layout ids and progress dialog are statics, so the static
 * progress methods use the context of the most recently built DialogLogin.
 */
package com.ZallaVio.ISGameSDK;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;

class DialogLogin extends Dialog {

	/**
	 * Static and set by each constructor, so showProgressDialop and the button intents use the
	 * latest activity.
	 */
	private static Activity mContext;

	// 佈局元件
	private static int layout_id;
	private static int btn_fb_login_id;
	private static int btn_weibo_login_id;
	private static int btn_isgame_login_id;
	private static int btn_fast_login_id;
	private static ProgressDialog mProcessDialog;

	private Intent mIntentLauncher;

	public DialogLogin(Activity context) {
		super(context);

		mContext = context;

		mProcessDialog = new ProgressDialog(mContext);

		initDialog();
	}

	private void initDialog() {
	
		//取得layout id
		layout_id = Define.getLayout("dialog_login","dialog_login_landscape");
		//取得每個元件的id
		btn_fb_login_id = ResourceIDHelper.getResidById("btn_login_fb");
		btn_weibo_login_id = ResourceIDHelper.getResidById("btn_login_weibo");
		btn_isgame_login_id = ResourceIDHelper.getResidById("btn_login_isgame");
		btn_fast_login_id = ResourceIDHelper.getResidById("btn_login_fast");

		//型態轉換
		LayoutInflater inflater = getLayoutInflater();
		LinearLayout layout = (LinearLayout) inflater.inflate(layout_id, null);

		//取得每個元件的id
		ImageButton btn_fb_login = (ImageButton) layout.findViewById(btn_fb_login_id);
		ImageButton btn_weibo_login = (ImageButton) layout.findViewById(btn_weibo_login_id);
		ImageButton btn_isgame_login = (ImageButton) layout .findViewById(btn_isgame_login_id);
		ImageButton btn_fast_login = (ImageButton) layout.findViewById(btn_fast_login_id);

		// Wrap-content parameters size the dialog to its layout rather than to the window.
		layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		//隱藏標題列
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		//將layout寫入dialog
		setContentView(layout);
		
		//設定dialog居中
		getWindow().setGravity(Gravity.CENTER);
		//設定為不能以按返回鍵關閉
		setCancelable(false);
		
		//設定按鈕監聽器
		btn_fb_login.setOnClickListener(new mOnClickListener());
		btn_isgame_login.setOnClickListener(new mOnClickListener());
		btn_fast_login.setOnClickListener(new mOnClickListener());
		btn_weibo_login.setOnClickListener(new mOnClickListener());
	}
	
	//顯示進度條
	public static void showProgressDialop() {
		// Replaces the stored ProgressDialog; dismissProgressDialop closes whichever one was
		// stored last.
		mProcessDialog = ProgressDialog.show(mContext, "登入中","等待服務器回應...", true);
	}

	//關閉進度條
	public static void dismissProgressDialop() {
		if (mProcessDialog.isShowing()) {
			mProcessDialog.dismiss();
		}
	}

	//show的多載，有key時用來重新登入用戶
	public void show(String mKey) {
		// A null or empty key shows the dialog. For example, show("abc") instead starts
		// BindingMethodISGame with launchMode relogin and key abc and dismisses without ever
		// showing.
		if (mKey == null || "".equals(mKey)) {
			super.show();
		} else { // 重新登入
			mIntentLauncher = new Intent();
			mIntentLauncher.putExtra("launchMode", "relogin");
			mIntentLauncher.putExtra("key", mKey);
			mIntentLauncher.setClassName(mContext,"com.ZallaVio.ISGameSDK.BindingMethodISGame");

			mContext.startActivity(mIntentLauncher);

			dismiss();
		}
	}

	//監聽器
	private class mOnClickListener implements View.OnClickListener {

		public void onClick(View v) {
			int id = v.getId();

			// The Facebook and Weibo intents carry no extras, so BindingMethodWeibo finds no
			// BindingType and runs a plain Weibo login.
			if (id == btn_fb_login_id) {
				IsLog.d("====FB登入流程開始====");

				mIntentLauncher = new Intent();
				mIntentLauncher.setClassName(mContext,"com.ZallaVio.ISGameSDK.BindingMethodFb");

			} else if (id == btn_weibo_login_id) {
				IsLog.d("====Weibo登入流程開始====");

				mIntentLauncher = new Intent();
				mIntentLauncher.setClassName(mContext,"com.ZallaVio.ISGameSDK.BindingMethodWeibo");

			} else if (id == btn_isgame_login_id) {
				IsLog.d("====isGame登入流程開始====");

				mIntentLauncher = new Intent();
				mIntentLauncher.putExtra("launchMode", "normal");
				mIntentLauncher.setClassName(mContext,"com.ZallaVio.ISGameSDK.BindingMethodISGame");

			} else if (id == btn_fast_login_id) {
				IsLog.d("====快速登入流程開始====");

				mIntentLauncher = new Intent();
				mIntentLauncher.putExtra("launchMode", "fast_login");
				mIntentLauncher.setClassName(mContext,"com.ZallaVio.ISGameSDK.BindingMethodISGame");

			}

			// Each of the four buttons given this listener sets mIntentLauncher in its branch
			// above; the launch and the dismiss are shared.
			mContext.startActivity(mIntentLauncher);

			dismiss();
		}
	}
}

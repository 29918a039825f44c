/*
 * A dialog offering Facebook or Weibo binding for a guest account identified by a uid. Its buttons
 * start BindingMethodFb or BindingMethodWeibo with BindingType guest and the uid. If binding
 * fails, those activities rebuild this dialog through processFinish. Cancelling, by the back
 * button or the system back key, finishes the activity passed in as context.
 */
package com.ZallaVio.ISGameSDK;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;

class DialogBindingGuest extends Dialog {

	// 出new instance用的es
	private static Activity mContext;

	// 佈局元件
	private static int dialog_binding_id;
	private static int fb_login_btn_id;
	private static int wb_login_btn_id;
	private static int back_btn_id;

	// 資料儲存用
	private String _uid;

	// 初始化
	public DialogBindingGuest(Activity context, String uid) {
		super(context);

		// ResourceIDHelper is prepared with the context before initDialog resolves the layout and
		// view ids by name.
		ResourceIDHelper.Create(context);

		mContext = context;
		_uid = uid;

		initDialog();
	}

	// 初始化dialog layout
	private void initDialog() {
	
		// 取得layout id
		dialog_binding_id = Define.getLayout("dialog_bindingfast","dialog_bindingfast_landscape");
		fb_login_btn_id = ResourceIDHelper.getResidById("facebook_login_icon_button");
		wb_login_btn_id = ResourceIDHelper.getResidById("weibo_login_icon_button");
		back_btn_id = ResourceIDHelper.getResidById("back_button");

		// 型態轉換
		LayoutInflater inflater = getLayoutInflater();
		LinearLayout layout = (LinearLayout) inflater.inflate(dialog_binding_id,null);

		// 取得每個元件的id
		ImageButton fbicon = (ImageButton) layout.findViewById(fb_login_btn_id);
		ImageButton wbicon = (ImageButton) layout.findViewById(wb_login_btn_id);
		ImageButton back = (ImageButton) layout.findViewById(back_btn_id);
		
		// The back button always gets the landscape drawable, whichever layout getLayout chose.
		back.setImageResource(ResourceIDHelper.getResidByDrawable("btn_bindingfast_back_landscape"));

		// 隱藏標題列
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// 將layout寫入dialog
		setContentView(layout);

		// 設定dialog居中
		getWindow().setGravity(Gravity.CENTER);

		// 設定按鈕監聽器
		fbicon.setOnClickListener(new mOnClickListener());
		wbicon.setOnClickListener(new mOnClickListener());
		back.setOnClickListener(new mOnClickListener());
	}
	
	// 啟動綁定檢查的Activity
	public void init(){
		// Passes only the uid, with no BindingType, and closes the dialog after starting
		// BindingMethodCheck.
		Intent _Intent = new Intent();
		_Intent.putExtra("uid", _uid);
		_Intent.setClassName(mContext, "com.ZallaVio.ISGameSDK.BindingMethodCheck");
		mContext.startActivity(_Intent);
		dismiss();
	}

	// 當用戶按下返回鍵
	public void cancel() {
		// Finishes the host activity before the dialog's own cancel, so backing out of binding
		// also closes the activity the dialog was shown on.
		mContext.finish();
		super.cancel();
	}

	// 按鈕監聽器
	private class mOnClickListener implements View.OnClickListener {
		public void onClick(View v) {
			int id = v.getId();

			// 當按下返回按鈕
			if (id == back_btn_id) {
				cancel();
			} else {

				Intent mIntent = new Intent();
				
				IsLog.d("快登帳號綁定");
				// Both binding buttons share these extras; only the target class set below
				// differs.
				mIntent.putExtra("BindingType", Constants.BINDING_TYPE_GUEST);
				mIntent.putExtra("uid",_uid);

				if (id == fb_login_btn_id) {
					mIntent.setClassName(mContext,"com.ZallaVio.ISGameSDK.BindingMethodFb");
				} else if (id == wb_login_btn_id) {
					mIntent.setClassName(mContext,"com.ZallaVio.ISGameSDK.BindingMethodWeibo");
				}
				mContext.startActivity(mIntent);
			}
			// Dismisses after either branch, so the dialog closes while the binding activity runs;
			// that activity rebuilds it on failure.
			dismiss();
		}
	}

}

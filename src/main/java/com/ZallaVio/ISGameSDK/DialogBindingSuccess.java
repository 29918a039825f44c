/*
 * Shows the account name after a successful binding, choosing the guest or the account layout by
 * binding type. Each dismiss, from its button or elsewhere, reports the stored binding flag to
 * ISGame.mListener.bindingCallback and finishes ISGame. show must run first to set that flag and
 * the name.
 */
package com.ZallaVio.ISGameSDK;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

class DialogBindingSuccess extends Dialog {

	// 佈局元件
	private static int dialog_binding_success_id;
	private static int tv_username_id;
	private static int back_btn_id;
	
	private static TextView mTvUsername;	//顯示用戶名稱
	private static String mBindingType;		//快登號綁定或新號綁定
	/**
	 * Static, so it holds the flag from the most recent show, and false before any show.
	 */
	private static Boolean mIsBinding = false;

	public DialogBindingSuccess(Activity context, String binding_type) {
		super(context);
		
		ResourceIDHelper.Create(context);
		
		mBindingType = binding_type;
		
		initDialog();
	}

	// 初始化dialog layout
	private void initDialog() {
		
		//取得layout id
		if(mBindingType.equals(Constants.BINDING_TYPE_GUEST)){
			dialog_binding_success_id = Define.getLayout("dialog_bindingfast_success","dialog_bindingfast_success_landscape");
		}else{
			dialog_binding_success_id = Define.getLayout("dialog_binding_success" ,"dialog_binding_success_landscape");
		}
		
		tv_username_id = ResourceIDHelper.getResidById("tv_success_username");
		back_btn_id = ResourceIDHelper.getResidById("back_button");

		//型態轉換
		LayoutInflater inflater = getLayoutInflater();
		LinearLayout layout = (LinearLayout) inflater.inflate(dialog_binding_success_id,null);

		//取得每個元件的id
		ImageButton back = (ImageButton) layout.findViewById(back_btn_id);

		//隱藏標題列
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		//將layout寫入dialog
		setContentView(layout);
		
		//設定dialog居中
		getWindow().setGravity(Gravity.CENTER);
		
		// Kept static so show can set the text; each new dialog replaces it with its own view.
		mTvUsername = (TextView) layout.findViewById(tv_username_id);

		// 設定按鈕監聽器
		back.setOnClickListener(new View.OnClickListener() {
			
			//當按下確定按鈕
			public void onClick(View v) {
				dismiss();									
			}
		});
	}
	
	//顯示綁定成功的介面，並顯示用戶帳號名稱
	public void show(Boolean isBinding,String username){
		mTvUsername.setText(username);
		mIsBinding = isBinding;
		super.show();
	}
	
	//隱藏綁定成功的介面
	public void dismiss(){
		
		// The callback and ISGame.finish run on every call, before the dialog itself closes.
		ISGame.mListener.bindingCallback(mIsBinding);
		ISGame.finish();
		
		super.dismiss();
	}

}

/*
 * Turns a server error response into an alert dialog. The dialog is built on the Activity returned
 * by the callback. initDialog reads msgId and msg. For msgId "1411" it shows a confirm dialog
 * naming a device from the response. Its yes button posts that device's validKey to the
 * change-device API through HttpReqTask with the same callback. An empty or "0" msgId shows a
 * generic retry message, and any other msgId shows the server's msg. In every branch the caller's
 * listener handles the dismissing button.
 */
package com.ZallaVio.ISGameSDK;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Html;
import android.text.Spanned;

import org.json.JSONObject;

class AlertDialogErrorMsg extends Activity {
	
	private static AlertDialogErrorMsg instance = null;
	
	private BindingMethod mCallback;
	private JSONObject mJson;
	
	/**
	 * Later calls return the first instance and ignore their arguments.
	 */
	public static AlertDialogErrorMsg getInstance(BindingMethod callback, JSONObject json){
		if (instance == null)
			instance = new AlertDialogErrorMsg(callback, json);
		return instance;
	}
	
	protected AlertDialogErrorMsg(BindingMethod callback, JSONObject json){
		mCallback = callback;
		mJson = json;		
	}
	
	public AlertDialogErrorMsg initDialog(DialogInterface.OnClickListener listenerCancel){
		// Both values are read before branching, so msg is still logged on the generic path.
		JsonValid valid = new JsonValid(mJson);
		
		final String msgId = valid.getValue("msgId");
		final String msg = valid.getValue("msg");
		
		if ("1411".equals(msgId)){			
			JsonValid device = new JsonValid(valid.getObject("device"));
	
			String value = device.getValue("name");
			String device_name;
			try{
				// Example: "Android,X,Y,Z" becomes "X,Y,Z" and splits into three parts, giving
				// "X<br />Y". Fewer than two parts, or any other exception, falls back to the
				// fixed unknown-device label.
				String[] device_info = value.replace("Android,", "").split(",", 3);
				device_name = device_info[0] + "<br />" + device_info[1];
			} catch(Exception e){
				device_name = "未知裝置";
			}
			final Spanned _msg = Html.fromHtml("您曾經在以下裝置登入<br /><font color='#B8860B'>" + device_name +"</font>" +
					"<br />確定要在這個裝置登入嗎？");
			
			DialogInterface.OnClickListener yes = new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Reuses mCallback, so the change-device result goes to the same done method
					// as the original request.
					new HttpReqTask(mCallback.getActivity(), mCallback)
					.setUrl(Constants.API_CHANGE_DEVICE)
					.addPostData("valid_code", device.getValue("validKey"))
					.execute();
				}
			};
			
			showConfirmMSG(_msg, yes, listenerCancel);
		} else if ("".equals(msgId) || "0".equals(msgId)){
			IsLog.d("error: "+ msg);
			showErrorMSG("請稍候再試", listenerCancel);
		} else {
			showErrorMSG(msg, listenerCancel);
		}
		
		return this;
	}
	
	private void showErrorMSG(String msg, DialogInterface.OnClickListener listenerCancel){
		AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(mCallback.getActivity());

		MyAlertDialog.setTitle("登入失敗");
		MyAlertDialog.setMessage(msg);

		MyAlertDialog.setPositiveButton("确定", listenerCancel)
			.setCancelable(false);

		MyAlertDialog.show();
		
	}
	
	private void showConfirmMSG(Spanned msg, DialogInterface.OnClickListener listenerYes, DialogInterface.OnClickListener listenerNo){
		AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(mCallback.getActivity());

		MyAlertDialog.setTitle("提示");
		MyAlertDialog.setMessage(msg);

		MyAlertDialog.setPositiveButton("確定", listenerYes)
		.setNegativeButton("取消", listenerNo)
		.setCancelable(false);

		MyAlertDialog.show();			
	}
}

/*
 * Shows a push message over the lock screen, either as a two-button dialog that can open a link or
 * as a borderless centered panel that closes itself. onCreate reads the extras under the same keys
 * that GCMIntentService.showActivity writes and picks the view by the numeric viewType. The panel
 * is kept in m_alertDialog so onDestroy can dismiss it, and a timer finishes the activity three
 * seconds after it appears. Icon and background drawables are looked up by name in the package
 * given by the packageName extra.
 */
package com.nortera.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class GCMActivity extends Activity{
	/**
	 * Holds only the panel from ShowCenterToast; the yes/no dialog is not stored here, so
	 * onDestroy dismisses just the panel.
	 */
	private Dialog m_alertDialog;
	/**
	 * Package whose drawables are resolved by name; it is set in onCreate before either view is
	 * built.
	 */
	private String m_sPackageName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Lets the message appear over the keyguard and wake the screen on a locked device.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD 
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		Intent intent = getIntent();
		// viewType arrives as a string: 1 selects the yes/no dialog, 2 the auto-closing panel, and
		// any other number shows nothing and leaves the activity open. A missing or non-numeric
		// value makes parseInt throw NumberFormatException.
		int action = Integer.parseInt(intent.getStringExtra("viewType"));
		String linkUrl= intent.getStringExtra("Url");
		String title	= intent.getStringExtra("Title");
		String message	= intent.getStringExtra("Msg");
		m_sPackageName	= intent.getStringExtra("packageName");

		switch(action)
		{
			case 1:
			{
				String strYes  = intent.getStringExtra("Yes");
				String strNo   = intent.getStringExtra("No");
				// The labels fall back together: if either one is missing or empty, both become
				// Yes and No.
				if( strYes == null || strYes.isEmpty() 
					|| strNo == null || strNo.isEmpty())
				{
					strYes = "Yes";
					strNo = "No";
				}
				
				ShowAlertDialog(title, message, linkUrl, strYes, strNo);
			}
			break;
			case 2:
			{
				// The "Icon " prefix is a placeholder whose first four characters ShowCenterToast
				// covers with the app icon. The title length lets it bold just the title, e.g.
				// title "Sale" gives bold over indexes 5 to 9.
				ShowCenterToast(title.length(), "Icon "+title+"\n"+message);
			}
			break;
			default:break;
		}
	}

	@Override
	protected void onDestroy() {
		if (m_alertDialog != null && m_alertDialog.isShowing())
		{
			m_alertDialog.dismiss();
			m_alertDialog = null;
		}
		super.onDestroy();
	}
	
	/**
	 * Hands the link to whatever app handles ACTION_VIEW for its scheme.
	 */
	private void GoLinoURL(String link)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
		startActivity( intent);
		
	}
	/**
	 * The dialog is not cancelable, so back or an outside touch does not close it; each button
	 * finishes the activity, and the positive one opens the link first.
	 */
	public void ShowAlertDialog(String title, String message, final String link, String yes, String no)
	{
		
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle(title);
		// 아이콘 등록
		alertDialogBuilder.setIcon(getResources().getIdentifier(m_sPackageName+":drawable/app_icon", null, null));
		// AlertDialog 셋팅
		alertDialogBuilder
			.setMessage(message)
			.setCancelable(false)
			.setPositiveButton(yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					GoLinoURL( link);
					dialog.cancel();
					finish();
				}
			})
			.setNegativeButton(no, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
					finish();
				}
			});
		// 다이얼로그 생성
		AlertDialog alertDialog = alertDialogBuilder.create();
		// 다이얼로그 보여주기
		alertDialog.show();
	}
	public void ShowCenterToast(int titleLen, String message)
	{
		SpannableString resultMessage = new SpannableString(message);

		// 이미지 입력
		ImageSpan is = new ImageSpan(this, getResources().getIdentifier(m_sPackageName+":drawable/app_icon", null, null));	// 이미지 리소스
		// Indexes 0 to 4 cover "Icon", so the image replaces that word and the space at index 4
		// stays between icon and title.
		resultMessage.setSpan(is,0,4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		// 앞글자 bold
		resultMessage.setSpan(new StyleSpan(Typeface.BOLD),5, titleLen+5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		TextView start_dialog_desc = new TextView(this);
		start_dialog_desc.setBackgroundResource(getResources().getIdentifier(m_sPackageName+":drawable/notification_bg", null, null));
		start_dialog_desc.setTextColor(Color.WHITE);	// 색상
		start_dialog_desc.setTextSize(21);	// 글자 크기
		start_dialog_desc.setPadding(20, 0, 20, 0);	// 여백
		start_dialog_desc.setText(resultMessage);	// 문자열 입력
		
		
		m_alertDialog = new Dialog( this ); // Context, this등을 넣어줍니다.
		m_alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		m_alertDialog.getWindow().setGravity(Gravity.CENTER);
		m_alertDialog.setContentView( start_dialog_desc );
		// A transparent window background with dimming cleared means only the text view's own
		// background shows, and the screen behind is not darkened.
		m_alertDialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		m_alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

				
		m_alertDialog.show();
		
		autoCloseDialog();
	}
	
	/**
	 * Finishes the activity once, 3000 ms after the panel is shown.
	 */
	void autoCloseDialog() {
		int delayTime = 3000;
		final Timer t = new Timer();
		t.schedule(new TimerTask() {
			public void run() {	
				// This runs on the Timer thread, not the UI thread. onDestroy then dismisses the
				// panel, and cancelling the timer ends its thread.
				finish();
				t.cancel();
			}
		}, delayTime);
	}
	
}

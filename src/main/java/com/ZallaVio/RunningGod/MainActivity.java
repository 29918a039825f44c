/*
 * Unity activity that bridges the game to the ISGame SDK and to Hami in-app purchases. The public
 * methods isGameUnityExtension, InitHamiInapp and BuyHamiProduct take commands. SDK callbacks and
 * purchase outcomes go back through UnitySendMessage to ISGameResponseHandler, with separate
 * success and error methods. A purchase runs from BuyHamiProduct to the store activity, then to
 * onActivityResult with request code 2, then TransactionCheck, then
 * MyTransactionStateRequestCallback, which reports the saved receipt on success. receiptMsg is the
 * state that onActivityResult and that callback share.
 */
package com.ZallaVio.RunningGod;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;

import com.ZallaVio.ISGameSDK.ISGame;
import com.ZallaVio.ISGameSDK.ISGameListener;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import net.emome.hamiapps.sdk.StoreService;
import net.emome.hamiapps.sdk.store.Transaction;
import net.emome.hamiapps.sdk.store.TransactionStateRequestCallback;

public class MainActivity extends UnityPlayerActivity implements
		ISGameListener {

	static ISGame miSGame;
	private HamiInapp m_hamiInapp;

	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// ISGame keeps the first activity it is given. Setting portrait here means startLogin and
		// startBinding never measure the orientation from the display.
		miSGame = ISGame.getInstance(this);


		if (miSGame != null) {

			miSGame.setListener(this);

			miSGame.setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// On every create, broadcasts a badge count of 0 for this activity's package and class
		// under the BADGE_COUNT_UPDATE action.
		Intent badgeIntent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
		badgeIntent.putExtra("badge_count_package_name", getComponentName().getPackageName());
		badgeIntent.putExtra("badge_count_class_name", getComponentName().getClassName());
		badgeIntent.putExtra("badge_count",0);
		sendBroadcast(badgeIntent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mUnityPlayer.resume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// m_hamiInapp exists only after InitHamiInapp has run, and that run also creates the store
		// service that Destroy releases.
		if (m_hamiInapp != null) {
			m_hamiInapp.Destroy();
			m_hamiInapp = null;
		}
	}

	@Override
	public void getCodeCallback(String response) {
		Log.v(ISGameStringKey.TAG, "getCodeCallback : " + response);
		// The code string is forwarded to the success method without change.
		sendMessage(ISGameStringKey.ISGameResponTarget,
				ISGameStringKey.ISGameResponSucessMethod, response);
	}

	@Override
	public void bindingCallback(Boolean response) {
		Log.v(ISGameStringKey.TAG, "bindingCallback : " + response);
		// The Boolean is unboxed. Success sends BindingSucess to the success method; otherwise
		// BindingFail goes to the error method.
		if (response == true) {
			sendMessage(ISGameStringKey.ISGameResponTarget,
					ISGameStringKey.ISGameResponSucessMethod, "BindingSucess");
		} else {
			sendMessage(ISGameStringKey.ISGameResponTarget,
					ISGameStringKey.ISGameResponErrorMethod, "BindingFail");
		}
	}

	public void sendMessage(String gameobject, String method, String message) {
		UnityPlayer.UnitySendMessage(gameobject, method, message);
	}

	public void isGameUnityExtension(String cmd, String params) {

		Log.v(ISGameStringKey.TAG, cmd + " : " + params);

		// Commands are matched case-insensitively. For example, cmd "login" with empty params
		// calls startLogin with an empty key. Binding and Feedback use params as the uid and
		// return without action when it is empty. Unknown commands are ignored.
		if (cmd.equalsIgnoreCase(ISGameStringKey.Login)) {

			if (params == null || params.isEmpty()) {

				miSGame.startLogin();

			} else {

				miSGame.startLogin(params);
			}

		} else if (cmd.equalsIgnoreCase(ISGameStringKey.Binding)) {

			if (params == null || params.isEmpty()) {

				return;

			} else {

				miSGame.startBinding(params);
			}

		} else if (cmd.equalsIgnoreCase(ISGameStringKey.Feedback)) {

			if (params == null || params.isEmpty()) {

				return;

			} else {

				miSGame.startReport(params);
			}

		} else if (cmd.equalsIgnoreCase(ISGameStringKey.Announcement)) {

			miSGame.showPageNews();

		} else if (cmd.equalsIgnoreCase(ISGameStringKey.Activity)) {

			miSGame.showPageAct();
		}
	}


	/**
	 * Runs on the UI thread. It reuses an existing HamiInapp but calls initHamiInapp again each
	 * time, which builds a new StoreService and sends a new product request.
	 */
	public void InitHamiInapp(final String[] productsList) {
		runOnUiThread(new Runnable() {
			public void run() {

				if (m_hamiInapp == null)
					m_hamiInapp = new HamiInapp(MainActivity.this);

				m_hamiInapp.initHamiInapp(productsList);
			}
		});
	}

	/**
	 * Receipt from the latest purchase result. It is reset to empty for each result and read by
	 * MyTransactionStateRequestCallback when the state is valid.
	 */
	String receiptMsg = "";

	public void BuyHamiProduct(final String product) {

		// If InitHamiInapp has not run, this does nothing and sends no reply.
		if (m_hamiInapp != null) {

			runOnUiThread(new Runnable() {
				public void run() {

					// On false, the current InAppErrorMsg goes to the Hami error method. A
					// successful start sends no reply until the purchase result arrives.
					if (m_hamiInapp.BuyProduct(product) == false) {
						sendMessage(ISGameStringKey.ISGameResponTarget,
								ISGameStringKey.HamiResponErrorMethod,
								m_hamiInapp.InAppErrorMsg);
					}
				}
			});

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {

		Log.v(ISGameStringKey.HamiTAG, "onActivityResult(), requestCode="
				+ requestCode);

		// Request code 1 is only logged.
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {

				Log.v(ISGameStringKey.HamiTAG, "RESULT_OK");

			} else if (resultCode == RESULT_CANCELED) {

				Log.v(ISGameStringKey.HamiTAG, "RESULT_CANCELED");

			}

		} else if (requestCode == 2) {

			// RESULT_CANCELED sends an error but does not return. The intent is still checked, so
			// a cancel with a null intent sends two error messages.
			if (resultCode == RESULT_OK) {
				Log.v(ISGameStringKey.HamiTAG, "RESULT_OK");
			} else if (resultCode == RESULT_CANCELED) {

				Log.v(ISGameStringKey.HamiTAG, "RESULT_CANCELED");

				sendMessage(ISGameStringKey.ISGameResponTarget,
						ISGameStringKey.HamiResponErrorMethod,
						"BuyHamiProduct RESULT_CANCELED");
			}

			if (intent == null) {

				Log.v(ISGameStringKey.HamiTAG, "intent==null");
				sendMessage(ISGameStringKey.ISGameResponTarget,
						ISGameStringKey.HamiResponErrorMethod,
						"BuyHamiProduct RESULT_Fail");

				return;
			}

			Bundle bundle = intent.getExtras();

			// A null transaction is only logged and no state check is made, so Unity gets no
			// further reply for that purchase.
			Transaction transaction = StoreService.getTransactionInfo(this,
					bundle);


			String msg = "result : \n";
			receiptMsg = "";

			if (transaction == null) {

				Log.v(ISGameStringKey.HamiTAG, "transaction=null");

			} else {
				Log.v(ISGameStringKey.HamiTAG,
						"identifier=" + transaction.getIdentifier());
				Log.v(ISGameStringKey.HamiTAG, "productIdentifier="
						+ transaction.getProductIdentifier());
				Log.v(ISGameStringKey.HamiTAG,
						"quantity=" + transaction.getQuantity());
				Log.v(ISGameStringKey.HamiTAG,
						"receipt=" + transaction.getReceipt());
				Log.v(ISGameStringKey.HamiTAG, "date=" + transaction.getDate());
				Log.v(ISGameStringKey.HamiTAG,
						"refundDueDate=" + transaction.getRefundDueDate());

				// msg is used only for the log.
				msg += transaction.getIdentifier() + "\n";
				msg += transaction.getProductIdentifier() + "\n";
				msg += transaction.getQuantity() + "\n";
				msg += transaction.getReceipt() + "\n";
				msg += transaction.getDate() + "\n";
				msg += transaction.getRefundDueDate();

				receiptMsg = transaction.getReceipt();
			}

			Log.v(ISGameStringKey.HamiTAG, msg);

			if (transaction != null) {
				// The state is checked through the same HamiInapp whose BuyProduct started the
				// purchase.
				m_hamiInapp.TransactionCheck(transaction.getIdentifier(),
						transaction.getReceipt(),
						new MyTransactionStateRequestCallback());
			}
		}

		// Reached for every request code except the null-intent path, which returns before this
		// call.
		super.onActivityResult(requestCode, resultCode, intent);
	}

	public class MyTransactionStateRequestCallback implements
			TransactionStateRequestCallback {

		@Override
		public void onResult(String nonce, int state) {

			Log.v(ISGameStringKey.HamiTAG,
					"MyTransactionStateRequestCallback onResult(), nonce="
							+ nonce + ", state=" + state);

			String msg = null;
			// States 0 to 3 get names. Any other state leaves msg null, so the error reply reads
			// "MyTransactionState null".
			switch (state) {
			case 0:
				msg = "STATE_UNKNOWN";
				break;
			case 1:
				msg = "STATE_VALID";
				break;
			case 2:
				msg = "STATE_INVALID";
				break;
			case 3:
				msg = "STATE_REFUNDED";
				break;
			}

			// Only state 1 counts as success, and it reports the receiptMsg saved by
			// onActivityResult.
			if (state == 1) {

				sendMessage(ISGameStringKey.ISGameResponTarget,
						ISGameStringKey.HamiResponSucessMethod, receiptMsg);

			} else {

				sendMessage(ISGameStringKey.ISGameResponTarget,
						ISGameStringKey.HamiResponErrorMethod,
						"MyTransactionState " + msg);
			}
		}

		@Override
		public void onError(String nonce, int code) {

			Log.v(ISGameStringKey.HamiTAG,
					"MyTransactionStateRequestCallback onError(), nonce="
							+ nonce + ", code=" + code);

			// The error code is forwarded to Unity as part of the message text.
			sendMessage(ISGameStringKey.ISGameResponTarget,
					ISGameStringKey.HamiResponErrorMethod,
					"MyTransactionState onError " + code);
		}
	}
}

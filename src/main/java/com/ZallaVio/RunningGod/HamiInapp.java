/*
 * Drives in-app purchases through the Hami Apps StoreService. initHamiInapp creates the service
 * and requests product details; the callback then fills mListInfos and sets InAppOn. BuyProduct
 * launches the store's purchase screen for a result. MainActivity receives that result under
 * request code 2 and calls TransactionCheck to ask the service for the transaction's state.
 * Failures are left as text in InAppErrorMsg for the caller to read. Destroy and TransactionCheck
 * use mStoreService, so initHamiInapp must have run first.
 */
package com.ZallaVio.RunningGod;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;

import net.emome.hamiapps.sdk.StoreService;
import net.emome.hamiapps.sdk.exception.AMNeedUpdateException;
import net.emome.hamiapps.sdk.exception.AMNotFoundException;
import net.emome.hamiapps.sdk.store.Product;
import net.emome.hamiapps.sdk.store.ProductRequest;
import net.emome.hamiapps.sdk.store.ProductRequestCallback;
import net.emome.hamiapps.sdk.store.TransactionStateRequest;
import net.emome.hamiapps.sdk.store.TransactionStateRequestCallback;

public class HamiInapp {

	private Activity mainActivity;
	private StoreService mStoreService;
	private ArrayList<HamiProductData> mListInfos;

	private boolean InAppOn = false;
	public String InAppErrorMsg = "";

	public HamiInapp(Activity activity) {
		mainActivity = activity;
	}

	public void Destroy() {
		mStoreService.destroy();
		mStoreService = null;
	}

	private void PrintDebug(String msg) {
		Log.v(ISGameStringKey.HamiTAG, msg);
	}

	public void initHamiInapp(String[] productlist) {

		String[] productIDs = productlist;
		// A null list, or one with fewer than two ids, is replaced by the six default bell product
		// ids.
		if (productIDs == null || productIDs.length < 2)
		{
			PrintDebug("initHamiInapp productIDs ReMake Array!");

			productIDs = new String[6];
			productIDs[0] = "com.zallavio.runninggod.hami.bell1";
			productIDs[1] = "com.zallavio.runninggod.hami.bell2";
			productIDs[2] = "com.zallavio.runninggod.hami.bell3";
			productIDs[3] = "com.zallavio.runninggod.hami.bell4";
			productIDs[4] = "com.zallavio.runninggod.hami.bell5";
			productIDs[5] = "com.zallavio.runninggod.hami.bell6";
		}

		mStoreService = new StoreService(mainActivity);

		String notifyName = "RunningGod";

		ProductRequest request = new ProductRequest(notifyName, productIDs);

		mStoreService.sendProductRequest(request,
				new HamiProductRequestCallback());
	}

	public boolean BuyProduct(String itemID) {

		if (mainActivity == null) {
			InAppErrorMsg = "Intent is NULL";
			return false;
		}

		// Until the product callback has succeeded, InAppOn is false. The method then returns
		// false and leaves InAppErrorMsg as it was, which is either empty or the product error
		// text.
		if (InAppOn == true) {

			boolean isProduct = false;
			for (int k = 0; k < mListInfos.size(); k++) {
				if (itemID != null && itemID.equals(mListInfos.get(k).getId())) {
					isProduct = true;
					break;
				}
			}

			// An id missing from mListInfos is only logged; the purchase is still attempted.
			if (!isProduct)
				PrintDebug(itemID + "mListInfos Not Contain IDs");

			Intent mIntent = null;
			try {
				// Requests quantity 1. If either exception is thrown, the intent stays null and
				// the method returns false without setting InAppErrorMsg.
				mIntent = StoreService.getPurchaseIntent(mainActivity, itemID,
						1);
			} catch (AMNotFoundException e) {
				PrintDebug("AMNotFoundException: " + e.toString());
				e.printStackTrace();
			} catch (AMNeedUpdateException e) {
				PrintDebug("AMNeedUpdateException: " + e.toString());
				e.printStackTrace();
			}

			if (mIntent != null) {
				// request code 2 is handled as a purchase result in MainActivity
				mainActivity.startActivityForResult(mIntent, 2);
				PrintDebug("BuyProduct startActivityForResult");
				return true;
			} else {
				PrintDebug("Intent is NULL");
			}
		}
		return false;
	}

	public void TransactionCheck(String transactionIdentifier,
			String transactionReceipt, TransactionStateRequestCallback pCallBack) {

		// The nonce is fixed. The state result goes to the callback the caller passes in, not to
		// this class.
		String nonce = "RunningGod";
		TransactionStateRequest request = new TransactionStateRequest(nonce,
				transactionIdentifier, transactionReceipt);
		mStoreService.sendTransactionStateRequest(request, pCallBack);
	}

	public class HamiProductRequestCallback implements ProductRequestCallback {

		@Override
		public void onResult(String nonce, final Product[] products,
				String[] invalidProducts, boolean moreToFollow) {

			// Set before the null check, so it is true even when products is null.
			InAppOn = true;

			if (products != null) {
				if (moreToFollow == false) {
					// A fresh list is made only for a batch whose moreToFollow is false; any other
					// batch adds to the current list.
					mListInfos = new ArrayList<HamiProductData>();
				}

				for (int i = 0; i < products.length; i++) {
					String id = products[i].getIdentifier();
					String title = products[i].getTitle();

					float f_price = products[i].getPrice();
					// The float price is stored as text; for example, 30.0f becomes "30.0".
					String price = String.valueOf(f_price);

					HamiProductData _data = new HamiProductData(id, title,
							price);

					mListInfos.add(_data);
				}

			}
		}

		@Override
		public void onError(String nonce, int code) {
			PrintDebug("HamiProductRequestCallback onError(), nonce=" + nonce
					+ ", code=" + code);
			InAppOn = false;

			// Codes 3 and 2 get fixed messages; any other code is reported by its number, so code
			// 5 gives "error occurred : 5".
			if (code == 3) {

				InAppErrorMsg = "Need to update Hami Apps Shortcut software";

			} else if (code == 2) {

				InAppErrorMsg = "Need to install Hami Apps Shortcut software";
			} else {

				InAppErrorMsg = "error occurred : " + code;
			}
		}
	}
}

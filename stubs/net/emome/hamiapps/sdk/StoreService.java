// Stand-in for the Hami Apps store SDK (a billing service not available here). It answers as for a
// user who has paid nothing: products are the ids asked for, the purchase screen is only started,
// a transaction is only what the purchase screen's answer carries, and every transaction state is
// not valid. Only a test's own call to setPaidTransaction makes a transaction paid.
package net.emome.hamiapps.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.Date;

import net.emome.hamiapps.sdk.exception.AMNeedUpdateException;
import net.emome.hamiapps.sdk.exception.AMNotFoundException;
import net.emome.hamiapps.sdk.store.Product;
import net.emome.hamiapps.sdk.store.ProductRequest;
import net.emome.hamiapps.sdk.store.ProductRequestCallback;
import net.emome.hamiapps.sdk.store.Transaction;
import net.emome.hamiapps.sdk.store.TransactionStateRequest;
import net.emome.hamiapps.sdk.store.TransactionStateRequestCallback;

public class StoreService {

	public static final String ACTION_PURCHASE = "net.emome.hamiapps.sdk.PURCHASE";
	private static final int STATE_VALID = 1;
	private static final int STATE_INVALID = 2;
	private static Transaction paidTransaction;

	private final Handler handler = new Handler(Looper.getMainLooper());

	public StoreService(Context context) {
	}

	/** For tests only: the transaction that the store will report as paid. */
	public static void setPaidTransaction(Transaction transaction) {
		paidTransaction = transaction;
	}

	public void sendProductRequest(final ProductRequest request, final ProductRequestCallback callback) {
		handler.post(new Runnable() {
			public void run() {
				String[] ids = request.getProductIdentifiers();
				Product[] products = new Product[ids.length];
				for (int i = 0; i < ids.length; i++) {
					products[i] = new Product(ids[i], ids[i], 0f);
				}
				callback.onResult(request.getNonce(), products, new String[0], false);
			}
		});
	}

	public static Intent getPurchaseIntent(Context context, String productId, int quantity)
			throws AMNotFoundException, AMNeedUpdateException {
		return new Intent(ACTION_PURCHASE).putExtra("product_id", productId).putExtra("quantity", quantity);
	}

	public static Transaction getTransactionInfo(Context context, Bundle extras) {
		if (extras == null || extras.getString("identifier") == null) {
			return null;
		}
		return new Transaction(extras.getString("identifier"), extras.getString("product_id"),
				extras.getInt("quantity", 1), extras.getString("receipt"), new Date(), null);
	}

	public void sendTransactionStateRequest(final TransactionStateRequest request,
			final TransactionStateRequestCallback callback) {
		handler.post(new Runnable() {
			public void run() {
				Transaction paid = paidTransaction;
				boolean valid = paid != null && paid.getIdentifier().equals(request.getIdentifier())
						&& paid.getReceipt().equals(request.getReceipt());
				callback.onResult(request.getNonce(), valid ? STATE_VALID : STATE_INVALID);
			}
		});
	}

	public void destroy() {
		handler.removeCallbacksAndMessages(null);
	}
}

/*
 * Drives MainActivity's purchase entry points, InitHamiInapp and BuyHamiProduct. It checks the
 * purchase intents started outside the app and the completion or error messages sent to Unity. The
 * product list loads only after App.settle, and a purchase needs it. Product-request errors set
 * InAppErrorMsg and make BuyProduct refuse.
 */
package com.ZallaVio.RunningGod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import java.util.Arrays;
import java.util.Collections;

import net.emome.hamiapps.sdk.StoreService;
import net.emome.hamiapps.sdk.store.Transaction;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {

	/**
	 * Prefix of every purchase error sent to Unity. The text after it names the failing step.
	 */
	private static final String ERROR = "ISGameResponseHandler.onHamiResonseError(";
	private MainActivity activity;

	@Before
	public void launch() throws Exception {
		activity = App.launch();
		App.unityMessages();
	}

	private void buy(String product) {
		activity.BuyHamiProduct(product);
		App.settle();
	}

	private static Intent purchase(String identifier, String receipt) {
		// Result data the purchase screen returns: transaction identifier, product and receipt.
		return new Intent().putExtra("identifier", identifier).putExtra("product_id", "bell1").putExtra("receipt", receipt);
	}

	@Test
	public void buyingAListedProductStartsThePurchaseScreenAndReportsItsResult() {
		activity.InitHamiInapp(new String[] { "bell1", "bell2" });
		App.settle();
		buy("bell1");
		assertEquals(StoreService.ACTION_PURCHASE, App.outside.get(0).getAction());
		assertEquals("bell1", App.outside.get(0).getStringExtra("product_id"));
		// The purchase intent is added again because Ui.answer removes the newest outside intent,
		// and each answer below needs one.
		App.outside.add(App.outside.get(0));
		Ui.answer(Activity.RESULT_CANCELED, null);
		// A cancelled purchase reports two errors: the cancel itself, then a failure.
		assertEquals(Arrays.asList(ERROR + "BuyHamiProduct RESULT_CANCELED)", ERROR + "BuyHamiProduct RESULT_Fail)"),
				App.unityMessages());

		App.outside.add(App.outside.get(0));
		Ui.answer(Activity.RESULT_OK, purchase("t-1", "receipt-1"));
		// An OK result for a transaction the store does not hold as paid gives STATE_INVALID.
		assertEquals(Arrays.asList(ERROR + "MyTransactionState STATE_INVALID)"), App.unityMessages());

		// Once t-2 is recorded as paid, the same answer completes and Unity receives that
		// transaction's receipt.
		StoreService.setPaidTransaction(new Transaction("t-2", "bell1", 1, "receipt-2", null, null));
		Ui.answer(Activity.RESULT_OK, purchase("t-2", "receipt-2"));
		assertEquals(Arrays.asList("ISGameResponseHandler.onHamiResonseComplete(receipt-2)"), App.unityMessages());
	}

	@Test
	public void buyingBeforeTheProductListArrivesReportsAnErrorAndFewerThanTwoIdsListSix() {
		activity.InitHamiInapp(new String[] { "only-one" });
		// Buying before App.settle lets the list load fails at once with an empty error and starts
		// nothing.
		activity.BuyHamiProduct("com.zallavio.runninggod.hami.bell1");
		assertEquals(Arrays.asList(ERROR + ")"), App.unityMessages());
		assertTrue(App.outside.isEmpty());

		App.settle();
		long products = ShadowLog.getLogsForTag(ISGameStringKey.TAG).stream()
				.filter(item -> item.msg.startsWith("HamiProductData(com.zallavio.runninggod.hami.bell")).count();
		// Because fewer than two ids were given, six bell products are listed, each logged under
		// the SDK tag.
		assertEquals(6, products);
		buy("com.zallavio.runninggod.hami.bell1");
		assertEquals(1, App.outside.size());
		assertEquals(Collections.emptyList(), App.unityMessages());
	}

	@Test
	public void storeErrorsGiveTheirMessagesAndStopPurchases() {
		HamiInapp store = new HamiInapp(activity);
		store.initHamiInapp(null);
		App.settle();
		String[] expected = { "Need to install Hami Apps Shortcut software", "Need to update Hami Apps Shortcut software",
				"error occurred : 7" };
		int[] codes = { 2, 3, 7 };
		for (int i = 0; i < codes.length; i++) {
			// Error codes 2 and 3 ask to install or update the store shortcut software, and any
			// other code is shown as a number. After each error, BuyProduct returns false.
			store.new HamiProductRequestCallback().onError("RunningGod", codes[i]);
			assertFalse(store.BuyProduct("com.zallavio.runninggod.hami.bell1"));
			assertEquals(expected[i], store.InAppErrorMsg);
		}
		App.settle();
		assertTrue(App.outside.isEmpty());
	}
}

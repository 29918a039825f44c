/*
 * Product record with id, title and price text, built from each Hami Product in the product
 * callback; the constructor logs all three values.
 */
package com.ZallaVio.RunningGod;

import android.util.Log;

public class HamiProductData {
	private String mId;

	private String mTitle;

	private String mPrice;

	public HamiProductData(String id, String name, String price) {
		mId = id;
		mTitle = name;
		mPrice = price;

		Log.v(ISGameStringKey.TAG, "HamiProductData(" + mId + "," + mTitle
				+ "," + mPrice + ")");
	}

	public String getId() {
		return mId;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getPrice() {
		return mPrice;
	}
}

// Stand-in for a Hami Apps store SDK callback (a billing service not available here).
package net.emome.hamiapps.sdk.store;

public interface ProductRequestCallback {
	void onResult(String nonce, Product[] products, String[] invalidProducts, boolean moreToFollow);

	void onError(String nonce, int code);
}
